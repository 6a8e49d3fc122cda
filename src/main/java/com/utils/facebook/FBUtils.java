package com.utils.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.IOException;

/**
 * The app's one Facebook session: login, wall posts and the login screen's result.
 */
public class FBUtils {
    /** Placeholder: the app's Facebook id is not shipped. */
    public static final String FACEBOOK_APP_ID = "000000000000000";
    private static final String TAG = "FBUtils";
    private static FBUtils instance = null;

    private final Facebook mFacebook = new Facebook(FACEBOOK_APP_ID);

    public static synchronized FBUtils getInstance() {
        if (instance == null) {
            instance = new FBUtils();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return mFacebook.isSessionValid();
    }

    public void login(Activity activity, String[] permissions, Facebook.DialogListener listener) {
        mFacebook.authorize(activity, permissions, listener);
    }

    /**
     * Posts params to the user's feed off the UI thread. The listener, when there is one, hears
     * the outcome; without one a failed post is only logged.
     */
    public void postToWall(final Bundle params, final AsyncFacebookRunner.RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = mFacebook.request("me/feed", params, "POST");
                    if (listener != null) {
                        listener.onComplete(response, null);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "post failed: " + e);
                    if (listener != null) {
                        listener.onIOException(e, null);
                    }
                }
            }
        }).start();
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }
}
