/*
 * Shows the songs of the school whose name, list index and song count SchoolListAdapter put in the
 * intent. Listening and setting a ringtone both check StaticData.hasBoughtSchool for that index,
 * and an unbought school leads to showUnlockChoices. From there, buy goes through Amazon or
 * through IabHelper, whose answer comes back in onActivityResult. redeem spends Tapjoy points,
 * whose answer comes to the TapjoySpendPointsNotifier methods. Each successful path ends in
 * notifyItemPurchased, which records the school in StaticData and hides the unlock button.
 */
package com.allator.gamedayallinone;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.android.gms.analytics.HitBuilders;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.allator.gamedayallinone.InAppPurchasing.IabHelper;
import com.allator.gamedayallinone.InAppPurchasing.IabResult;
import com.allator.gamedayallinone.InAppPurchasing.Purchase;
import com.allator.gamedayallinonefree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * One school's songs: listen to them, set them as ringtones once the school is bought, and
 * unlock the school by a purchase or with Tapjoy points.
 */
public class SongActivity extends ActionBarActivity implements TapjoySpendPointsNotifier {

    private static final String LOG_TAG = "SongActivity";
    /** Request code of Google Play's purchase screen. */
    private static final int PURCHASE_REQUEST = 10001;

    private String mSchool;
    /**
     * Index of the school in StaticData's per-school arrays and in the product_ids array; 0 when
     * the intent has none.
     */
    private int position;
    /**
     * Stays null until buy starts a Google Play purchase; onActivityResult only hands results to
     * it once set.
     */
    private IabHelper mHelper = null;
    /**
     * At most one player at a time: the previous one is released before a new one is made, and the
     * last one in onDestroy.
     */
    MediaPlayer mPlayer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song);

        mSchool = getIntent().getStringExtra("filePath");
        position = getIntent().getIntExtra("position", 0);
        // With no extra this is 0, and the loop below then builds no rows.
        int numSongs = getIntent().getIntExtra("NumSongs", 0);
        ((TextView) findViewById(R.id.song_school_name)).setText(mSchool);

        LinearLayout songList = (LinearLayout) findViewById(R.id.song_list);
        for (int i = 0; i < numSongs; i++) {
            // Final copy for the listeners. Songs count from 0 but titles from 1, so song 0 is
            // shown as title 1.
            final int song = i;
            View row = getLayoutInflater().inflate(R.layout.song_row, songList, false);
            Button listenButton = row.findViewById(R.id.button_listen);
            listenButton.setText(getString(R.string.song_title, song + 1));
            listenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listen(song);
                }
            });
            row.findViewById(R.id.button_ringtone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAsRingtone(song);
                }
            });
            songList.addView(row);
        }
        findViewById(R.id.button_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnlockChoices();
            }
        });
        // The unlock button shows only while the school is unbought.
        showPurchaseState();

        // Amazon tells this screen when its purchase succeeds.
        if (StaticData.IS_AMAZON_IAP) {
            ((AllInOneActivity) AllInOneActivity.mAct).getObserver().setSongActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * A bought school always plays. An unbought one plays while free plays are left, each listen
     * using one, and then offers the unlock choices.
     */
    private void listen(int song) {
        // Free plays are checked and spent only for an unbought school; with none left, nothing is
        // played.
        if (!StaticData.getInstance().hasBoughtSchool(position)) {
            if (!StaticData.freePlaysLeft()) {
                showUnlockChoices();
                return;
            }
            StaticData.useFreePlay();
        }
        sendEvent(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY, AllInOneApplication.GA_LISTEN_ACTION, song);

        String url = songUrl(song);
        // Releasing the old player stops its song, so only one plays.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(url);
            // prepareAsync keeps the stream's buffering off the UI thread; playback starts only
            // once onPrepared fires.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.prepareAsync();
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Can't play " + url, e);
            Toast.makeText(this, "Couldn't play the song, please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    private String songUrl(int song) {
        // Spaces are dropped from the school name: for a school named "Ohio State" and song 2 this
        // is BASE_URL followed by "OhioState/2.mp3".
        return StaticData.BASE_URL + mSchool.replace(" ", "") + "/" + song + ".mp3";
    }

    /**
     * Downloads the song to the file that StaticData.SchoolInfo.delete removes, adds it to the
     * media store as a ringtone and makes it the default one.
     */
    private void setAsRingtone(final int song) {
        if (!StaticData.getInstance().hasBoughtSchool(position)) {
            showUnlockChoices();
            return;
        }
        sendEvent(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY, AllInOneApplication.GA_SET_AS_RINGTONE_ACTION, song);

        // The song and ".mp3" are appended straight to the directory's path, so a path ending in
        // "/X" gives "/X0.mp3" for song 0.
        final File file = new File(StaticData.getInstance().getSchoolDir(position).getPath() + song + ".mp3");
        // The download runs on its own thread because Android forbids network access on the UI
        // thread; the toast and the media store work then go back to that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = download(songUrl(song), file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // addRingtone is only tried when the download saved the file.
                        if (saved && addRingtone(song, file)) {
                            Toast.makeText(SongActivity.this, "Ringtone set.", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(SongActivity.this, "Couldn't set the ringtone, please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(String url, File file) {
        // Creates any missing directories so FileOutputStream can create the file.
        file.getParentFile().mkdirs();
        // Both streams close even on failure; any exception, such as an unreachable URL, gives
        // false.
        try (InputStream in = new URL(url).openConnection().getInputStream();
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Can't download " + url, e);
            return false;
        }
    }

    /**
     * The media store entry gets its own copy of the song: newer Android versions let no app set
     * an entry's file path.
     */
    private boolean addRingtone(int song, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, mSchool + " " + getString(R.string.song_title, song + 1));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // getContentUriForPath picks the internal or external audio store by where the file lies.
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        // A null insert leaves nothing to clean up.
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = getContentResolver().openOutputStream(uri)) {
            copy(in, out);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Can't store the ringtone " + uri, e);
            // The half-written entry is removed, so no empty ringtone stays in the store.
            getContentResolver().delete(uri, null, null);
            return false;
        }
        // The default ringtone changes only after the copy succeeded. The entry is then recorded
        // under this school and song; AmazonTest shows such entries are deleted when a different
        // Amazon user signs in.
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
        StaticData.getInstance().setSongUri(position, song, uri);
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks until read returns -1, writing only the bytes each read
        // filled.
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }

    private void showUnlockChoices() {
        AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
        newDialog.setTitle(R.string.unlock);
        newDialog.setMessage("Buy " + mSchool + ", or redeem " + StaticData.TAPJOY_POINTS_TO_REDEEM + " free points for it.");
        newDialog.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buy();
            }
        });
        newDialog.setNeutralButton("Redeem points", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                redeem();
            }
        });
        // With no listener, the button just closes the dialog.
        newDialog.setNegativeButton("No thanks", null);
        newDialog.create().show();
    }

    private void buy() {
        // The product id at the school's index, so product_ids must follow the order of the school
        // list.
        String sku = getResources().getStringArray(R.array.product_ids)[position];
        if (StaticData.IS_AMAZON_IAP) {
            // Amazon's answer reaches the observer that onCreate pointed at this screen, not this
            // method.
            PurchasingManager.initiatePurchaseRequest(sku);
        }
        else if (StaticData.IS_GOOGLE_IAP) {
            // Refuses to start while StaticData reports the billing helper as not started.
            if (!StaticData.getInstance().isIABStarted()) {
                Toast.makeText(this, "Billing service not currently available, please try again later.", Toast.LENGTH_LONG).show();
                return;
            }
            sendEvent(AllInOneApplication.GA_IAP_CATEGORY, AllInOneApplication.GA_START_GOOGLE_IAP, -1);
            // Kept in mHelper so onActivityResult can pass Google Play's answer back to it.
            mHelper = StaticData.getInstance().getIABHelper(null, this);
            // PURCHASE_REQUEST is the code handleActivityResult later matches.
            mHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isSuccess()) {
                        sendEvent(AllInOneApplication.GA_IAP_CATEGORY, AllInOneApplication.GA_SUCCESS_GOOGLE_IAP, -1);
                        notifyItemPurchased();
                    }
                    else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                        sendEvent(AllInOneApplication.GA_IAP_CATEGORY, AllInOneApplication.GA_CANCEL_GOOGLE_IAP, -1);
                        ((AllInOneActivity) AllInOneActivity.mAct).sendInAppPurchaseCanceledEvent(StaticData.TAPJOY_CANCELED_IN_APP_PURCHASE_EVENT_KEY);
                    }
                    else {
                        sendEvent(AllInOneApplication.GA_IAP_CATEGORY, AllInOneApplication.GA_FAIL_GOOGLE_IAP, -1);
                        Toast.makeText(SongActivity.this, "Purchase Failed, please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google Play's purchase screen answers here; anything else is left to the base class.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With enough points they are spent on this school; with too few the offerwall is offered.
     */
    private void redeem() {
        // With enough points they are spent, and the answer arrives in getSpendPointsResponse or
        // getSpendPointsResponseFailed, since this activity is the notifier.
        if (AllInOneActivity.tapjoyPoints >= StaticData.TAPJOY_POINTS_TO_REDEEM) {
            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(StaticData.TAPJOY_POINTS_TO_REDEEM, this);
            return;
        }
        AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
        // Shows the points held and those still missing: if 100 were needed and 40 held, it shows
        // 40 and 60.
        newDialog.setMessage(String.format(getString(R.string.tapjoy_total_points_not_enough),
                "" + AllInOneActivity.tapjoyPoints, "" + (StaticData.TAPJOY_POINTS_TO_REDEEM - AllInOneActivity.tapjoyPoints)));
        newDialog.setPositiveButton(R.string.tapjoy_get_points, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendEvent(AllInOneApplication.GA_TAPJOY_CATEGORY, AllInOneApplication.GA_EARN_POINTS_ACTION, -1);
                ((AllInOneActivity) AllInOneActivity.mAct).showOfferwall("song_screen");
            }
        });
        newDialog.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendEvent(AllInOneApplication.GA_TAPJOY_CATEGORY, AllInOneApplication.GA_REDEEM_DECLINE_OFFERWALL, -1);
            }
        });
        newDialog.create().show();
    }

    @Override
    public void getSpendPointsResponse(String currencyName, final int pointTotal) {
        // Runs on the UI thread because notifyItemPurchased changes a view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pointTotal is the balance after spending, stored so later dialogs and events
                // show it.
                AllInOneActivity.tapjoyPoints = pointTotal;
                sendEvent(AllInOneApplication.GA_TAPJOY_CATEGORY, AllInOneApplication.GA_REDEEM_POINTS_ACTION, -1);
                notifyItemPurchased();
            }
        });
    }

    @Override
    public void getSpendPointsResponseFailed(String error) {
        Log.e(LOG_TAG, "spending points failed: " + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SongActivity.this, "Couldn't redeem your points, please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Called once this school is paid for, by Google Play, Amazon or Tapjoy points. */
    public void notifyItemPurchased() {
        // Recorded first so showPurchaseState reads the new state.
        StaticData.getInstance().boughtSchool(position);
        showPurchaseState();
    }

    private void showPurchaseState() {
        findViewById(R.id.button_unlock).setVisibility(
                StaticData.getInstance().hasBoughtSchool(position) ? View.GONE : View.VISIBLE);
    }

    /** An event of this school, and of one of its songs when song is not -1. */
    private void sendEvent(String category, String action, int song) {
        // Each event carries the school as label and as team name, plus the points held when it is
        // sent.
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(mSchool)
                .set(AllInOneApplication.GA_TEAM_NAME_KEY, mSchool)
                .set(AllInOneApplication.GA_TAPJOY_POINTS_AVAILABLE_KEY, "" + AllInOneActivity.tapjoyPoints);
        // -1 marks an event without a song, since song 0 is a real song.
        if (song != -1) {
            event.set(AllInOneApplication.GA_SONG_NAME_KEY, getString(R.string.song_title, song + 1));
        }
        ((AllInOneApplication) getApplication()).getTracker().send(event.build());
    }
}
