/*
 * Feeds BillingPurchaseObserver the responses PurchasingManager delivers and checks the effects in
 * StaticData, the media store and the latest toast, read through Robolectric's ShadowToast. The
 * screens and ringtone entries come from AppTestCase helpers.
 */
package com.allator.gamedayallinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.allator.gamedayallinone.InAppPurchasing.BillingPurchaseObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** Drives the Amazon build's observer with the responses Amazon sends. */
public class AmazonTest extends AppTestCase {

    /**
     * A fresh observer on each call, registered and told the user id, so a second call acts as
     * that user signing in again.
     */
    private static BillingPurchaseObserver observe(String userId) {
        BillingPurchaseObserver observer = new BillingPurchaseObserver(AllInOneActivity.mAct);
        PurchasingManager.registerObserver(observer);
        observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
        return observer;
    }

    private static boolean exists(Uri entry) {
        // True when the media store still returns exactly one row for the entry.
        return AllInOneActivity.mAct.getContentResolver().query(entry, null, null, null, null).getCount() == 1;
    }

    @Test
    public void aNewUserClearsTheBoughtRingtonesAndTheSameUserKeepsThem() {
        startHome();
        StaticData.getInstance().boughtSchool(0);
        Uri first = ringtoneEntry(AllInOneActivity.mAct);
        StaticData.getInstance().setSongUri(0, 0, first);
        // user1 is new here, so the ringtone entry recorded before is removed.
        observe("user1");
        assertFalse(exists(first));

        Uri second = ringtoneEntry(AllInOneActivity.mAct);
        StaticData.getInstance().setSongUri(0, 0, second);
        // The same user again must leave the newer entry in place.
        observe("user1");
        assertTrue(exists(second));
    }

    @Test
    public void purchaseUpdatesMarkListedEntitledSkusOfTheCurrentUser() {
        startHome();
        BillingPurchaseObserver observer = observe("user1");
        // The test expects "SCHOOL.OhioState" to mark school 30 and the unknown sku to mark
        // nothing.
        observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("user1",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Set.of(new Receipt("SCHOOL.OhioState", Item.ItemType.ENTITLED), new Receipt("school.unknown", Item.ItemType.ENTITLED))));
        // An update for user2, who is not the current user, must change nothing, so school 0 stays
        // unbought.
        observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("user2",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Set.of(new Receipt("school.alabama", Item.ItemType.ENTITLED))));
        // Checks all 49 schools: only index 30 may be bought.
        for (int school = 0; school < 49; school++) {
            assertEquals(school == 30, StaticData.getInstance().hasBoughtSchool(school));
        }
    }

    @Test
    public void purchaseResponsesBuyTheSchoolOrExplainTheFailure() {
        SongActivity song = openSchool(0);
        BillingPurchaseObserver observer = observe("user1");
        // Points the observer at the open song screen, as SongActivity.onCreate does in the Amazon
        // build.
        observer.setSongActivity(song);
        observer.onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.SUCCESSFUL,
                new Receipt("school.alabama", Item.ItemType.ENTITLED)));
        assertTrue(StaticData.getInstance().hasBoughtSchool(0));

        // Each failing status must leave its own toast.
        observer.onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.ALREADY_ENTITLED, null));
        assertEquals("You already purchased this song.", ShadowToast.getTextOfLatestToast());
        observer.onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.INVALID_SKU, null));
        assertEquals("Sorry, that item is not Available.", ShadowToast.getTextOfLatestToast());
        observer.onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.FAILED, null));
        assertEquals("Purchase Failed, please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
