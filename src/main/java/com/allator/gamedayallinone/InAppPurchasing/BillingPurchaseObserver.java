package com.allator.gamedayallinone.InAppPurchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.allator.gamedayallinone.AllInOneActivity;
import com.allator.gamedayallinone.SongActivity;
import com.allator.gamedayallinone.StaticData;
import com.allator.gamedayallinonefree.R;

/**
 * BillingPurchaseObserver receives the Amazon In-App Purchasing callbacks and
 * updates the application's local purchase state accordingly.
 */
public class BillingPurchaseObserver extends BasePurchasingObserver {

    /**
     * The key under which each user's purchase updates offset is stored.
     */
    static final String OFFSET = "offset";

    private SongActivity songActivity;

    /**
     * Constructs a new BillingPurchaseObserver.
     *
     * @param context the Android application context.
     */
    public BillingPurchaseObserver(final Context context) {
        super(context);
    }

    /**
     * This sets the activity that is told when an entitled purchase succeeds.
     */
    public void setSongActivity(SongActivity act){
        songActivity = act;
    }
    /**
     * Upon receiving the current user's id, stores it, clears the bought
     * schools if the user changed since the last run, and requests the
     * purchase updates starting from the user's saved offset.
     *
     * @param response the current user's id, as returned by Amazon.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response) {
        String TAG = "BillingPurchaseObserver";
        final GetUserIdRequestStatus status = response.getUserIdRequestStatus();

        if (status == GetUserIdRequestStatus.SUCCESSFUL) {
            // The current user is stored before purchase updates are requested because
            // onPurchaseUpdatesResponse drops any response whose user id differs from it.
            Log.i(TAG, "User id request successful");
            ((AllInOneActivity)AllInOneActivity.mAct).setCurrentUser(response.getUserId());

            // Load Offset.
            final SharedPreferences offsetPreferences = AllInOneActivity.mAct.getSharedPreferences(response.getUserId(), Context.MODE_PRIVATE);
            // The offset is kept in a preferences file named after the user id, so each user
            // resumes from their own point. Without a saved value, updates are requested from "0".
            final String savedOffset = offsetPreferences.getString(OFFSET, "0");

            SharedPreferences userIdPreferences = AllInOneActivity.mAct.getSharedPreferences("UserID", Context.MODE_PRIVATE);
            String oldUserId = userIdPreferences.getString("oldUserId", "");
            // The bought schools are cleared only when the stored id differs from the returned
            // one. The new id is committed afterwards, so later runs by the same user keep their
            // schools.
            if(!oldUserId.equals(response.getUserId())) {
                StaticData.getInstance().deleteSchools();

                SharedPreferences.Editor editor = userIdPreferences.edit();
                editor.putString("oldUserId", response.getUserId());
                editor.commit();
            }
            // Initiate a purchase updates request with the last saved offset.
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(savedOffset));

        }
    }

    /**
     * Processes any receipts that may have been delivered to the application
     * while the application was not in the foreground and marks the matching
     * schools as bought.
     *
     * @param response the purchase updates Amazon returned to the application
     * after a getPurchaseUpdates call.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        String TAG = "BillingPurchaseObserver";
        final PurchaseUpdatesRequestStatus status = response.getPurchaseUpdatesRequestStatus();

        // Responses for a user other than the current one are ignored, so receipts from an earlier
        // account never mark schools as bought.
        if(!response.getUserId().equals(((AllInOneActivity)AllInOneActivity.mAct).getCurrentUser())) {
            Log.e(TAG, "Current user is different than purchase user");
            return;
        }

        // Statuses other than SUCCESSFUL and FAILED leave the purchase state unchanged and show
        // nothing.
        switch (status) {
            case SUCCESSFUL:

                for (final Receipt receipt : response.getReceipts()) {

                    final String sku = receipt.getSku();

                    // Only ENTITLED receipts change state. Other item types are skipped.
                    switch (receipt.getItemType()) {
                        case ENTITLED:
                            // The sku's position in product_ids is passed as the school index, so
                            // the array order decides which school is marked. Matching ignores
                            // case, and the first match wins.
                            String productIds[] = AllInOneActivity.mAct.getResources().getStringArray(R.array.product_ids);
                            // Skus that are not listed are ignored.
                            int index = -1;
                            for(int i = 0; i < productIds.length; i++){
                                if(sku.equalsIgnoreCase(productIds[i])){
                                    index = i;
                                    break;
                                }
                            }
                            if (index >= 0) {
                                StaticData.getInstance().boughtSchool(index);
                            }

                            break;
                    }
                }
                break;
            case FAILED:
                Log.e(TAG, "Error getting past purchases");
                Toast.makeText(AllInOneActivity.mAct, "Error getting past purchases, please try again later.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Processes any information retrieved about the skus from the Amazon store.
     *
     * @param response the responded information from the server about the skus
     * first confirmed by the application.
     */
    @Override
    public void onItemDataResponse(final ItemDataResponse response) {
        String TAG = "BillingPurchaseObserver";
        final ItemDataRequestStatus status = response.getItemDataRequestStatus();

        if (status == ItemDataRequestStatus.SUCCESSFUL) {
            response.getItemData();

            Log.i(TAG, "Item data request successful");

        } else if (status == ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS) {
            Log.e(TAG, "Successful but with unavailable skus");
        } else if (status == ItemDataRequestStatus.FAILED) {
            Log.e(TAG, "Failed to get item data");
        }
    }

    /**
     * Processes purchases updates observed by the application while the
     * purchase flow is in process.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        String TAG = "BillingPurchaseObserver";
        final PurchaseRequestStatus status = response.getPurchaseRequestStatus();

        if (status == PurchaseRequestStatus.SUCCESSFUL) {
            Log.i(TAG, "Purchase successful");
            final Receipt receipt = response.getReceipt();
            switch (receipt.getItemType()) {
                case ENTITLED:

                    // setSongActivity must have been called before a purchase completes, because
                    // the stored activity is notified here.
                    songActivity.notifyItemPurchased();
                    break;
            }
        } else if (status == PurchaseRequestStatus.ALREADY_ENTITLED) {
            // An already-entitled purchase only shows a message. The school is not marked here.
            Log.e(TAG, "Already entitled");
            Toast.makeText(AllInOneActivity.mAct, "You already purchased this song.", Toast.LENGTH_LONG).show();
        } else if (status == PurchaseRequestStatus.INVALID_SKU) {
            Log.e(TAG, "Invalid sku");
            //sku not available to purchase
            Toast.makeText(AllInOneActivity.mAct, "Sorry, that item is not Available.", Toast.LENGTH_LONG).show();
        } else if (status == PurchaseRequestStatus.FAILED) {
            Log.e(TAG, "Failed purchase");
            Toast.makeText(AllInOneActivity.mAct, "Purchase Failed, please try again later.", Toast.LENGTH_LONG).show();
        }
    }
}
