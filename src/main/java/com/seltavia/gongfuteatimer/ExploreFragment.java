/*
 * Builds the Explore screen, which shows a fixed tea catalogue in a RecyclerView through
 * TeaAdapter, grouped by the "bigName" sort key. It also sets up a button that returns the list to
 * that grouping and a floating button that opens TimerActivity. Alongside this it connects a Play
 * Billing client and, once setup reports OK, reads the owned in-app purchases. Whether the
 * "unlimitedtc" product is owned is stored as the boolean "vipStatus" in default shared
 * preferences. handlePurchase marks a newly bought "unlimitedtc" item as owned and acknowledges
 * it. teaList is one list object shared by createTea, the category pass and the adapter, so
 * createTea has to run before the adapter is built.
 */
package com.seltavia.gongfuteatimer;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends Fragment {
    private Context mContext;
    /**
     * The same list instance is handed to TeaAdapter, so createTea's clear-and-refill shows up in
     * the adapter only after a notifyDataSetChanged.
     */
    private List<Tea> teaList = new ArrayList<Tea>();
    /**
     * Holds each distinct category name once, in the order it first appears in teaList.
     */
    private List<String> teaListSortByBigName =new ArrayList<String>();
    private TeaAdapter teaAdapter;

    private Button mainMenuButton;
    private BillingClient billingClient;

    private RecyclerView teaRecyclerView;
    private FloatingActionButton timerFAB;

    private static final String TAG = "ExploreFragment";

    /**
     * Each newInstance call overwrites this static field, so it only ever refers to the most
     * recently created fragment.
     */
    private static ExploreFragment fragment;

    public static ExploreFragment newInstance(){
        fragment = new ExploreFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setActionBarTitle("Explore");
        // Checks the first drawer item and reads MainActivity's static navigationView, so the
        // activity must have set that field before this fragment's view is created.
        MainActivity.navigationView.getMenu().getItem(0).setChecked(true);

        mainMenuButton = view.findViewById(R.id.mainMenuButton);
        // Stored because setVipStatus runs later from billing callbacks and needs a Context for
        // the preferences.
        mContext = getContext();

        // createTea clears teaList first, so recreating the view does not duplicate entries.
        createTea();
        // With the catalogue in createTea this loop yields White, Green, Yellow, Oolong, Black,
        // PuErh, because the teas are added grouped by category and only the first occurrence of
        // each name is kept.
        for (Tea tea : teaList){
            if(!teaListSortByBigName.contains(tea.getBigname())){
                teaListSortByBigName.add(tea.getBigname());
            }
        }

        billingClient = BillingClient.newBuilder(mContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            }
        }).enablePendingPurchases().build();

        // Restore the VIP status from the purchases the user already owns
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // queryPurchases answers synchronously on this callback's thread, so the loop
                    // below runs before setup returns.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    Log.i(TAG, String.valueOf(purchasesResult.getPurchasesList().size()));
                    for (Purchase purchase : purchasesResult.getPurchasesList() ){
                        Log.i(TAG, purchase.getSku() + " " + purchase.isAcknowledged());
                        Log.i(TAG, purchase.getSku() + " " + purchase.getPurchaseState());
                        // Unacknowledged purchases go through handlePurchase, which sets VIP only
                        // for a PURCHASED "unlimitedtc" item. Already acknowledged purchases set
                        // VIP here only when their SKU matches "unlimitedtc".
                        if(!purchase.isAcknowledged()){
                            handlePurchase(purchase);
                        } else if(purchase.getSku().equals("unlimitedtc")){
                            Log.i(TAG, "isVIP");
                            setVipStatus(true);
                        }
                    }
                    // False is written only when nothing is owned. If the list holds other
                    // products but not "unlimitedtc", the previously stored value stays as it was.
                    if(purchasesResult.getPurchasesList().size() == 0) {
                        setVipStatus(false);
                        Log.i(TAG, "Not VIP");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing disconnected");
            }
        });

        teaRecyclerView = view.findViewById(R.id.teaRecyclerView);
        timerFAB = view.findViewById(R.id.timerFAB);
        // The adapter is given the shared teaList, the initial "bigName" sort key and the button
        // it may relabel.
        teaAdapter = new TeaAdapter(getContext(), teaList, "bigName", mainMenuButton);

        // Reverse layout and stack-from-end are both set to false, so items are listed top to
        // bottom starting at the first one.
        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(getContext());
        MyLayoutManager.setReverseLayout(false);
        MyLayoutManager.setStackFromEnd(false);

        teaRecyclerView.setLayoutManager(MyLayoutManager);
        teaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        teaRecyclerView.setAdapter(teaAdapter);

        // Puts the list back in the category grouping by relabelling the button, resetting the
        // sort key and forcing a full rebind.
        mainMenuButton.setOnClickListener(clickedView -> {
            mainMenuButton.setText("Categories");
            teaAdapter.setSortBy("bigName");
            teaAdapter.notifyDataSetChanged();
        });

        timerFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent timerIntent = new Intent(getContext(), TimerActivity.class);
                // Slide animations for the transition replace the default activity transition.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), R.anim.enter_from_right, R.anim.exit_to_left);
                startActivity(timerIntent, options.toBundle());
            }
        });
    }



    /**
     * Rebuilds the catalogue in a fixed order: teas are appended category by category, and that
     * order decides the category order in teaListSortByBigName. Each Tea takes its category first,
     * then an English name, four settings and a name in Chinese characters last.
     */
    public void createTea() {
        teaList.clear();
        Tea tea = new Tea("White", "White Hair Silver Needle", "90", "195", "4", 5, "白毫银针");
        teaList.add(tea);
        tea = new Tea("White", "White Peony King", "90", "195", "4", 5, "牡丹王");
        teaList.add(tea);
        tea = new Tea("White", "White Peony", "90", "195", "4", 5, "白牡丹");
        teaList.add(tea);
        tea = new Tea("White", "Tribute Eyebrow", "90", "195", "4", 5, "贡眉");
        teaList.add(tea);
        tea = new Tea("White", "Longevity Eyebrow", "90", "195", "4", 5, "寿眉");
        teaList.add(tea);
        tea = new Tea("White", "White Tea Dragon Ball", "90", "195", "4", 5, "白茶龙珠");
        teaList.add(tea);
        tea = new Tea("White", "Beauty Tea", "90", "195", "4", 5, "美人茶");
        teaList.add(tea);
        tea = new Tea("White", "Moonlight White", "95", "203", "4", 10, "月光白");
        teaList.add(tea);
        tea = new Tea("White", "Imperial Silver Needle", "85", "185", "3", 8, "白尖");
        teaList.add(tea);
        tea = new Tea("White", "Puerh Buds", "98", "208", "5", 7, "芽孢");
        teaList.add(tea);
        tea = new Tea("Green", "Liuan Melon Seed", "80", "175", "3", 6, "六安瓜片");
        teaList.add(tea);
        tea = new Tea("Green", "Green Snail Spring", "80", "175", "3", 6, "洞庭碧螺春");
        teaList.add(tea);
        tea = new Tea("Green", "West Lake Dragon Well", "80", "175", "4", 5, "西湖龙井");
        teaList.add(tea);
        tea = new Tea("Green", "Green Bamboo Leaf", "75", "167", "4", 6, "竹叶青");
        teaList.add(tea);
        tea = new Tea("Green", "Monkey King From Taiping", "75", "167", "4", 5, "太平猴魁");
        teaList.add(tea);
        tea = new Tea("Green", "Xinyang Hair Tips", "80", "175", "3", 6, "信阳毛尖");
        teaList.add(tea);
        tea = new Tea("Green", "Anji White Tea", "85", "185", "4", 6, "安吉白茶");
        teaList.add(tea);
        tea = new Tea("Green", "Yellow Mountain Fur Peak", "85", "185", "4", 6, "黄山毛峰");
        teaList.add(tea);
        tea = new Tea("Green", "Green Snail", "85", "185", "4", 6, "绿螺");
        teaList.add(tea);
        tea = new Tea("Green", "Silver Snail", "75", "167", "4", 6, "银螺");
        teaList.add(tea);
        tea = new Tea("Green", "Gunpowder", "80", "175", "4", 5, "福建珠");
        teaList.add(tea);
        tea = new Tea("Green", "Nanjing Rain Flower", "80", "175", "4", 6, "南京雨花");
        teaList.add(tea);
        tea = new Tea("Green", "White Hairy Monkey", "75", "167", "4", 6, "白毛猴");
        teaList.add(tea);
        tea = new Tea("Green", "Yunnan Green Tea", "80", "175", "3", 6, "云南绿茶");
        teaList.add(tea);
        tea = new Tea("Yellow", "Meng Mountain Yellow Sprout", "80", "185", "4", 6, "蒙顶黄芽");
        teaList.add(tea);
        tea = new Tea("Yellow", "Mogan Yellow Bud", "80", "185", "4", 6, "莫干黄芽");
        teaList.add(tea);
        tea = new Tea("Yellow", "Jun Mountain Silver Needle", "80", "185", "4", 6, "君山银针");
        teaList.add(tea);
        tea = new Tea("Yellow", "Huo Mountain Yellow Sprout", "80", "185", "4", 6, "霍山黄芽");
        teaList.add(tea);
        tea = new Tea("Yellow", "Wild Yellow Bud", "80", "185", "4", 6, "峨眉黄芽");
        teaList.add(tea);
        // Oolong is the largest group.
        tea = new Tea("Oolong", "Iron Goddess Of Mercy Flower Aroma", "90", "195", "3", 7, "铁观音花香");
        teaList.add(tea);
        tea = new Tea("Oolong", "Iron Goddess Of Mercy Fruit Aroma", "90", "195", "3", 7, "铁观音果香");
        teaList.add(tea);
        tea = new Tea("Oolong", "Iron Goddess Of Mercy Aged", "90", "195", "5", 8, "老铁观音");
        teaList.add(tea);
        tea = new Tea("Oolong", "Hairy Crab", "90", "195", "3", 7, "毛蟹");
        teaList.add(tea);
        tea = new Tea("Oolong", "Golden Yellow Laurels", "90", "195", "5", 8, "黄金桂");
        teaList.add(tea);
        tea = new Tea("Oolong", "Big Red Robe", "90", "195", "5", 5, "大红袍");
        teaList.add(tea);
        tea = new Tea("Oolong", "Cinnamon Oolong", "90", "195", "5", 5, "肉桂");
        teaList.add(tea);
        tea = new Tea("Oolong", "Golden Water Turtle", "90", "195", "5", 5, "水金龟");
        teaList.add(tea);
        tea = new Tea("Oolong", "Exotic Orchid", "90", "195", "5", 5, "奇兰");
        teaList.add(tea);
        tea = new Tea("Oolong", "Buddha's Hand", "90", "195", "5", 8, "佛手");
        teaList.add(tea);
        tea = new Tea("Oolong", "White Cockscomb", "90", "195", "5", 5, "白鸡冠");
        teaList.add(tea);
        tea = new Tea("Oolong", "Waist Halfway To The Sky", "90", "195", "5", 5, "半天腰");
        teaList.add(tea);
        tea = new Tea("Oolong", "Iron Arhat", "90", "195", "5", 5, "铁罗汉");
        teaList.add(tea);
        tea = new Tea("Oolong", "Water Sprite", "90", "195", "5", 5, "水仙");
        teaList.add(tea);
        tea = new Tea("Oolong", "Phoenix Oolong Honey Orchid Aroma", "90", "195", "5", 5, "单丛蜜兰香");
        teaList.add(tea);
        tea = new Tea("Oolong", "Phoenix Oolong Duck Musk", "90", "195", "5", 5, "单丛鸭屎香");
        teaList.add(tea);
        tea = new Tea("Oolong", "Phoenix Oolong Almond Flower Aroma", "90", "195", "5", 5, "单丛杏仁香");
        teaList.add(tea);
        tea = new Tea("Oolong", "Phoenix Oolong Cong Song", "90", "195", "5", 5, "单丛宋种");
        teaList.add(tea);
        tea = new Tea("Oolong", "Milk Oolong", "90", "195", "3", 7, "奶香乌龙");
        teaList.add(tea);
        tea = new Tea("Oolong", "Ginseng Oolong", "90", "195", "3", 7, "人参乌龙");
        teaList.add(tea);
        tea = new Tea("Oolong", "Ali Mountain Oolong", "90", "195", "3", 5, "阿里山乌龙");
        teaList.add(tea);
        tea = new Tea("Oolong", "Ice Peak", "90", "195", "3", 5, "洞顶乌龙");
        teaList.add(tea);
        tea = new Tea("Oolong", "Old King Of Tea", "95", "205", "5", 10, "老茶王");
        teaList.add(tea);
        tea = new Tea("Oolong", "Li Mountain Oolong", "90", "195", "3", 5, "梨山乌龙");
        teaList.add(tea);
        tea = new Tea("Oolong", "Four Seasons Spring", "90", "195", "3", 5, "四季春");
        teaList.add(tea);
        tea = new Tea("Oolong", "Oriental Beauty", "90", "195", "3", 5, "东方美人");
        teaList.add(tea);
        // From here the remaining entries are the Black and PuErh groups, the last two categories.
        tea = new Tea("Black", "Thousand Tael", "90", "195", "5", 10, "千两");
        teaList.add(tea);
        tea = new Tea("Black", "Lu'an Dark Tea", "90", "195", "5", 5, "六安黑茶");
        teaList.add(tea);
        tea = new Tea("Black", "Six Forts", "90", "195", "5", 5, "六堡");
        teaList.add(tea);
        tea = new Tea("Black", "Anhua Heaven Tips", "95", "205", "5", 8, "安化天尖");
        teaList.add(tea);
        tea = new Tea("Black", "Sichuan Dark Tea", "90", "195", "5", 5, "四川边茶");
        teaList.add(tea);
        tea = new Tea("Black", "Fu Tea", "90", "195", "5", 5, "茯砖");
        teaList.add(tea);
        tea = new Tea("PuErh", "Raw Puerh", "95", "205", "3", 7, "生普洱");
        teaList.add(tea);
        tea = new Tea("PuErh", "Cooked Puerh", "99", "210", "5", 7, "熟普洱散茶");
        teaList.add(tea);
        tea = new Tea("PuErh", "Imperial Puerh", "99", "210", "5", 6, "宫廷普洱");
        teaList.add(tea);
        tea = new Tea("PuErh", "Old Tea Head", "99", "210", "5", 8, "老茶头");
        teaList.add(tea);
        tea = new Tea("PuErh", "Big Gold Bud", "99", "210", "5", 8, "大金芽");
        teaList.add(tea);
    }

    /**
     * apply() writes to disk asynchronously, so a read straight after this may still see the old
     * value.
     */
    private void setVipStatus(Boolean vip) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("vipStatus", vip).apply();
    }



    private void handlePurchase(Purchase purchase) {
        // Pending and other non-PURCHASED states are only logged; they are neither acknowledged
        // nor given VIP.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(purchase.getSku().equals("unlimitedtc")){
                setVipStatus(true);
                // Play Billing refunds purchases that are not acknowledged within three days, so
                // the purchase token is sent back here. The developer payload is copied from the
                // purchase.
                AcknowledgePurchaseParams param = AcknowledgePurchaseParams.newBuilder().
                        setPurchaseToken(purchase.getPurchaseToken()).setDeveloperPayload(purchase.getDeveloperPayload()).build();
                // The VIP flag is already set before this callback runs, and the response code is
                // only logged.
                billingClient.acknowledgePurchase(param, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.i(TAG, String.valueOf(billingResult.getResponseCode()));
                    }
                });
            }
        }
        else{
            Log.i(TAG, "Handle purchase state "+ purchase.getPurchaseState());
        }
    }

}
