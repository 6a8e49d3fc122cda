/*
 * Tests the home screen's options menu. Each test builds the menu in a RoboMenu, selects items by
 * their shown title, and checks the intent that starts or the toast that appears. select runs
 * onOptionsItemSelected, and started then skips any earlier intents until it reaches the expected
 * action or class. The promotion text expected for text and email is email_content, then the
 * package name, then "&hl=en".
 */
package com.allator.gamedayallinone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;

import com.allator.gamedayallinonefree.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestCase {

    /**
     * Items are matched by their title in the current locale. Every item with a matching title is
     * selected, and if no title matches nothing happens.
     */
    private static void select(AllInOneActivity home, int title) {
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        for (int item = 0; item < menu.size(); item++) {
            if (menu.getItem(item).getTitle().equals(home.getString(title))) {
                home.onOptionsItemSelected(menu.getItem(item));
            }
        }
    }

    @Test
    public void facebookItemStartsTheLoginScreenWhenLoggedOut() {
        select(startHome().get(), R.string.facebook_title);
        assertNotNull(started("com.facebook.LoginActivity"));
    }

    @Test
    public void shareItemsStartTheirIntentsAndRateWithoutAMarketShowsAToast() {
        AllInOneActivity home = startHome().get();
        String promotion = home.getString(R.string.email_content) + home.getPackageName() + "&hl=en";
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The menu has six items. The telephony feature is turned on before the text item is
        // checked against its SENDTO intent.
        assertEquals(6, menu.size());
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        select(home, R.string.text_title);
        Intent text = started(Intent.ACTION_SENDTO);
        assertEquals("smsto:", text.getDataString());
        assertEquals(promotion, text.getStringExtra("sms_body"));

        select(home, R.string.email_title);
        Intent email = started(Intent.ACTION_SEND);
        assertEquals(home.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(promotion, email.getStringExtra(Intent.EXTRA_TEXT));

        select(home, R.string.emailus_title);
        click(home.findViewById(R.id.button_contact_us));
        // Two ACTION_SEND intents follow the contact flow. Each must carry the contact address and
        // the app name as its subject.
        for (int ask = 0; ask < 2; ask++) {
            Intent emailUs = started(Intent.ACTION_SEND);
            assertArrayEquals(new String[] {"contact@mail.example"}, emailUs.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(home.getString(R.string.app_name), emailUs.getStringExtra(Intent.EXTRA_SUBJECT));
        }

        select(home, R.string.privacy_policy);
        assertEquals("https://docs.example/privacy-policy.pdf", started(Intent.ACTION_VIEW).getDataString());

        // checkActivities(true) makes starting an intent that no activity resolves throw. The rate
        // item's market intent then fails, and the failure toast is shown.
        shadowOf(home.getApplication()).checkActivities(true);
        select(home, R.string.rate_title);
        assertEquals("Couldn't launch the market, please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
