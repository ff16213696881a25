/*
 * Keeps the Firebase instance ID token in a shared static field and in default preferences under
 * "fcmtoken", so code that runs after a restart can reload it.
 */
package com.dorlelio.eniseilib.service;

import android.preference.PreferenceManager;

import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * commit() writes synchronously, so the token is saved before this callback returns.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        UniGlobal.fcmtoken = FirebaseInstanceId.getInstance().getToken();
        // Persist the token locally
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("fcmtoken", UniGlobal.fcmtoken).commit();
    }
}
