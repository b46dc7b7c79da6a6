/*
 * Stores the Application instance in a static field during onCreate, so code without a Context can
 * fetch the app or its application context.
 */
package jp.com.lorrovia.jrfbilling.merchant.activity;

import android.app.Application;
import android.content.Context;

public class JrfApplication extends Application {

    private static JrfApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static JrfApplication getInstance() {
        return mInstance ;
    }

    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }
}
