/*
 * Sends JSON requests to the server through the shared Volley queue held by VolleySingleton. The
 * instance methods build a request, set its retry policy and queue it. Their results come back
 * later through the IResponseCallback passed to the constructor. The static method instead blocks
 * the calling thread until a response arrives, an error occurs or 30 seconds pass, and returns the
 * result directly, turning an HTTP error body into the returned object when that body parses as
 * JSON.
 */
package jp.com.lorrovia.jrfbilling.merchant.jsonparser;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.com.lorrovia.jrfbilling.merchant.activity.JrfApplication;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Set once in the constructor and shared by every request this instance queues, so one
     * callback receives the results of all of them, in whatever order Volley delivers them.
     */
    private IResponseCallback mCallback;

    public JsonParser(IResponseCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * JSON POST Request.
     *
     * @param url           the request URL.
     * @param jsonRequest   the request body.
     */
    public synchronized void postMethod(String url, JSONObject jsonRequest){

        // The synchronized modifier covers only building and queueing the request; the listeners
        // below run later, after the lock is released.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // JSONObject.names() is null for an empty object, so an empty response logs "null"
                // here and is still passed on to the callback.
                Log.i("postMethod", "JSON Response: " + response.names());
                mCallback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("postMethod", "JSON Response: " + error.toString());
                mCallback.onErrorResponse(error);
                error.printStackTrace();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only this POST variant sends explicit Accept and Content-Type headers; the other
                // requests keep Volley's defaults.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        // Adding request to request queue
        VolleySingleton.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * JSON POST Request.
     *
     * @param url           the request URL.
     */
    public synchronized void postMethod(String url){
        // A null body means the POST carries no JSON payload; the server receives only the URL.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("postMethod", "JSON Response: " + response.names());
                mCallback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("postMethod", "Error Response: " + error.toString());
                mCallback.onErrorResponse(error);
                error.printStackTrace();
            }
        });

        // Zero retries, so the first timeout or failure goes straight to onErrorResponse, unlike
        // the other POST, which keeps the default retry count.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        // Adding request to request queue
        VolleySingleton.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * JSON GET Request.
     *
     * @param url           the request URL.
     */
    public synchronized void getMethod(String url){
        // A null URL returns without queueing anything, so neither callback method is ever called
        // for it.
        if (url == null) {
            return;
        }

        // Unlike the POSTs, this request logs nothing and forwards the response or error straight
        // to the callback.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mCallback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCallback.onErrorResponse(error);
            }
        });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        // Adding request to request queue
        VolleySingleton.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Blocking JSON POST request; waits up to 30 seconds for the response.
     * On an error response the server's body is parsed and returned if possible.
     *
     * @param url           the request URL.
     * @param jsonRequest   the request body.
     * @return the response, or null if none could be obtained
     */
    public static JSONObject requestFutureJSONRespons(String url, JSONObject jsonRequest){
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        // The future is passed as both the success listener and the error listener, so it
        // completes either with the response or with the VolleyError wrapped in an
        // ExecutionException.
        JsonObjectRequest jsonRequestFuture = new JsonObjectRequest(Request.Method.POST, url,
                jsonRequest, requestFuture, requestFuture);

        VolleySingleton.getInstance().addToRequestQueue(jsonRequestFuture);

        JSONObject jsonObject = null;
        try {

            // Blocks the caller for up to 30000 ms; the wait ends early when either listener
            // fires.
            jsonObject = requestFuture.get(30000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException  e) {
            // An interrupt has no VolleyError cause: the thread's interrupt flag is set again and
            // null is returned.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // Only errors that carry an HTTP response body get past these checks. Failures with no
            // response also yield null.
            if (e.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError) e.getCause();

                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.data != null) {
                        // A dialog for the error is shown before the body is parsed, so it appears
                        // even when the body later fails to parse.
                        ErrorHandler.showDialog(JrfApplication.getAppContext(), volleyError);
                        Log.i("Error:>>", "" + ErrorHandler.getErrorMessgae(JrfApplication.getAppContext(), volleyError));
                        // The raw error bytes are decoded with the platform default charset.
                        String errorString = new String(volleyError.networkResponse.data);
                        try {

                            // For example, an error response whose body is {"error":"x"} is
                            // returned as that object, so callers must inspect its content rather
                            // than treat a non-null result as success; a body that is not JSON
                            // leaves jsonObject null.
                            jsonObject = new JSONObject(errorString);

                        }
                        catch (JSONException e2) {
                            Log.e("JSONException: ", e2.getMessage());
                            e2.printStackTrace();
                        }
                    }
                }
            }

        } catch (TimeoutException e) {
            // A timeout leaves jsonObject null.
            Log.e("TimeoutException: ", "" + e.getMessage());
        }

        // Null unless a response arrived in time or an error body parsed as JSON.
        return jsonObject;
    }
}
