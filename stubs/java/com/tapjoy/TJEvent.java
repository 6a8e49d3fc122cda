// Stand-in for the Tapjoy SDK, which no registry here serves: only what the app calls.
// An event is logged; no content ever comes back, so each send completes with none.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJEvent {
    private final String name;
    private final TJEventCallback callback;
    private boolean autoPresent;

    public TJEvent(Context context, String name, TJEventCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    public void enableAutoPresent(boolean autoPresent) {
        this.autoPresent = autoPresent;
    }

    public void send() {
        Log.i("Tapjoy", "event " + name + " sent, autoPresent=" + autoPresent);
        callback.sendEventCompleted(this, false);
    }
}
