package com.dorlelio.eniseilib.activity;

import android.app.Application;
import android.content.Context;

/**
 * The application; context holds the activity in front once one has resumed (PListActivity sets
 * it), else the application itself.
 */
public class GApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
