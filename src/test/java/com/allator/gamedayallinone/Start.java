/*
 * Runs the whole app on Robolectric and prints each screen in front. start installs a Play Store
 * host and registers every song URL of every school, so any listen can play. It then starts the
 * home screen and applies the taps one by one. tap looks for its target among showing dialog
 * buttons first, then among menu items, then in the view tree. follow then takes up whatever the
 * tap started, and print writes the resulting screen.
 */
package com.allator.gamedayallinone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.android.vending.billing.PlayStoreHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app on its host, Robolectric, and prints the screen in front; outside the default
 * test run. Each tap of -Dtap="Ohio State > Song 1" (a row, menu item, button or dialog button,
 * by its text) is made on the screen in front, which is printed again.
 */
public class Start extends AppTestCase {
    /**
     * The store is kept in a field so that follow answers purchases with the same store the app
     * was given in start.
     */
    private PlayStore store;

    @Test
    public void start() {
        store = PlayStoreHost.install();
        String[] schools = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(com.allator.gamedayallinonefree.R.array.collegeNames);
        for (int school = 0; school < schools.length; school++) {
            for (int song = 0; song < StaticData.mSongNumArray[school]; song++) {
                // Spaces are removed from the school name and songs are numbered from 0. For
                // example, Ohio State's first song is BASE_URL + "OhioState/0.mp3".
                String url = StaticData.BASE_URL + schools[school].replace(" ", "") + "/" + song + ".mp3";
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
        }
        Activity front = follow(startHome().get());
        print(front);
        // Blank pieces are skipped, so without a tap property "".split(">") gives one empty piece
        // and no tap is made.
        for (String tap : System.getProperty("tap", "").split(">")) {
            if (!tap.isBlank()) {
                System.out.println("\n>>> tap \"" + tap.trim() + "\"");
                front = follow(tap(front, tap.trim()));
                print(front);
            }
        }
    }

    private Activity tap(Activity front, String text) {
        boolean tapped = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // which runs from -3 to -1, which are BUTTON_NEUTRAL, BUTTON_NEGATIVE and
            // BUTTON_POSITIVE. Only a showing AlertDialog is searched, and at most one button is
            // clicked.
            for (int which = -3; which < 0 && !tapped && dialog.isShowing() && dialog instanceof AlertDialog; which++) {
                View button = ((AlertDialog) dialog).getButton(which);
                if (button != null && text.equals(((TextView) button).getText().toString())) {
                    click(button);
                    tapped = true;
                }
            }
        }
        Menu menu = new RoboMenu(front);
        front.onCreateOptionsMenu(menu);
        for (int item = 0; item < menu.size() && !tapped; item++) {
            if (text.equals(menu.getItem(item).getTitle().toString())) {
                // tapped takes onOptionsItemSelected's return value, so an item the activity
                // doesn't handle falls through to the view search.
                tapped = front.onOptionsItemSelected(menu.getItem(item));
            }
        }
        if (!tapped && !tap(front.findViewById(android.R.id.content), text)) {
            System.out.println("nothing to tap is called \"" + text + "\"");
        }
        // front is returned unchanged; follow picks up any screen the tap started.
        return front;
    }

    /** Opens the song screen that front started, answers the Play Store's purchase screen. */
    private Activity follow(Activity front) {
        // An always-true condition makes waitFor idle the main looper twice, so work the tap
        // posted runs before the started intents are read.
        waitFor(() -> true);
        // The loop drains every started intent. A SongActivity intent becomes the new front, a
        // purchase intent is answered with the store, and any other intent is printed with its
        // extras.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(SongActivity.class.getName())) {
                front = Robolectric.buildActivity(SongActivity.class, started).setup().get();
            } else if (PlayStore.PURCHASE_ACTION.equals(started.getAction())) {
                PlayStoreHost.answerPurchase(front, store);
            } else {
                System.out.println("started " + started + " " + started.getExtras());
            }
        }
        return front;
    }

    private static boolean tap(View view, String text) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                // A row matches when its adapter item equals the text. A fresh row view is built
                // and clicked, so rows that are not laid out can still be tapped.
                if (text.equals(list.getAdapter().getItem(row))) {
                    return list.getAdapter().getView(row, null, list).performClick();
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++) {
                if (tap(((ViewGroup) view).getChildAt(child), text)) {
                    return true;
                }
            }
        } else if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        return false;
    }

    private static void print(Activity front) {
        System.out.println("== " + front.getClass().getSimpleName());
        print(front.findViewById(android.R.id.content), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // The dialog's context is unwrapped until it reaches front or stops being a
            // ContextWrapper. This way only dialogs owned by the screen in front are printed.
            while (owner instanceof ContextWrapper && owner != front) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == front) {
                System.out.println("  -- dialog");
                print(dialog.getWindow().getDecorView(), "    ");
            }
        }
        Menu menu = new RoboMenu(front);
        front.onCreateOptionsMenu(menu);
        for (int item = 0; item < menu.size(); item++) {
            System.out.println("  menu: " + menu.getItem(item).getTitle());
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                View item = list.getAdapter().getView(row, null, list);
                // A StateListDrawable in the row's image marks a downloaded button image; any
                // other drawable is printed as the icon.
                boolean downloaded = ((ImageView) item.findViewById(com.allator.gamedayallinonefree.R.id.school_image))
                        .getDrawable() instanceof StateListDrawable;
                System.out.print(indent + (downloaded ? "[button image] " : "[icon] "));
                print(item, "");
                System.out.println();
            }
        } else if (view instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++) {
                print(((ViewGroup) view).getChildAt(child), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Row contents are printed with an empty indent, so their texts stay on the row's
            // line, two spaces apart. Elsewhere each text gets its own line, with clickable texts
            // in brackets.
            System.out.print(indent.isEmpty() ? text + "  " : indent + (view.isClickable() ? "[" + text + "]" : text) + "\n");
        }
    }
}
