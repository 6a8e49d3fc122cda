/*
 * Talks to Google Play's billing service through the bound IInAppBillingService. startSetup binds,
 * and onServiceConnected stores the service and sets mSetupDone from the support check.
 * queryInventoryAsync and launchPurchaseFlow both call checkSetupDone before using mService.
 * launchPurchaseFlow keeps the request code and listener of one pending purchase, which
 * handleActivityResult matches and clears before reporting. dispose resets all of this, so
 * startSetup must run again before any further call.
 */
package com.allator.gamedayallinone.InAppPurchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Client of Google Play's in-app billing service, API version 3. Setup binds to the service and
 * checks that in-app products are supported; every other call needs that setup to have succeeded.
 */
public class IabHelper {
    /**
     * Response codes as the billing service returns them under RESPONSE_CODE; IabResult.isSuccess
     * compares against BILLING_RESPONSE_RESULT_OK.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String TAG = "IabHelper";

    private final Context mContext;
    /**
     * Null until onServiceConnected, and again after onServiceDisconnected or dispose; the methods
     * behind checkSetupDone call it without a null check.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after isBillingSupported answered OK; dispose sets it back to false.
     */
    private boolean mSetupDone = false;
    /**
     * Request code and listener of the purchase in flight, set only once getBuyIntent answered OK;
     * handleActivityResult nulls the listener, so each purchase is reported at most once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** base64PublicKey is the app's licence key; no signature is checked against it here. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    /**
     * Binds to the billing service. Without a service on the device the listener hears of the
     * failure at once; otherwise once the service has answered whether it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the intent to the Play Store package, so both the resolve check and the bind
        // below reach only its billing service.
        serviceIntent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Runs the support check as soon as the service connects; a RemoteException
                    // becomes code 6, so the listener is still called.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                // For example, a response of 3 leaves setup undone and the listener gets code 3
                // with the error message; only 0 marks setup as done.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding itself remains, so if the system reconnects, onServiceConnected runs
                // again and repeats the support check.
                mService = null;
            }
        };
        // bindService is only tried when some service resolves the intent. On either failure the
        // listener is called before startSetup returns, and mServiceConn is cleared so dispose
        // does not unbind a connection that was never bound.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Reads the owned products off the UI thread and reports them on it. Product details are not
     * fetched, whatever querySkuDetails says.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // Handler on the main looper, so the listener runs on the UI thread whichever thread
        // called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Created before the query, so the listener gets it even on failure, holding
                // whatever pages were read before the error.
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inv);
                } catch (RemoteException | JSONException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads owned items page by page into inv. The first page whose RESPONSE_CODE is not 0 ends
     * the read with that code, and earlier pages stay in inv. A JSONException from any one
     * purchase aborts the whole read.
     */
    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                inv.addPurchase(new Purchase(purchaseData));
            }
            // A null or empty token means there is no further page; any other value asks for the
            // next one.
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Starts Google Play's purchase screen. Its answer comes back through the activity's
     * onActivityResult, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        try {
            // The last argument is an empty developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the purchase screen starts, since its result can only arrive after
            // this method returns.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            Log.e(TAG, "Can't start the purchase of " + sku, e);
            // Clears a listener stored just before a failed startIntentSenderForResult, so a later
            // activity result with the same code is not reported to it as well.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."), null);
        }
    }

    /**
     * Returns false when the result isn't the answer to a pending purchase. A purchase the user
     * backs out of is reported as BILLING_RESPONSE_RESULT_USER_CANCELED.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, or no purchase pending, leaves the result to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so a repeated result for the same code is ignored.
        mPurchaseListener = null;
        // Null data counts as error 6; a missing RESPONSE_CODE extra counts as 0, so RESULT_OK
        // with no extra is treated as success.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Cases in order: RESULT_OK with code 0 parses the purchase; RESULT_CANCELED or code 1 is
        // a cancel; anything else reports the service's code, so RESULT_OK with code 7 reports 7.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase;
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
            } catch (JSONException e) {
                // A parse failure is still a handled result, so true is returned after reporting
                // error 6.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    /** Unbinds from the billing service; the helper must be set up again before further use. */
    public void dispose() {
        // Cleared first, so checkSetupDone fails from here on; unbindService only runs when
        // startSetup actually bound.
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }
}
