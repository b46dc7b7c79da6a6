/*
 * Builds the app's request queue lazily and only once, on the application context, and sends every
 * request given to addToRequestQueue through it. Its HTTP stack rewrites each URL just before the
 * request is sent, so the server override takes effect without any change in the callers.
 */
package jp.com.lorrovia.jrfbilling.merchant.jsonparser;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import jp.com.lorrovia.jrfbilling.merchant.activity.JrfApplication;

/**
 * The app's one Volley request queue. When the system property jrf.api.server is set (e.g.
 * http://127.0.0.1:8089), it takes the place of the API server's address in every URL.
 */
public class VolleySingleton {

    private static final String API_SERVER = "https://billing.example";

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;

    private VolleySingleton() {
        // The application context lets the queue outlive any activity without holding one.
        mRequestQueue = Volley.newRequestQueue(JrfApplication.getAppContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // Read on each request, so setting the property later affects later requests.
                String server = System.getProperty("jrf.api.server");
                if (server == null || server.isEmpty() || !originalUrl.startsWith(API_SERVER)) {
                    return originalUrl;
                }
                // Only the leading API_SERVER part is swapped and the path and query stay, e.g.
                // API_SERVER + "/login" becomes the property's value + "/login".
                return server + originalUrl.substring(API_SERVER.length());
            }
        }));
    }

    /**
     * synchronized keeps two threads from each building a queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (mInstance == null) {
            mInstance = new VolleySingleton();
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
