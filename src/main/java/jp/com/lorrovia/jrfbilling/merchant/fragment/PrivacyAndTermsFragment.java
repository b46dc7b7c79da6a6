/*
 * Shows either the privacy policy or the terms and conditions as HTML fetched from the server. The
 * boolean from newInstance picks both the title and the API variant. onCreate starts the request
 * with a progress bar, onResponse passes the "contents" field to the WebView, and the progress bar
 * stops on both success and error.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.VolleyError;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAndTermsFragment extends BaseFragment implements IResponseCallback {

    private WebView webView;
    /**
     * True selects the privacy policy. False, which is also the default when arguments are
     * missing, selects the terms.
     */
    private boolean isFromPrivacyPolicy;


    public static PrivacyAndTermsFragment newInstance(boolean isFromPrivacyPolicy) {

        PrivacyAndTermsFragment privacyAndTermsFragment = new PrivacyAndTermsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("privacy_and_terms", isFromPrivacyPolicy);

        privacyAndTermsFragment.setArguments(bundle);
        return privacyAndTermsFragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFromPrivacyPolicy = getArguments().getBoolean("privacy_and_terms", false);
        }

        // The request starts before the view exists. loadHtmlPage checks webView for null, so a
        // reply that arrives before onCreateView loads nothing.
        APIManager.getInstance().invokePrivacyAndTermsAPI(this, isFromPrivacyPolicy);
        UtilityFunctions.showProgressBar(getActivity());

    }

    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBackArrow(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_and_terms, container, false);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        setTitleText(""+getString(isFromPrivacyPolicy? R.string.label_text_privacy_policy :R.string.label_text_terms_amp_conditions));
        webView = view.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
    }


    private void loadHtmlPage(String html){
        if(html != null && webView != null) {
            // Loaded with a base URL, so '%' and '#' in the page are taken as they are.
            webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
        }
    }



    @Override
    public void onResponse(JSONObject response) {
        try {
            String html = "";
            // Without a "contents" field an empty string is loaded, giving a blank page. A request
            // error also leaves the view empty.
            if(response != null && response.has("contents")) {
                html = response.getString("contents");
            }
            loadHtmlPage(html);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UtilityFunctions.stopProgressBar(getActivity());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        UtilityFunctions.stopProgressBar(getActivity());
    }



    /**
     * Returns densityDpi divided by 2.4 and truncated, e.g. 480 dpi gives 200.
     */
    public static int screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Log.i("ScreenSize",""+metrics.densityDpi);
        return (int) (metrics.densityDpi / 2.4);
    }
}
