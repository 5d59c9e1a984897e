package com.android.billingclient.api;

/**
 * Test-only access to the billing stand-in: a user who paid, and the purchases they own.
 */
public class TestStore {

    /** The user owns sku, paid but not yet acknowledged. */
    public static Purchase own(String sku) {
        Purchase purchase = new Purchase(sku, "token-" + sku, Purchase.PurchaseState.PURCHASED);
        BillingClient.ownedPurchases.add(purchase);
        return purchase;
    }

    /** Billing flows end in a payment. */
    public static void pay() {
        BillingClient.paid = true;
    }

    public static Purchase lastPurchase() {
        return BillingClient.ownedPurchases.get(BillingClient.ownedPurchases.size() - 1);
    }

    /** Back to the unpaid store: nothing owned. */
    public static void reset() {
        BillingClient.paid = false;
        BillingClient.ownedPurchases.clear();
    }
}
