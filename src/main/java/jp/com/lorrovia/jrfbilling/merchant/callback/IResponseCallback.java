package jp.com.lorrovia.jrfbilling.merchant.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the result of one API request sent through JsonParser.
 */
public interface IResponseCallback {

    void onResponse(JSONObject response);

    void onErrorResponse(VolleyError error);
}
