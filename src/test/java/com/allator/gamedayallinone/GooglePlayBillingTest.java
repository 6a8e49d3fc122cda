/*
 * Checks how the home screen deals with Google Play in-app billing: owned products restored at
 * start, a failed restore reported, the dialog shown when no billing service answers, and the
 * billing connection released on destroy. The home screen sets up billing while it starts, so
 * tests that need a store install it through PlayStoreHost before calling startHome. The one test
 * that installs nothing sees the no-service path. AppTestCase resets the statics before each test,
 * so each one begins as a fresh process would.
 */
package com.allator.gamedayallinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStore;
import com.android.vending.billing.PlayStoreHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class GooglePlayBillingTest extends AppTestCase {
    private static final String RETRIEVE_ERROR =
            "There was a problem with retrieving your previously bought ringtones, please try again later.";

    @Test
    public void ownedProductsAreRestoredAtStart() {
        // Owning "school.ohiostate" must mark school index 30, where Ohio State sits in the list
        // of 49. The restore answers after setup returns, so the test waits for it before
        // checking.
        PlayStoreHost.own(PlayStoreHost.install(), "school.ohiostate");
        startHome();
        waitFor(() -> StaticData.getInstance().hasBoughtSchool(30));
        // Going over all 49 schools proves that the restore marks no school besides index 30.
        for (int school = 0; school < 49; school++) {
            assertEquals(school == 30, StaticData.getInstance().hasBoughtSchool(school));
        }
    }

    @Test
    public void failedRestoreShowsTheErrorAtOnceOrInSingleSchoolModeOnResume() throws Exception {
        // The overridden getPurchases answers every query with a non-zero RESPONSE_CODE and no
        // items, so each restore attempt fails.
        PlayStoreHost.install(new PlayStore(RuntimeEnvironment.getApplication()) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle error = new Bundle();
                error.putInt("RESPONSE_CODE", 6);
                return error;
            }
        });
        AllInOneActivity home = startHome().get();
        waitFor(() -> dialog(RETRIEVE_ERROR) != null);

        // Reordering for a single-school package name puts the next home screen into single-school
        // mode. ShadowDialog.reset drops the first screen's error dialog, so the checks below see
        // only the second screen's dialogs.
        StaticData.getInstance().reorderAssets("com.allator.gameday_ucla",
                home.getResources().getStringArray(com.allator.gamedayallinonefree.R.array.collegePackageNames));
        ShadowDialog.reset();
        ActivityController<AllInOneActivity> single = startHome();
        // googleFail is private, so it is read through reflection. Waiting until it is true proves
        // the failure was recorded before the test asserts that no error is shown yet.
        Field googleFail = AllInOneActivity.class.getDeclaredField("googleFail");
        googleFail.setAccessible(true);
        waitFor(() -> {
            try {
                return googleFail.getBoolean(single.get());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertNull(dialog(RETRIEVE_ERROR));
        // In single-school mode the held-back error shows only when onResume runs again, which
        // pause followed by resume brings about.
        single.pause().resume();
        assertNotNull(dialog(RETRIEVE_ERROR));
    }

    @Test
    @Config(qualifiers = "de-rAT")
    public void withoutBillingServiceTheDialogHelpsInTheUsersLanguage() {
        // No PlayStoreHost.install is called here, so billing setup finds no service and shows
        // both a toast and a dialog with the same text.
        AllInOneActivity home = startHome().get();
        assertEquals("Billing service not currently avaialable, please try again later.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) dialog("Billing service not currently avaialable, please try again later.");
        assertEquals("Market Place Error", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent help = started(Intent.ACTION_VIEW);
        assertEquals("http://market.android.com/support/bin/answer.py?answer=1050566&hl=de&dl=at", help.getDataString());

        // After the negative button has opened help, the positive button finishes the home screen.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(home.isFinishing());
    }

    @Test
    public void onDestroyReleasesTheBillingHelper() {
        PlayStoreHost.install();
        ActivityController<AllInOneActivity> home = startHome();
        assertTrue(StaticData.getInstance().isIABStarted());
        // Destroying the screen must dispose the billing helper; exactly one unbound connection
        // shows the billing service binding was released once.
        home.destroy();
        assertFalse(StaticData.getInstance().isIABStarted());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
