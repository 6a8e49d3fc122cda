/*
 * Tests the song screen: playback allowed by a purchase or by free plays, saving a song as the
 * ringtone, buying a school through Google Play, and redeeming Tapjoy points. openSchool opens
 * each screen by tapping the home row and building SongActivity from the intent that starts.
 * listen registers the song URL with ShadowMediaPlayer so the player can prepare, then clicks row
 * 1's listen button and returns the player the screen holds. chooseToUnlock clicks the unlock
 * button and then one button of the dialog that appears.
 */
package com.allator.gamedayallinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.allator.gamedayallinonefree.R;
import com.android.vending.billing.PlayStore;
import com.android.vending.billing.PlayStoreHost;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class SongActivityTest extends AppTestCase {

    private static View songButton(SongActivity song, int index, int button) {
        return ((ViewGroup) song.findViewById(R.id.song_list)).getChildAt(index).findViewById(button);
    }

    private static MediaPlayer listen(SongActivity song, String url) {
        // MediaInfo(1000, 0) gives a duration of 1000 ms and a preparation delay of 0, so playback
        // starts once the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(songButton(song, 1, R.id.button_listen));
        return song.mPlayer;
    }

    private static void chooseToUnlock(SongActivity song, int button) {
        click(song.findViewById(R.id.button_unlock));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void boughtSchoolAlwaysPlaysAndAnUnboughtOneForFivePlays() {
        SongActivity alabama = openSchool(0);
        StaticData.getInstance().boughtSchool(0);
        // Bought Alabama plays six times in a row, one more than the free allowance. Ohio State
        // still gets all five free plays afterwards, which shows that plays of a bought school use
        // none.
        for (int play = 0; play < 6; play++) {
            MediaPlayer player = listen(alabama, StaticData.BASE_URL + "Alabama/1.mp3");
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        }
        assertTrue(logged("GAv4", "&ea=listen") && logged("GAv4", "song_name=Song 2"));

        SongActivity ohioState = openSchool(30);
        MediaPlayer fifth = null;
        for (int play = 0; play < 5; play++) {
            fifth = listen(ohioState, StaticData.BASE_URL + "OhioState/1.mp3");
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(fifth).getState());
        }
        // The sixth play of unbought Ohio State (index 30) starts no new player: mPlayer is still
        // the fifth one, and the unlock dialog is shown instead.
        assertSame(fifth, listen(ohioState, StaticData.BASE_URL + "OhioState/1.mp3"));
        assertEquals(ohioState.getString(R.string.unlock), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Needs the media server stand-in. */
    @Test
    public void setAsRingtoneSavesTheSongAndMakesItTheDefault() throws Exception {
        SongActivity alabama = openSchool(0);
        StaticData.getInstance().boughtSchool(0);
        // The row 2 ringtone button saves song 2 in the background. The test waits for a toast
        // that mentions the ringtone before checking the file.
        click(songButton(alabama, 2, R.id.button_ringtone));
        waitFor(() -> ShadowToast.getTextOfLatestToast().toLowerCase().contains("ringtone"));
        assertEquals("Ringtone set.", ShadowToast.getTextOfLatestToast());

        // 4284 bytes must be on disk and also readable through the MediaStore URI that the
        // RINGTONE setting now names.
        assertEquals(4284, new File(StaticData.getInstance().getSchoolDir(0).getPath() + "2.mp3").length());
        Uri ringtone = StaticData.getInstance().getSongUri(0, 2);
        assertEquals(ringtone.toString(), Settings.System.getString(alabama.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(4284, alabama.getContentResolver().openFileDescriptor(ringtone, "r").getStatSize());
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndPaidOneBuysTheSchool() {
        PlayStore store = PlayStoreHost.install();
        SongActivity alabama = openSchool(0);
        chooseToUnlock(alabama, DialogInterface.BUTTON_POSITIVE);
        // answerPurchase returns the purchase screen's result. With nothing paid it ends
        // cancelled, which leaves the school unbought and logs the cancel to both trackers.
        PlayStoreHost.answerPurchase(alabama, store);
        assertFalse(StaticData.getInstance().hasBoughtSchool(0));
        assertTrue(logged("GAv4", "&ea=cancel_google_iap"));
        assertTrue(logged("Tapjoy", "event " + StaticData.TAPJOY_CANCELED_IN_APP_PURCHASE_EVENT_KEY + " sent"));

        // setPaid for "school.alabama" makes the next answer a completed purchase, which buys
        // school 0 and hides the unlock button.
        PlayStoreHost.setPaid(store, "school.alabama");
        chooseToUnlock(alabama, DialogInterface.BUTTON_POSITIVE);
        PlayStoreHost.answerPurchase(alabama, store);
        assertTrue(StaticData.getInstance().hasBoughtSchool(0));
        assertEquals(View.GONE, alabama.findViewById(R.id.button_unlock).getVisibility());
        assertTrue(logged("GAv4", "&ea=success_google_iap"));
    }

    @Test
    public void redeemingPointsBuysTheSchoolOrOffersTheOfferwall() {
        SongActivity alabama = openSchool(0);
        // updateTapjoyPoints on the home activity held in mAct loads the awarded points into
        // tapjoyPoints, which the redeem dialog reads.
        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(40);
        ((AllInOneActivity) AllInOneActivity.mAct).updateTapjoyPoints();
        chooseToUnlock(alabama, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog tooFew = ShadowAlertDialog.getLatestAlertDialog();
        // 40 points is below the 99-point price, so the dialog asks for 59 more and its positive
        // button opens the offerwall.
        assertEquals("You have 40 points, 59 more to unlock a school.", shadowOf(tooFew).getMessage().toString());
        click(tooFew.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(logged("Tapjoy", "offerwall") && logged("GAv4", "&ea=earn_tapjoy_points"));
        assertFalse(StaticData.getInstance().hasBoughtSchool(0));

        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(80);
        ((AllInOneActivity) AllInOneActivity.mAct).updateTapjoyPoints();
        // At 40 + 80 = 120 points, redeeming buys the school and leaves 120 - 99 = 21 points.
        chooseToUnlock(alabama, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(StaticData.getInstance().hasBoughtSchool(0));
        assertEquals(21, AllInOneActivity.tapjoyPoints);
        assertTrue(logged("GAv4", "&ea=redeem_tapjoy_points"));
    }
}
