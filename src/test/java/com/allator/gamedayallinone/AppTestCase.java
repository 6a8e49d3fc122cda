package com.allator.gamedayallinone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.gamedayallinonefree.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.tapjoy.TapjoyConnect;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Robolectric resets the device between tests but not the app's static fields: this puts them
 * back as a fresh process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final int[] SONG_NUMS = StaticData.mSongNumArray.clone();
    private static final int[] ICONS = StaticData.mIconResource.clone();

    @Before
    public void resetStatics() throws Exception {
        setStatic(StaticData.class, "instance", null);
        setStatic(StaticData.class, "mSchools", null);
        setStatic(StaticData.class, "mSorted", false);
        StaticData.mFirstRun = true;
        System.arraycopy(SONG_NUMS, 0, StaticData.mSongNumArray, 0, SONG_NUMS.length);
        System.arraycopy(ICONS, 0, StaticData.mIconResource, 0, ICONS.length);
        AllInOneActivity.tapjoyPoints = 0;
        setStatic(TapjoyConnect.class, "instance", null);
        setStatic(GoogleAnalytics.class, "instance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the home screen and lets its billing setup and image threads finish. */
    static ActivityController<AllInOneActivity> startHome() {
        ActivityController<AllInOneActivity> home = Robolectric.buildActivity(AllInOneActivity.class).setup();
        waitFor(() -> imagesDone());
        return home;
    }

    /** Opens the school's song screen the way a tap on its row does. */
    static SongActivity openSchool(int position) {
        ListView list = (ListView) startHome().get().findViewById(R.id.school_list);
        list.getAdapter().getView(position, null, list).performClick();
        return Robolectric.buildActivity(SongActivity.class, started(SongActivity.class.getName())).setup().get();
    }

    static Uri ringtoneEntry(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "song.mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Each of StaticData's four image threads ends with a FINISHED_DOWNLOAD broadcast. */
    static boolean imagesDone() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> StaticData.FINISHED_DOWNLOAD.equals(intent.getAction()))
                .count() >= StaticData.NUM_LOADING_THREADS;
    }

    /** The shown dialog, of either AlertDialog kind, with this message; null when none is. */
    static Dialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** The started activity of this class or action; others started before it are skipped. */
    static Intent started(String classOrAction) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !classOrAction.equals(intent.getAction())
                && (intent.getComponent() == null || !classOrAction.equals(intent.getComponent().getClassName())));
        return intent;
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's threads answer. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.yield();
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }
}
