/*
 * Prices already held in ContentData are shown at once, and the billing processor is then started;
 * when it reports ready, loadPrices fetches the store listings, writes their price texts and the
 * quarterly saving back into ContentData and redraws. Taps start a subscription or a one-time
 * purchase, whose result comes back through onActivityResult to the billing processor. A
 * successful purchase marks the user premium and closes the screen with RESULT_OK, while Close
 * returns RESULT_CANCELED.
 */
package com.prinebex.bgstudio;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.prinebex.bgstudio.Data.ContentData;

import es.dmoral.toasty.Toasty;

/**
 * The purchase screen: weekly and quarterly subscriptions and the lifetime purchase, with the
 * store's prices once billing is ready ("___" until then).
 */
public class IAPActivity extends BaseProgramActivity implements BillingProcessor.IBillingHandler, View.OnClickListener {

    BillingProcessor bp;
    View btnClose, btnWeekly, btnQuarterly, btnLifetime;
    TextView tvPriceWeekly, tvPriceQuarterly, tvPriceQuarterlyOld, tvPriceSave, tvPriceLifetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);

        btnClose = findViewById(R.id.btnClose);
        btnWeekly = findViewById(R.id.btnWeekly);
        btnQuarterly = findViewById(R.id.btnQuarterly);
        btnLifetime = findViewById(R.id.btnLifetime);
        tvPriceWeekly = (TextView) findViewById(R.id.tvPriceWeekly);
        tvPriceQuarterly = (TextView) findViewById(R.id.tvPriceQuarterly);
        tvPriceQuarterlyOld = (TextView) findViewById(R.id.tvPriceQuarterlyOld);
        tvPriceSave = (TextView) findViewById(R.id.tvPriceSave);
        tvPriceLifetime = (TextView) findViewById(R.id.tvPriceLifetime);
        // Adds the strike-through flag to the existing paint flags, so the old quarterly price is
        // drawn crossed out.
        tvPriceQuarterlyOld.setPaintFlags(tvPriceQuarterlyOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        btnClose.setOnClickListener(this);
        btnWeekly.setOnClickListener(this);
        btnQuarterly.setOnClickListener(this);
        btnLifetime.setOnClickListener(this);
        // Fills the labels from ContentData before billing starts; onBillingInitialized later
        // calls loadPrices, which overwrites them with store prices.
        showPrices();

        String merchantKey = ContentData.getGoogleMerchantKeys();
        bp = new BillingProcessor(this, merchantKey, this);
        bp.initialize();
    }

    @Override
    public void onClick(View v) {
        if (v == btnClose) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == btnWeekly) {
            bp.subscribe(this, ContentData.iap_weekly_id);
        } else if (v == btnQuarterly) {
            bp.subscribe(this, ContentData.iap_quarterly_id);
        } else if (v == btnLifetime) {
            bp.purchase(this, ContentData.iap_lifetime_id);
        }
    }

    /**
     * Reads the offers' prices from the store; an offer the store does not list keeps its price.
     */
    void loadPrices() {
        // Clearing first keeps the lists from gaining duplicates if billing initializes again.
        ContentData.prices.clear();
        ContentData.prices_id.clear();
        SkuDetails weekly = addPrice(bp.getSubscriptionListingDetails(ContentData.iap_weekly_id));
        SkuDetails quarterly = addPrice(bp.getSubscriptionListingDetails(ContentData.iap_quarterly_id));
        SkuDetails quarterlyOld = addPrice(bp.getSubscriptionListingDetails(ContentData.iap_quarterly_id_old));
        SkuDetails lifetime = addPrice(bp.getPurchaseListingDetails(ContentData.iap_lifetime_id));

        if (weekly != null) ContentData.price_weekly = weekly.priceText;
        if (quarterly != null) ContentData.price_quaterly = quarterly.priceText;
        if (quarterlyOld != null) ContentData.price_quaterly_old = quarterlyOld.priceText;
        if (lifetime != null) ContentData.price_lifetime = lifetime.priceText;
        // The guard on the old price avoids division by zero, and 100.0 forces floating-point
        // division. Example: quarterly 15 and old 20 give 100 - 75 = 25, stored as "25%".
        if (quarterly != null && quarterlyOld != null && quarterlyOld.priceLong > 0) {
            ContentData.price_save = Math.round(100 - 100.0 * quarterly.priceLong / quarterlyOld.priceLong) + "%";
        }
        showPrices();
    }

    /**
     * Records the id and price text only for products the store returns, so prices_id and prices
     * stay index-aligned. It returns the details unchanged, which lets the caller null-check them.
     */
    SkuDetails addPrice(SkuDetails details) {
        if (details != null) {
            ContentData.prices_id.add(details.productId);
            ContentData.prices.add(details.priceText);
        }
        return details;
    }

    void showPrices() {
        tvPriceWeekly.setText(ContentData.price_weekly);
        tvPriceQuarterly.setText(ContentData.price_quaterly);
        tvPriceQuarterlyOld.setText(ContentData.price_quaterly_old);
        // price_save holds only the percentage text, so the "Save " prefix is added here.
        tvPriceSave.setText("Save " + ContentData.price_save);
        tvPriceLifetime.setText(ContentData.price_lifetime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor returns true when it consumed the result; any other result goes to
        // the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Any purchased product sets premium, whatever its productId.
        ContentData.is_premium = true;
        Toasty.success(this, R.string.iap_done, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // The error code is not used; the screen stays open so the user can try again.
        Toasty.error(this, R.string.iap_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        loadPrices();
    }

    @Override
    public void onDestroy() {
        // bp is null if onCreate did not reach its creation, so release is called only when it
        // exists.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}
