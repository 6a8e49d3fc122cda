/*
 * Drives the home screen, AllInOneActivity, through its main features: the first-run intro, the
 * school list, downloaded button images, the Tapjoy points line, single-school mode, the
 * write-settings and permission flow, free plays and purchases, and analytics hits. Each test
 * starts the screen with startHome, which also waits for the image threads to broadcast that they
 * are done. Results are read through Robolectric shadows: started intents, shown dialogs, toasts
 * and log lines. One test calls resetStatics partway through, so that the next startHome behaves
 * like a new process while what the app saved stays.
 */
package com.allator.gamedayallinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.gamedayallinonefree.R;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

public class HomeScreenTest extends AppTestCase {

    @Test
    public void introAlertShowsOnTheFirstLaunchOnly() {
        // The second start in the same test keeps whatever the first launch recorded, so the intro
        // must not come back. ShadowDialog.reset stops the first launch's dialog from being found
        // again.
        String intro = RuntimeEnvironment.getApplication().getString(R.string.tapjoy_intro_alert);
        ActivityController<AllInOneActivity> first = startHome();
        assertNotNull(dialog(intro));
        first.destroy();

        ShadowDialog.reset();
        startHome();
        assertNull(dialog(intro));
    }

    @Test
    public void listShowsTheSchoolsAndATapOpensTheSongScreen() {
        AllInOneActivity home = startHome().get();
        ListView list = (ListView) home.findViewById(R.id.school_list);
        // The adapter holds 49 schools, with Alabama at row 0 and Wisconsin at item 48.
        assertEquals(49, list.getAdapter().getCount());
        assertEquals("Alabama", ((TextView) list.getChildAt(0).findViewById(R.id.school_name)).getText().toString());
        assertEquals("Wisconsin", list.getAdapter().getItem(48));

        // Tapping row 2 sends that school's name as filePath, its row as position and its song
        // count as NumSongs. For Arizona the song count is 2.
        list.getChildAt(2).performClick();
        Intent song = started(SongActivity.class.getName());
        assertEquals("Arizona", song.getStringExtra("filePath"));
        assertEquals(2, song.getIntExtra("position", -1));
        assertEquals(2, song.getIntExtra("NumSongs", -1));
    }

    /** Needs the media server stand-in, which has images for Alabama, Ohio State and Purdue only. */
    @Test
    public void downloadedButtonImagesReplaceTheIcons() {
        ListView list = (ListView) startHome().get().findViewById(R.id.school_list);
        // A school with a downloaded image shows a StateListDrawable. A school without one keeps
        // the resource icon the assert names.
        Drawable downloaded = ((ImageView) list.getChildAt(0).findViewById(R.id.school_image)).getDrawable();
        assertTrue(downloaded instanceof StateListDrawable);
        Drawable icon = ((ImageView) list.getChildAt(1).findViewById(R.id.school_image)).getDrawable();
        assertEquals(R.drawable.alabama_championship_icon, shadowOf(icon).getCreatedFromResId());
        // The lists are indexed by school: entry 36 holds a downloaded image, entry 48 holds none.
        assertNotNull(StaticData.getInstance().mOnDrawableList.get(36));
        assertNull(StaticData.getInstance().mDrawableList.get(48));
    }

    @Test
    public void pointsShowAgainstTheRedeemPrice() {
        AllInOneActivity home = startHome().get();
        TextView total = (TextView) home.findViewById(R.id.textview_tapjoy_total_points);
        View getPoints = home.findViewById(R.id.button_tapjoy_get_points);
        // With 40 points the line asks for 59 more, so the redeem price is 40 + 59 = 99. At 120
        // points the price is met, so the line changes and the get-points button is hidden.
        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(40);
        getPoints.performClick();
        assertEquals("You have 40 points, 59 more to unlock a school.", total.getText().toString());
        assertEquals(View.VISIBLE, getPoints.getVisibility());

        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(80);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.text).setTitle(home.getString(R.string.tapjoy_get_points)));
        assertEquals("You have 120 points: enough to unlock a school!", total.getText().toString());
        assertEquals(View.GONE, getPoints.getVisibility());
        // Two offerwall log lines are expected: one from the get-points button and one from the
        // menu item.
        assertEquals(2, ShadowLog.getLogsForTag("Tapjoy").stream().filter(log -> log.msg.contains("offerwall")).count());

        // The failure toast shows only after the main looper runs, so the looper is idled before
        // the check.
        home.getUpdatePointsFailed("offline");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.tapjoy_get_points_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleSchoolPackageMovesItsSchoolToTheTopAndOpensIt() {
        AllInOneActivity home = startHome().get();
        StaticData data = StaticData.getInstance();
        String[] packages = home.getResources().getStringArray(R.array.collegePackageNames);
        // With the app's own package name, reorderAssets leaves the order unchanged.
        data.reorderAssets(home.getPackageName(), packages);
        assertEquals("Alabama", data.schools[0]);

        // With the UCLA package, UCLA moves to index 0 and Alabama shifts to 1. Song counts and
        // icons move with their schools: 5 songs and ucla_icon at 0, Alabama's 4 songs at 1.
        data.reorderAssets("com.allator.gameday_ucla", packages);
        assertEquals("UCLA", data.schools[0]);
        assertEquals("Alabama", data.schools[1]);
        assertEquals(5, StaticData.mSongNumArray[0]);
        assertEquals(4, StaticData.mSongNumArray[1]);
        assertEquals(R.drawable.ucla_icon, StaticData.mIconResource[0]);

        // A home screen started in single-school mode opens SongActivity for the school at index 0
        // straight away, with startFlow set.
        home = startHome().get();
        assertEquals("UCLA", data.schools[0]);
        Intent song = started(SongActivity.class.getName());
        assertEquals("UCLA", song.getStringExtra("filePath"));
        assertEquals(5, song.getIntExtra("NumSongs", -1));
        assertTrue(song.getBooleanExtra("startFlow", false));
    }

    @Test
    public void writeSettingsPromptThenRuntimePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Setting WRITE_SETTINGS to MODE_ERRORED in AppOps makes the screen prompt for that
        // setting as it starts.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        AllInOneActivity home = startHome().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.write_settings), shadowOf(prompt).getMessage().toString());
        // Declining the prompt finishes the home screen, so the next part starts a new screen.
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(home.isFinishing());

        home = startHome().get();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // A cancelled result while the setting is still denied must show the error_settings
        // dialog.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNotNull(dialog(home.getString(R.string.error_settings)));

        // Once the setting is allowed, an OK result moves on to requesting storage and phone-state
        // permissions, in that order.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                List.of(shadowOf(home).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void freePlaysPurchasesAndDeletedRingtonesAreKept() throws Exception {
        AllInOneActivity home = startHome().get();
        // With nothing bought, exactly five free plays are available. Buying a school makes
        // freePlaysLeft true again.
        for (int play = 0; play < 5; play++) {
            assertTrue(StaticData.freePlaysLeft());
            StaticData.useFreePlay();
        }
        assertFalse(StaticData.freePlaysLeft());
        StaticData data = StaticData.getInstance();
        data.boughtSchool(0);
        assertTrue(StaticData.freePlaysLeft());

        Uri boughtUri = ringtoneEntry(home);
        Uri otherUri = ringtoneEntry(home);
        data.setSongUri(0, 0, boughtUri);
        data.setSongUri(1, 0, otherUri);
        File bought = new File(data.getSchoolDir(0).getPath() + "0.mp3");
        File other = new File(data.getSchoolDir(1).getPath() + "0.mp3");
        bought.getParentFile().mkdirs();
        assertTrue(bought.createNewFile() && other.createNewFile());
        // After deleteSchools, school 0's file and media row are gone, while school 1's file and
        // row remain.
        data.deleteSchools();
        assertFalse(bought.exists());
        assertTrue(other.exists());
        assertEquals(0, home.getContentResolver().query(boughtUri, null, null, null, null).getCount());
        assertEquals(1, home.getContentResolver().query(otherUri, null, null, null, null).getCount());

        // The free token for school 3 must survive resetStatics and a new start, while the
        // boughtSchool(0) call made earlier in this test does not come back as bought.
        StaticData.useFreeToken(3);
        resetStatics();
        startHome();
        assertTrue(StaticData.getInstance().hasBoughtSchool(3));
        assertFalse(StaticData.getInstance().hasBoughtSchool(0));
    }

    @Test
    public void screenViewAndMenuEventReachTheTracker() {
        startHome();
        // Starting the home screen sends a home_screen screen view and a menu button_press event.
        // The GAv4 log shows each hit's fields as a sorted map.
        List<String> hits = ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg).collect(Collectors.toList());
        assertTrue(hits.contains("hit {&cd=home_screen, &t=screenview, &tid=UA-00000000-1}"));
        assertTrue(hits.contains("hit {&cd=home_screen, &ea=view, &ec=button_press, &el=menu, &t=event, &tid=UA-00000000-1}"));
    }
}
