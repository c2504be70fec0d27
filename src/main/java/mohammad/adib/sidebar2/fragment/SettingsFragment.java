/*
 * Builds the settings screen from the preferences XML, turns preference changes into EventBus
 * events or screen actions, and handles the in-app purchase of pro. onCreatePreferences creates
 * the billing client and connects, and once setup reports OK, queryPurchases checks owned items.
 * Each purchased item sets the pro flag and is acknowledged if needed, and the pro preference is
 * then hidden. Tapping the pro preference runs showPurchase, which looks up the "pro" item and
 * launches the purchase flow. Its results come back through onPurchasesUpdated, which feeds the
 * same handlePurchase path.
 */
package mohammad.adib.sidebar2.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import mohammad.adib.sidebar2.R;
import mohammad.adib.sidebar2.activity.MainActivity;
import mohammad.adib.sidebar2.event.ActiveEdgeEvent;
import mohammad.adib.sidebar2.event.ShowTutorialEvent;
import mohammad.adib.sidebar2.event.TriggerSizeEvent;
import mohammad.adib.sidebar2.utils.SidebarApp;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment responsible for displaying the settings
 *
 */
public class SettingsFragment extends PreferenceFragmentCompat implements PurchasesUpdatedListener {

    /**
     * Set only in onCreatePreferences, which must run before any billing call here; this fragment
     * is its listener, so purchase-flow results reach onPurchasesUpdated.
     */
    private BillingClient billingClient;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // Setup the billing client
        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection completes asynchronously; owned purchases are queried only after setup
        // reports OK, so a failed setup leaves the pro flag and the pro preference as they were.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    SidebarApp.log("onBillingSetupFinished " + billingResult.getResponseCode());
                    queryPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view may be absent, hence the null check; when it exists, all four paddings are
        // set to zero.
        View list = getView().findViewById(android.R.id.list);
        if (list != null) list.setPadding(0, 0, 0, 0);

        // Trigger event when active edge is changed
        findPreference(SidebarApp.KEY_SIDE).setOnPreferenceChangeListener((preference, o) -> {
            // Change listeners run before the new value is stored; returning true is what lets the
            // preference persist it.
            EventBus.getDefault().post(new ActiveEdgeEvent());
            return true;
        });

        // One listener shared by the sensitivity and height preferences at the end of this method,
        // so a change to either posts the same TriggerSizeEvent.
        Preference.OnPreferenceChangeListener triggerListener = (preference, o) -> {
            EventBus.getDefault().post(new TriggerSizeEvent());
            return true;
        };

        findPreference(SidebarApp.KEY_THEME).setOnPreferenceChangeListener((preference, o) -> {
            // Restart the activity so the theme change is applied
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
            // Zero for both animations removes the transition, so finishing and relaunching looks
            // like an in-place refresh.
            getActivity().overridePendingTransition(0, 0);
            return true;
        });

        findPreference(SidebarApp.KEY_TUTORIAL).setOnPreferenceClickListener(preference -> {
            // The event's constructor itself resets both tutorial-seen flags; posting it then
            // notifies any subscribers.
            EventBus.getDefault().post(new ShowTutorialEvent());
            return true;
        });

        findPreference(SidebarApp.KEY_DEVELOPER).setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://developer.example")));
            return true;
        });

        findPreference(SidebarApp.KEY_PRO).setOnPreferenceClickListener(preference -> {
            showPurchase();
            return true;
        });

        // Make sure trigger is also updated when relevant settings are changed
        findPreference(SidebarApp.KEY_SENSITIVITY).setOnPreferenceChangeListener(triggerListener);
        findPreference(SidebarApp.KEY_HEIGHT).setOnPreferenceChangeListener(triggerListener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        SidebarApp.log("Purchases: " + purchases);
        // Only an OK result with a non-null list is processed, so a cancelled or failed flow
        // leaves the pro state unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Grants pro for a completed purchase and acknowledges it if needed
     * @param purchase The purchase
     * @return Whether the purchase is completed
     */
    private boolean handlePurchase(Purchase purchase) {
        // Pending purchases, allowed by enablePendingPurchases, are in a state other than
        // PURCHASED, so they are skipped and reported as not completed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return false;
        SidebarApp.getInstance().setPro();
        // The pro flag is already set at this point; acknowledgement runs asynchronously and its
        // result is only logged.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, result ->
                    SidebarApp.log("Acknowledge result: " + result.getResponseCode()));
        }
        return true;
    }

    /**
     * Asks the billing service for the single in-app item "pro" and launches the purchase flow for
     * the first details entry returned; the outcome arrives later in onPurchasesUpdated.
     */
    public void showPurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add("pro");
        SkuDetailsParams.Builder skuBuilder = SkuDetailsParams.newBuilder();
        skuBuilder
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuBuilder.build(), (billingResult, skuDetailsList) -> {
            SidebarApp.log("Billing result: " + billingResult.getResponseCode());
            // A null or empty details list, as when the query returns nothing, shows an error
            // toast instead of a purchase flow.
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                // Just show the first one and hope there's only one
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                billingClient.launchBillingFlow(getActivity(), flowParams);
            } else {
                Toast.makeText(getActivity(), "Error loading purchase, please contact the " +
                        "developer", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Synchronous check of already-owned in-app items, run from the setup callback; it hides the
     * pro preference only when at least one purchase is in the PURCHASED state.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result.getPurchasesList();
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null
                && !purchases.isEmpty()) {
            boolean purchased = false;
            for (Purchase purchase : purchases) {
                // Every purchase is handled rather than stopping at the first success, so each
                // unacknowledged one is acknowledged.
                if (handlePurchase(purchase)) purchased = true;
            }
            if (purchased) {
                SidebarApp.log("Verified purchase");
                findPreference(SidebarApp.KEY_PRO).setVisible(false);
            }
        }
    }
}
