/*
 * Drives the store screen under Robolectric and checks what it lists and does: the product cards
 * and their prices, a purchase that the billing stub leaves unpaid, a restore with no network, a
 * restore that finds an owned pack, and the two legal links. Before each test the static
 * singletons of the gatekeeper and billing service are cleared by reflection and the billing stub
 * is set unpaid, so every activity starts with no ownership left from earlier tests. Cards are
 * found by walking the view tree for the card id and are matched by their title text.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PaidBilling;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LegalLinks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AAStoreActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each of the two classes holds a static field named instance; nulling it drops whatever
        // an earlier test left there before the next activity is built.
        for (Class<?> type : new Class<?>[]{GateKeepClass.class, InAppBillingService.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Unpaid by default; the restore test turns payment on for itself.
        PaidBilling.setPaid(false);
    }

    @After
    public void tearDown() {
        // Reset again afterwards, so a test that set paid to true leaves it off for whatever runs
        // next.
        PaidBilling.setPaid(false);
    }

    /**
     * Returns every product card under root, in depth-first order of the view tree.
     */
    private static List<View> rows(View root) {
        List<View> rows = new ArrayList<>();
        collect(root, rows);
        return rows;
    }

    private static void collect(View view, List<View> rows) {
        // A matching card is taken whole and not searched further; any other ViewGroup is searched
        // child by child, and plain views are skipped.
        if (view.getId() == R.id.subitem_cardview) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /**
     * Returns the first card whose title text equals title exactly, or fails the test with an
     * AssertionError naming the title.
     */
    private static View row(AAStoreActivity activity, String title) {
        for (View row : rows(activity.findViewById(R.id.store_category_list))) {
            if (title.equals(((TextView) row.findViewById(R.id.product_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * After a purchase or restore the same view shows the owned text instead of a price, which the
     * restore test checks.
     */
    private static String price(View row) {
        return ((TextView) row.findViewById(R.id.product_price)).getText().toString();
    }

    @Test
    public void listsTheCatalogueAndAnUnpaidPurchaseChangesNothing() {
        // setup() runs create, start and resume; idling the main looper then runs the work the
        // activity posted before the cards are counted.
        AAStoreActivity activity = Robolectric.buildActivity(AAStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The full catalogue shows 20 cards, and the progress bar is hidden once they show.
        assertEquals(20, rows(activity.findViewById(R.id.store_category_list)).size());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        View haunted = row(activity, "Haunted");
        assertEquals("$0.99", price(haunted));

        // With the billing stub unpaid, the purchase comes back not completed: a toast says so,
        // the price stays and nothing is marked owned.
        haunted.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("$0.99", price(row(activity, "Haunted")));
        assertFalse(GateKeepClass.getInstance(activity).isThemeOwned(402));
    }

    @Test
    public void restoreOfflineShowsTheMessageAndStartsNothing() {
        AAStoreActivity activity = Robolectric.buildActivity(AAStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the device look offline to the activity.
        shadowOf(manager).setActiveNetworkInfo(null);

        // No looper idle follows: the dialog must be showing straight after the click, with the
        // progress bar still hidden.
        activity.findViewById(R.id.restore_button_store).performClick();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.no_internet_connection_des), message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void restoreFindsWhatTheAccountOwns() {
        AAStoreActivity activity = Robolectric.buildActivity(AAStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Paid, with one in-app purchase recorded under the store's SKU prefix plus theme_pack; a
        // restore must mark one card owned and leave another at its price.
        PaidBilling.setPaid(true);
        PaidBilling.addPurchase("inapp", StoreConstants.SKU_PREFIX + "theme_pack");

        activity.findViewById(R.id.restore_button_store).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.restore_purchase_success), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.store_owned), price(row(activity, "Haunted")));
        assertEquals("$0.99", price(row(activity, "Blockbuster")));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        AAStoreActivity activity = Robolectric.buildActivity(AAStoreActivity.class).setup().get();
        TextView terms = activity.findViewById(R.id.terms_and_condition);
        // The terms text carries exactly two clickable spans, terms first and privacy second.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // Each span starts CommunityActivity with its page address in the key_url extra.
        links[0].onClick(terms);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LegalLinks.getTermsUrl(), opened.getStringExtra("key_url"));
        links[1].onClick(terms);
        assertEquals(LegalLinks.getPrivacyPolicyUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("key_url"));
    }
}
