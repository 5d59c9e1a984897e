/*
 * Sells the "unlimitedtc" in-app product through the Play Billing library and records ownership as
 * a vipStatus flag in default SharedPreferences. On create it connects a BillingClient. Once setup
 * succeeds it goes over owned purchases, passing unacknowledged ones to handlePurchase and setting
 * VIP for acknowledged ones, and then fetches the product's details to show its price and feed the
 * buy button. New purchases arrive through the PurchasesUpdatedListener and also go through
 * handlePurchase. Leaving by the back arrow or the back key opens TimerActivity with a slide
 * animation and finishes this screen.
 */
package com.seltavia.gongfuteatimer;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PurchasesActivity extends AppCompatActivity {

    private static final String TAG = "BillingManager";
    private BillingClient billingClient;
    private BillingFlowParams flowParams;
    private SkuDetails tc150;
    /**
     * Filled by the asynchronous details query; null until that answer has arrived.
     */
    private SkuDetails tc50;
    private int responseCode;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchases);

        Button tc50btn = findViewById(R.id.tc50btn);
        final TextView tc50price = findViewById(R.id.tc50price);
        ImageView activityBackBtn = findViewById(R.id.activityBackBtn);

        // Kept so click listeners, where this means the listener, can still build intents and
        // animations for the activity.
        mContext = this;

        activityBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TimerActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_from_left, R.anim.exit_to_right);
                startActivity(intent, options.toBundle());
                finish();
            }
        });

        // The listener receives the outcome of each launchBillingFlow; the library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                // Only an OK result with a non-null list grants anything; cancellations and errors
                // are only logged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                    for(Purchase purchase: list){
                        handlePurchase(purchase);
                        Log.i(TAG, "Your purchase "+purchase.getSku()+" is being handled");
                    }

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.i(TAG, "User Cancelled");
                } else {
                    Log.e(TAG,"Unable to purchase error "+billingResult.getResponseCode());
                }
            }
        }).enablePendingPurchases().build();

        // startConnection is asynchronous, so every query below waits inside
        // onBillingSetupFinished until the client is ready.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    Log.i(TAG,"Billing client is ready");

                    // queryPurchases answers at once from the client's record of owned items, so a
                    // purchase made earlier sets vipStatus again on this screen.
                    Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                    for (Purchase purchase: queryPurchases){
                        Log.i(TAG,purchase.getSku()+" "+purchase.isAcknowledged());
                        // Unacknowledged purchases go through handlePurchase, which both sets VIP
                        // and acknowledges them.
                        if (!purchase.isAcknowledged()){
                            handlePurchase(purchase);
                        }else if(purchase.getSku().equals("unlimitedtc")){
                            setVipStatus(true);
                        }
                    }

                    // Only "unlimitedtc" is requested, so at most its details come back.
                    List<String> skuList = new ArrayList<>();
                    skuList.add("unlimitedtc");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener(){
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.

                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                            skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {

                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            // The "unlimitedtc" details are kept in tc50 for the
                                            // buy button, and its localized price string is shown
                                            // in tc50price.
                                            if ("unlimitedtc".equals(sku)) {
                                                tc50price.setText(price);
                                                tc50 = skuDetails;
                                            }
                                        }
                                    }
                                }});
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                Log.i(TAG,"Billing disconnected");

            }
        });

        // Opens the Play purchase sheet for the stored product details; the result comes back
        // through onPurchasesUpdated.
        tc50btn.setOnClickListener(v -> {

             flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(tc50)
                    .build();
             billingClient.launchBillingFlow(this,flowParams);
        });
    }

    private void handlePurchase(Purchase purchase){

        // Only the PURCHASED state grants VIP; any other state, such as pending, is just logged
        // here.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){

            // VIP is written before the acknowledgement is sent, and the acknowledgement's result
            // is only logged.
            if(purchase.getSku().equals("unlimitedtc")){
                setVipStatus(true);

                // The purchase token tells Play which purchase is being acknowledged.
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        Log.i(TAG,String.valueOf(billingResult.getResponseCode()));
                    }
                });
            }
        }else{
            Log.i(TAG,"Handle purchase state "+purchase.getPurchaseState());
        }

    }

    private void setVipStatus(Boolean vip){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes asynchronously, so the flag is in memory at once and saved to disk later.
        editor.putBoolean("vipStatus",vip).apply();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and TimerActivity is then started with the
        // reverse slide animation.
        super.onBackPressed();

        Intent intent = new Intent(mContext, TimerActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_from_left, R.anim.exit_to_right);
        startActivity(intent, options.toBundle());
        finish();
    }
}
