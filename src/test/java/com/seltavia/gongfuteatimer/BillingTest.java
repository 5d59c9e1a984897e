/*
 * Robolectric tests of the VIP purchase: restoring VIP at launch from purchases already owned,
 * turning VIP users away from the purchases screen, buying with and without payment, and leaving
 * the purchases screen. Store state is set through TestStore before each action. The outcome is
 * read from the vipStatus flag in default shared preferences and from the purchase's acknowledged
 * state. openPurchases reaches PurchasesActivity the way a user does, through the timer's coin
 * icon.
 */
package com.seltavia.gongfuteatimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The same default preferences the activities write, so vipStatus can be checked after each
     * flow.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // The store's owned purchases and paid flag are static. Without this reset, a purchase
        // owned in one test would make later tests' launches VIP.
        TestStore.reset();
    }

    /** Opens the purchases screen from the timer's coin icon, as a user who is not VIP. */
    private static PurchasesActivity openPurchases() {
        TimerActivity timer = TimerActivityTest.openTimer().get();
        timer.findViewById(R.id.addTeaCoin).performClick();
        // A non-VIP tap on the coin finishes the timer as it opens purchases. vipHasNothingToBuy
        // checks the opposite case.
        assertTrue(timer.isFinishing());
        Intent intent = shadowOf(timer).getNextStartedActivity();
        assertEquals(PurchasesActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the exact intent the timer started, so whatever that intent carries reaches
        // the activity.
        return Robolectric.buildActivity(PurchasesActivity.class, intent).setup().get();
    }

    @Test
    public void exploreRestoresVipFromOwnedPurchases() {
        MainActivityTest.launch();
        // The default is true, so this passes only if the launch actually stored false for a user
        // who owns nothing.
        assertFalse(prefs.getBoolean("vipStatus", true));

        // Owns unlimitedtc, paid but not acknowledged. The second launch must turn that into VIP
        // and acknowledge it.
        Purchase purchase = TestStore.own("unlimitedtc");
        MainActivityTest.launch();
        assertTrue(prefs.getBoolean("vipStatus", false));
        assertTrue(purchase.isAcknowledged());
    }

    @Test
    public void vipHasNothingToBuy() {
        TestStore.own("unlimitedtc");
        TimerActivity timer = TimerActivityTest.openTimer().get();
        timer.findViewById(R.id.addTeaCoin).performClick();
        assertEquals("There is no other in-app purchase available for VIP!", ShadowToast.getTextOfLatestToast());
        // For a VIP user the tap only shows the toast, and the timer stays open.
        assertFalse(timer.isFinishing());
    }

    @Test
    public void purchasesScreenShowsThePriceAndBuyingWithoutPaymentLeavesUserUnpaid() {
        PurchasesActivity purchases = openPurchases();
        assertEquals("$2.99", ((TextView) purchases.findViewById(R.id.tc50price)).getText().toString());
        // pay was not called, so the billing flow ends without a payment and vipStatus must stay
        // false.
        purchases.findViewById(R.id.tc50btn).performClick();
        assertFalse(prefs.getBoolean("vipStatus", false));
    }

    @Test
    public void paidPurchaseSetsVipAndIsAcknowledged() {
        PurchasesActivity purchases = openPurchases();
        // Called before the click, so the flow that the click starts ends in a payment.
        TestStore.pay();
        purchases.findViewById(R.id.tc50btn).performClick();
        assertTrue(prefs.getBoolean("vipStatus", false));
        // The flow records a purchase of the VIP item, and the screen acknowledges it.
        assertEquals("unlimitedtc", TestStore.lastPurchase().getSku());
        assertTrue(TestStore.lastPurchase().isAcknowledged());
    }

    @Test
    public void backIconAndBackKeyReturnToTheTimer() {
        PurchasesActivity purchases = openPurchases();
        purchases.findViewById(R.id.activityBackBtn).performClick();
        // The back icon starts the timer and finishes this screen.
        assertEquals(TimerActivity.class.getName(), shadowOf(purchases).getNextStartedActivity().getComponent().getClassName());
        assertTrue(purchases.isFinishing());

        // A fresh purchases screen is opened for the back-key case, because the first one is
        // already finishing.
        purchases = openPurchases();
        purchases.onBackPressed();
        assertEquals(TimerActivity.class.getName(), shadowOf(purchases).getNextStartedActivity().getComponent().getClassName());
    }
}
