/*
 * Drives StorePopupFragment inside a Robolectric activity against a local AppServer. It checks the
 * plan rows the popup builds, how an owned subscription is shown, and the purchase flow through to
 * the completion dialog. Before each test, the static instance fields of four singletons are
 * cleared by reflection and PaidBilling is reset, so store, billing, country and messaging state
 * cannot leak between tests. ServerBase is pointed at the server's base URL. Each test must call
 * openPopup first, because that call sets the activity and popup fields the later checks use.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PaidBilling;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging.InAppMessenger;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.CountryLookup;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorePopupFragmentTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Each class must declare a static field named instance; otherwise getDeclaredField throws
        // and setup fails. Passing null as the target is how reflection sets a static field.
        for (Class<?> type : new Class<?>[]{GateKeepClass.class, InAppBillingService.class, CountryLookup.class, InAppMessenger.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Tests that need a paid billing result set this flag to true before openPopup.
        PaidBilling.setPaid(false);
        server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Undoes every global change made in setUp, so later tests start from the same defaults.
        PaidBilling.setPaid(false);
        ServerBase.set(null);
        server.stop();
    }

    /**
     * Both fields are null until openPopup assigns them.
     */
    private AppCompatActivity activity;
    private StorePopupFragment popup;

    /** Opens the popup and waits until the country lookup has started the store and it answered. */
    private View openPopup() throws InterruptedException {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        popup = new StorePopupFragment();
        // commitNow attaches the fragment synchronously, so getView is usable on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, popup).commitNow();
        View progress = popup.getView().findViewById(R.id.progress_bar);
        // Polls up to 100 times with 50 ms between tries, about 5 s in all. The sleep gives
        // background network work time to finish, and idling the main looper runs the posted tasks
        // that hide the progress bar.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        return popup.getView();
    }

    /**
     * Finds a plan row by its title text among the children of the expanded view. A missing title
     * fails with an AssertionError naming it, rather than a NullPointerException later on.
     */
    private static View plan(View root, String title) {
        LinearLayout plans = root.findViewById(R.id.expanded_view);
        for (int i = 0; i < plans.getChildCount(); i++) {
            View row = plans.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.product_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no plan " + title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheProPlansAndTheTrialCard() throws Exception {
        View root = openPopup();

        // Exactly two plan rows, and the lookups by title below rely on their titles.
        assertEquals(2, ((LinearLayout) root.findViewById(R.id.expanded_view)).getChildCount());
        assertEquals("$17.99", text(plan(root, "6 months"), R.id.product_price));
        View year = plan(root, "1 year");
        assertEquals("$29.99", text(year, R.id.product_price));
        assertEquals("$59.99", text(year, R.id.store_item_price_strike)); // regular price struck through
        // An enabled card can still be clicked to buy that plan.
        assertTrue(year.findViewById(R.id.subitem_cardview).isEnabled());
        assertEquals(root.getContext().getString(R.string.start_free_trial_button_text), text(root, R.id.start_trial_text));
        // the server stand-in places this machine in India, which gets the monthly trial
        assertEquals(root.getContext().getString(R.string.buy_vizmato_pro_button_monthly, "$4.99"), text(root, R.id.priceText));
    }

    @Test
    public void aPlanShowsOwnedOnlyWhenTheBillingServiceHasItPaid() throws Exception {
        // Both the paid flag and the owned yearly SKU are set before the popup opens, so the store
        // state it loads already includes the purchase.
        PaidBilling.setPaid(true);
        PaidBilling.addPurchase("subs", StoreConstants.SKU_12_MONTHS);
        View root = openPopup();

        View year = plan(root, "1 year");
        assertEquals(root.getContext().getString(R.string.subscribed_text), text(year, R.id.product_price));
        // The owned card is disabled so it cannot be bought again. The six-month row below keeps
        // its price, which shows ownership is tracked per SKU.
        assertFalse(year.findViewById(R.id.subitem_cardview).isEnabled());
        assertEquals(View.VISIBLE, year.findViewById(R.id.tick_image).getVisibility());
        assertEquals("$17.99", text(plan(root, "6 months"), R.id.product_price));
    }

    @Test
    public void aPaidPurchaseEndsWithTheCompleteDialogThatClosesThePopup() throws Exception {
        PaidBilling.setPaid(true);
        View root = openPopup();
        // A one-element array lets the anonymous listener record the call, because the local
        // variable it captures must stay final.
        final boolean[] dismissed = {false};
        popup.setDismissListener(new StorePopupFragment.DismissListener() {
            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        });

        // Clicking the card starts checkout through an IntentSender, which the shadow activity
        // records instead of running.
        plan(root, "6 months").findViewById(R.id.subitem_cardview).performClick();
        ShadowActivity.IntentSenderRequest checkout = shadowOf(activity).getLastIntentSenderRequest();
        // Sending the request starts the checkout activity, and its started intent is taken as the
        // result data passed back below.
        checkout.send();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The request code from the recorded request must match the one the store used, or the
        // result is not handled and this returns false.
        assertTrue(GateKeepClass.getInstance(activity).handleActivityResult(checkout.requestCode, Activity.RESULT_OK, answer));
        // Idling runs the UI work posted after the result, which includes showing the completion
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the one that closes both the dialog and the popup.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
        assertFalse(popup.isAdded());
        assertTrue(GateKeepClass.getInstance(activity).isSubscribedToVizmato());
    }
}
