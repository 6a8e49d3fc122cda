/*
 * Runs the main screen of the app. It sets up in-app billing (a shared Google helper, plus Amazon
 * purchasing when StaticData.IS_AMAZON_IAP is set), shows the list of schools, shows the first-run
 * alerts and asks for Android 6+ write-settings and runtime permissions. Billing setup always ends
 * in MainBillingHandler.onIABSetupComplete, which restores purchases while StaticData.mFirstRun is
 * set and marks bought schools by index. Tapjoy point totals arrive in getUpdatePoints and refresh
 * the points panel on the UI thread. The download receiver registered in onCreate is unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package com.allator.gamedayallinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.allator.gamedayallinone.InAppPurchasing.BillingPurchaseObserver;
import com.allator.gamedayallinone.InAppPurchasing.IabHelper;
import com.allator.gamedayallinone.InAppPurchasing.IabResult;
import com.allator.gamedayallinone.InAppPurchasing.Inventory;
import com.allator.gamedayallinonefree.R;
import com.utils.facebook.FBUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class AllInOneActivity extends ActionBarActivity implements TapjoyViewNotifier,
                                                                   TapjoyNotifier,
                                                                   View.OnClickListener,
                                                                   TJEventCallback {

    private String currentUserId;
    /**
     * Set only when restoring purchases fails while a single school is configured; onResume then
     * shows a blocking error and finishes the activity.
     */
    private boolean googleFail = false;
    private SchoolListAdapter mListAdapter;
    /**
     * Assigned in onCreate before the billing listener is registered, so onIABReady never finds it
     * null.
     */
    private MainBillingHandler mHandler = null;
    /**
     * Stays null unless the Amazon purchasing path is enabled, because onCreate creates and
     * registers it only then.
     */
    public BillingPurchaseObserver mObserver = null;
    /**
     * Holds the bare package name while it is passed to reorderAssets, then gains the suffix
     * "&hl=en" and is appended to every shared text (SMS, email and Facebook).
     */
    private String packageNameForPromotion;
    private static final String LOG_TAG = "AllInOneActivity";

    /**
     * Static reference to the most recently created instance. Dialogs and toasts, including those
     * built inside billing callbacks, use it as their context.
     */
    public static Activity mAct;
    /**
     * Last total reported by Tapjoy. It is stored before the UI update is posted, so the Runnable
     * reads the value from that same callback.
     */
    public static int tapjoyPoints;

    /**
     * Request code for the system write-settings screen; onActivityResult routes every other
     * request code to the Facebook helper.
     */
    public static final int SETTINGS_ACTIVITY = 2;

    public BillingPurchaseObserver getObserver() {
        return mObserver;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Analytics can measure time on this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first so that every dialog built later in onCreate, and in the billing
        // callbacks, attaches to this instance.
        mAct = this;

        StaticData.getInstance().init(this);

        // IN APP BILLING SUPPORT //
        mHandler = new MainBillingHandler();
        StaticData.getInstance().setContext(this);

        // A non-null helper is already set up; otherwise the listener reports when it is ready
        IabHelper helper = StaticData.getInstance().getIABHelper(new StaticData.IABListener() {
			@Override
            public void onIABReady(IabHelper helper, IabResult result) {
                // Runs only when the helper was not ready yet and setup has since finished; it can
                // carry either a success or a failure result.
                mHandler.onIABSetupComplete(result);
			}
		}, this);

        // A helper that is returned directly is already set up, so a synthetic OK result is fed to
        // the same handler. Both paths then share one restore routine.
        if (helper != null) {
            mHandler.onIABSetupComplete(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, ""));
        }
        // Amazon user-id and item-data requests are issued in onResume, after this observer has
        // been registered to receive them.
        if (StaticData.IS_AMAZON_IAP) {
            mObserver = new BillingPurchaseObserver(this);
            PurchasingManager.registerObserver(mObserver);
        }
        /////// TAPJOY MUST BE INITIALIZED!  ///////////////
        TapjoyConnect.requestTapjoyConnect(this, getString(R.string.tapjoy_consumer_key), getString(R.string.tapjoy_consumer_secret));

        ////////////////////////////
        packageNameForPromotion = getPackageName();
        // Data must be loaded before reordering, and both must finish before the adapter reads
        // StaticData.schools below.
        StaticData.getInstance().loadData();
        // Uses the bare package name; the language suffix is added only on the next line so that
        // this call never sees it.
        StaticData.getInstance().reorderAssets(packageNameForPromotion, getResources().getStringArray(R.array.collegePackageNames));
        // For example, "com.app" becomes "com.app&hl=en" and is appended after the email_content
        // string in the share messages.
        packageNameForPromotion += "&hl=en";

        setContentView(R.layout.main);
        setTitleBarColor();
        findViewById(R.id.button_tapjoy_get_points).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.school_list);

        // setOverScrollMode exists only from API 9, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mListAdapter = new SchoolListAdapter(this, StaticData.getInstance().schools);

        listView.setAdapter(mListAdapter);
        // Receives FINISHED_DOWNLOAD broadcasts for the list adapter. It is unregistered in
        // onDestroy, and a second registration without that would leak the receiver.
        registerReceiver(mListAdapter.downloadReceiver, new IntentFilter(StaticData.FINISHED_DOWNLOAD));

        // Display the one free token alert before the start alert
        /////////////
        if (!StaticData.usedFreeToken()) {
            // No flag is set here, so this alert comes back on every creation until StaticData
            // reports the free token as used.
            AlertDialog.Builder newDialog = new AlertDialog.Builder(mAct);
            if (StaticData.isTablet(this)) {
                newDialog.setMessage("You have a credit to get one school's songs, select a school to use it!");
            }
            else {
                newDialog.setMessage("You have a credit to get one school's ringtones, select a school to use it!");
            }
            newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = newDialog.create();
            dialog.show();
        }

        if (!StaticData.hasSeenFirstTimeAlert()) {
            // When both alerts fire, this one is created second and appears above the free-token
            // alert.
            AlertDialog.Builder newDialog = new AlertDialog.Builder(mAct);
            newDialog.setMessage(getString(R.string.tapjoy_intro_alert));
            newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = newDialog.create();
            dialog.show();

            // The flag is set as soon as the dialog is shown, so the alert appears once even if
            // the user never taps Ok.
            StaticData.setHasSeenFirstTimeAlert(true);
        }
        /////////////////////
        if (StaticData.getInstance().getSingleSchoolPosition() != -1) {
            // A configured single school skips the list and opens SongActivity at index 0,
            // whatever position getSingleSchoolPosition returns.
            Intent intent = new Intent(this, SongActivity.class);
            intent.putExtra("filePath", StaticData.getInstance().schools[0]);
            intent.putExtra("position", 0);
            intent.putExtra("NumSongs", StaticData.mSongNumArray[0]);
            intent.putExtra("startFlow", true);
            startActivity(intent);
        }

        View contactUsButton = findViewById(R.id.button_contact_us);
        if (contactUsButton != null) {
            contactUsButton.setOnClickListener(this);
        }

        // Makes viewDidClose fire when the offerwall closes, which refreshes the point total.
        TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(this);
        // The call is asynchronous; the answer comes back through getUpdatePoints or
        // getUpdatePointsFailed.
        updateTapjoyPoints();

        // Android 6+ needs the write-settings grant and runtime permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Write-settings access is checked first. Runtime permissions are requested only once
            // it is granted; otherwise onActivityResult repeats the check after the settings
            // screen returns.
            if (!Settings.System.canWrite(this)) {
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.write_settings)).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining write-settings access closes the activity.
                        finish();
                    }
                }).setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        startActivityForResult(settingsIntent, SETTINGS_ACTIVITY);
                    }
                }).create();
                dialog.show();
            }
            else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // All three permissions are requested together with request code 0; this class
                // does not handle the permission result.
                String permissions[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.WRITE_SETTINGS};
                ActivityCompat.requestPermissions(this, permissions, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, because the title view may be recreated.
        setTitleBarColor();

        // Google Analytics
        Tracker t = ((AllInOneApplication) getApplication()).getTracker();
        t.setScreenName("home_screen");
        t.send(new HitBuilders.AppViewBuilder().build());
        // Pushes any queued hits now instead of waiting for the periodic dispatch.
        GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
        // End Google Analytics

        updateTapjoyPoints();
        if (StaticData.IS_AMAZON_IAP) {
            PurchasingManager.initiateGetUserIdRequest();
            // The product set is built from the same product_ids array that handleInventory
            // indexes, so both use the same product identifiers.
            PurchasingManager.initiateItemDataRequest(new HashSet<String>(Arrays.asList(getResources().getStringArray(R.array.product_ids))));
        }
        // Reports the restore failure deferred by onQueryInventoryFinished. If that failure
        // arrives after this resume, the dialog waits until the next resume.
        if (googleFail && StaticData.getInstance().getSingleSchoolPosition() != -1) {
            AlertDialog.Builder newDialog = new AlertDialog.Builder(mAct);
            newDialog.setTitle("Market Place Error");
            if (StaticData.isTablet(this)) {
                newDialog.setMessage("There was a problem with retrieving your previously bought songs, please try again later.");
            }
            else {
                newDialog.setMessage("There was a problem with retrieving your previously bought ringtones, please try again later.");
            }
            newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Non-cancelable, so the user can leave only through Ok, which finishes the activity.
            newDialog.setCancelable(false);
            AlertDialog dialog = newDialog.create();
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells Tapjoy the app is paused; there is no matching resume call here.
        TapjoyConnect.getTapjoyConnectInstance().appPause();
    }

    @Override
    protected void onDestroy() {
        Log.e("TEST", "onDestroy");
        // Shared data is shut down before the receiver is unregistered. The receiver was
        // registered in onCreate, so this runs once per instance.
        StaticData.getInstance().shutdown();
        unregisterReceiver(mListAdapter.downloadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Google Analytics
        Tracker t = ((AllInOneApplication) getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY)
                .setAction(AllInOneApplication.GA_VIEW_ACTION)
                .setLabel("menu")
                .build());
        // End Google Analytics
        getMenuInflater().inflate(R.menu.main_menu_google, menu);
        PackageManager pm = getPackageManager();
        // Devices without telephony cannot send SMS, so the text item is removed from the menu.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            menu.removeItem(R.id.text);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu items are matched by title rather than by id, so a changed title string must also
        // change here. Unmatched titles do nothing, and the method always reports the item as
        // handled.
        if (item.getTitle().equals(getString(R.string.facebook_title))) {
            facebook();
        }
        else if (item.getTitle().equals(getString(R.string.text_title))) {
            sendText();
        }
        else if (item.getTitle().equals(getString(R.string.email_title))) {
            sendEmail();
        }
        else if (item.getTitle().equals(getString(R.string.emailus_title))) {
            sendUsEmail();
        }
        else if (item.getTitle().equals(getString(R.string.rate_title))) {
            rate();
        }
        else if (item.getTitle().equals(getString(R.string.tapjoy_get_points))) {
            showOfferwall("device_menu");
        }
        else if (item.getTitle().equals(getString(R.string.privacy_policy))) {
            privacyPolicy();
        }

        return true;
    }

    public void setCurrentUser(String currentUser) {
        currentUserId = currentUser;
    }

    public String getCurrentUser() {
        return currentUserId;
    }

    /**
     * Receives both the billing setup result and the result of the purchase-restore query.
     */
    private class MainBillingHandler implements IabHelper.QueryInventoryFinishedListener {

        public MainBillingHandler() {}

        /**
         * Called when the billing setup has finished.
         *
         * @param result Whether In-app Billing is supported for your application.
         */
        public void onIABSetupComplete(IabResult result) {
            Log.d("Handler", "onBillingSupported - " + result.getMessage());
            // Restores only while mFirstRun is set. That flag is cleared only after a successful
            // restore, so a failed restore is tried again on the next setup.
            if (result.isSuccess()) {
                //Only restore if we haven't yet restored purchases
                if (StaticData.mFirstRun) {
                    // Fetches the helper again with no listener and queries the inventory without
                    // product details; the result returns to onQueryInventoryFinished.
                    StaticData.getInstance().getIABHelper(null, AllInOneActivity.this).queryInventoryAsync(false, this);
                }
            }
            else {
                // On setup failure the user sees a toast and a dialog. Ok finishes the activity,
                // and Help opens a support page in the user's locale.
                Toast.makeText(mAct, "Billing service not currently avaialable, please try again later.", Toast.LENGTH_LONG).show();
                AlertDialog.Builder newDialog = new AlertDialog.Builder(mAct);
                newDialog.setTitle("Market Place Error");
                newDialog.setMessage("Billing service not currently avaialable, please try again later.");
                newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

                // For example, under the locale fr_CA the placeholders become "hl=fr" and "dl=ca".
                final String helpUrl = replaceLanguageAndRegion("http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%");
                final Uri helpUri = Uri.parse(helpUrl);

                newDialog.setNegativeButton("Help", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //just open up the help URL we specified above from the help menu
                        Intent goHelp = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(goHelp);
                    }
                });

                AlertDialog dialog = newDialog.create();
                dialog.show();
            }
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isSuccess()) {
                Log.d("Handler", "onRestoreTransactionResponse succeeded");
                // Cleared before handleInventory, so later setups in this process skip the restore
                // query.
                StaticData.mFirstRun = false;

                handleInventory(inv);
            }
            else {
                //have the user know their transactions couldn't be restored
                if (StaticData.getInstance().getSingleSchoolPosition() != -1) {
                    // With a single school, SongActivity has already been started from onCreate,
                    // so the error is left for onResume to show instead of opening a dialog now.
                    googleFail = true;
                }
                else {
                    Log.d("Handler", "onRestoreTransactionResponse failed code - " + result.getMessage());

                    AlertDialog.Builder newDialog = new AlertDialog.Builder(mAct);
                    newDialog.setTitle("Market Place Error");
                    if (StaticData.isTablet(AllInOneActivity.this)) {
                        newDialog.setMessage("There was a problem with retrieving your previously bought songs, please try again later.");
                    }
                    else {
                        newDialog.setMessage("There was a problem with retrieving your previously bought ringtones, please try again later.");
                    }
                    newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    newDialog.setCancelable(false);
                    AlertDialog dialog = newDialog.create();
                    dialog.show();
                }
            }
        }

        /**
         * Product index i maps to school index i, so the order of product_ids must match the
         * school order. For example, an owned product at index 2 calls boughtSchool(2).
         */
        private void handleInventory(Inventory inv) {
            String[] productIds = getResources().getStringArray(R.array.product_ids);
            for (int i = 0; i < productIds.length; i++) {
                if (inv.getPurchase(productIds[i]) != null) {
                    StaticData.getInstance().boughtSchool(i);
                }
            }
        }
    }

    /**
     * Lower-cases the default locale's language and country and substitutes them for the
     * placeholders. For example, de_AT turns "%lang%/%region%" into "de/at". An empty country code
     * leaves an empty value, and a string without placeholders comes back unchanged.
     */
    private String replaceLanguageAndRegion(String str) {
        //first, see if we even should replace.
        if (str.contains("%lang%") || str.contains("%region%")) {
            //Get the current locale
            Locale locale = Locale.getDefault();

            //get the language of the currently loaded locale
            String language = locale.getLanguage();

            //get the country code of the currently loaded locale
            String country = locale.getCountry();

            str = str.replace("%lang%", language.toLowerCase());
            str = str.replace("%region%", country.toLowerCase());
        }
        return str;
    }

    /**
     * Logs in first with the publish_stream permission when needed, then posts in either case. The
     * toast is shown right after postToWall is called, and postToWall passes no listener.
     */
    private void facebook() {
        if (!FBUtils.getInstance().isLoggedIn()) {
            FBUtils.getInstance().login(this, new String[] {"publish_stream"}, new Facebook.DialogListener() {
                @Override
                public void onFacebookError(FacebookError e) {
                    Log.d(LOG_TAG, "login onFacebookError e=" + e);
                }

                @Override
                public void onError(DialogError e) {
                    Log.d(LOG_TAG, "login onError e=" + e);
                }

                @Override
                public void onComplete(Bundle values) {
                    Log.d(LOG_TAG, "login onComplete values=" + values);
                    postToWall();
                    Toast.makeText(mAct, "Post successful.", Toast.LENGTH_LONG).show();

                }

                @Override
                public void onCancel() {
                    Log.d(LOG_TAG, "login onCancel");
                }
            });
        }
        else {
            postToWall();
            Toast.makeText(mAct, "Post successful.", Toast.LENGTH_LONG).show();
        }
    }

    private void sendText() {
        // "smsto:" has no recipient, so the messaging app asks the user who to send to.
        Uri uri = Uri.parse("smsto:");
        Intent textIntent = new Intent(Intent.ACTION_SENDTO, uri);
        textIntent.putExtra("sms_body", getString(R.string.email_content) + packageNameForPromotion);
        startActivity(textIntent);
    }

    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_content) + packageNameForPromotion);
        // The plain-text type lets any app that accepts ACTION_SEND with text handle the share.
        emailIntent.setType("text/plain");
        startActivity(emailIntent);
    }

    private void sendUsEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The single recipient comes from a string resource; the subject is the app name.
        String[] emails = {getString(R.string.email_2thumbz)};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        emailIntent.setType("text/plain");
        startActivity(emailIntent);
    }

    private void rate() {
        // Opens the store listing for this app's own package.
        Uri uri = Uri.parse("market://details?id=" + mAct.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Any launch failure, for example when no app handles market: links, is caught and
            // shown as a toast.
            startActivity(goToMarket);
        }
        catch (Exception e) {
            Toast.makeText(mAct, "Couldn't launch the market, please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    private void postToWall() {
        // Wall post fields: a fixed link and name, and the same promotional text used for email
        // and SMS.
        Bundle params = new Bundle();
        params.putString("link", "http://social.example/gameday");
        params.putString("description", getString(R.string.email_content) + packageNameForPromotion);
        params.putString("name", "College Gameday Fight Songs");
        FBUtils.getInstance().postToWall(params, null);
    }

    private void privacyPolicy() {
        Uri uri = Uri.parse("https://docs.example/privacy-policy.pdf");
        Intent policyIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(policyIntent);
    }

    // need to handle settings activity result when on higher android versions
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the write-settings return is handled here; every other result goes to the Facebook
        // helper's authorization callback.
        if (requestCode == SETTINGS_ACTIVITY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Still no write access: the same choice as in onCreate, where Exit finishes and
                // Enable reopens settings. This repeats until access is granted or the user exits.
                if (!android.provider.Settings.System.canWrite(this)) {
                    android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.error_settings)).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            startActivityForResult(settingsIntent, SETTINGS_ACTIVITY);
                        }
                    }).create();
                    dialog.show();
                }
                else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    String permissions[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_PHONE_STATE};
                    ActivityCompat.requestPermissions(this, permissions, 0);
                }
            }
        }
        else {
            FBUtils.getInstance().authorizeCallback(requestCode, resultCode, data);
        }
    }

	/*
	 * Sends the Tapjoy event for a canceled in-app purchase.
	 */
    public void sendInAppPurchaseCanceledEvent(String eventKey) {
        // This activity is passed as the event callback, so the content* and sendEvent* methods
        // below receive its progress.
        TJEvent event = new TJEvent(this, eventKey, this);
        // With auto-present on, content is shown as soon as it is ready, without a separate show
        // call.
        event.enableAutoPresent(true);
        event.send();
        Log.d("tapjoy", "in app purchase canceled");
    }

    public void updateTapjoyPoints() {
        // Asynchronous; the total arrives in getUpdatePoints and a failure in
        // getUpdatePointsFailed.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
    }

    public void showOfferwall(String fromLabel) {
        Tracker t = ((AllInOneApplication) getApplication()).getTracker();
        // The label records where the offerwall was opened from, for example "device_menu" from
        // the options menu.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(AllInOneApplication.GA_TAPJOY_CATEGORY)
                .setAction(AllInOneApplication.GA_VIEW_OFFERWALL_ACTION)
                .setLabel(fromLabel)
                .build());
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }

    @Override
    public void getUpdatePoints(String currency, int pointTotal) {
        tapjoyPoints = pointTotal;

        // Views are changed only on the UI thread, so the update is posted there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.layout_tapjoy_total_points).setVisibility(View.VISIBLE);
                TextView totalPointsView = (TextView) findViewById(R.id.textview_tapjoy_total_points);
                // At or above the threshold the panel shows only the total and hides the
                // get-points button. Below it the panel shows the total and the shortfall; with a
                // threshold of 100 and 30 points, the texts would read 30 and 70.
                if (tapjoyPoints >= StaticData.TAPJOY_POINTS_TO_REDEEM) {
                    String text = String.format(getResources().getString(R.string.tapjoy_total_points_enough), "" + tapjoyPoints);
                    totalPointsView.setText(text);
                    findViewById(R.id.button_tapjoy_get_points).setVisibility(View.GONE);
                }
                else {
                    String text = String.format(getResources().getString(R.string.tapjoy_total_points_not_enough), "" + tapjoyPoints, "" + (StaticData.TAPJOY_POINTS_TO_REDEEM - tapjoyPoints));
                    totalPointsView.setText(text);
                    findViewById(R.id.button_tapjoy_get_points).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void getUpdatePointsFailed(String arg0) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A failed points request shows a toast and leaves the panel as it was.
                Toast.makeText(AllInOneActivity.this, getResources().getString(R.string.tapjoy_get_points_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void viewDidClose(int arg0) {
        // Offers completed on the offerwall may change the total, so the points are fetched again
        // once it closes.
        updateTapjoyPoints();
    }

    @Override
    public void viewDidOpen(int arg0) {}

    @Override
    public void viewWillClose(int arg0) {}

    @Override
    public void viewWillOpen(int arg0) {}

    @Override
    public void onClick(View v) {
        // Only two views register this listener, so any id other than contact-us is the get-points
        // button.
        if (v.getId() == R.id.button_contact_us) {
            sendUsEmail();
        }
        else {
        // Get points button
            showOfferwall("ngen_iap_canceled_get_points_button");
        }
    }

    @Override
    public void contentDidDisappear(TJEvent arg0) {
        Log.d("tapjoy", "content did disappear");
    }

    @Override
    public void contentDidShow(TJEvent arg0) {
        Log.d("tapjoy", "content did show");
    }

    @Override
    public void contentIsReady(TJEvent arg0, int arg1) {
        Log.d("tapjoy", "content is ready");
    }

    @Override
    public void didRequestAction(TJEvent arg0, TJEventRequest arg1) {
        Log.d("tapjoy", "did request action");
    }

    @Override
    public void sendEventCompleted(TJEvent arg0, boolean arg1) {
        Log.d("tapjoy", "send event completed");
    }

    @Override
    public void sendEventFail(TJEvent arg0, TJError arg1) {
        Log.d("tapjoy", "send event failed");
    }

    /**
     * Puts a gray background behind the parent of the window's title view.
     */
    private void setTitleBarColor() {
        // android.R.id.title may be absent under an ActionBar theme. The resulting exception is
        // caught and printed, and the colour is left unchanged.
        try {
            //handle title bar coloring
            View title = getWindow().findViewById(android.R.id.title);
            ((View) title.getParent()).setBackgroundColor(Color.GRAY);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
