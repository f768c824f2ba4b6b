/*
 * Runs the full-screen launch screen. It records the app version, stops at once if ContentData
 * reports the app disabled, then asks for storage and internet permissions. Once all are granted
 * it sets up billing, marks premium when any product or subscription is owned, prepares storage,
 * loads sessions and data and clamps the saved quality setting, then after a short delay starts
 * MainActivity and closes. A denial or a storage failure closes the screen instead. onDestroy
 * releases the BillingProcessor made on the granted path.
 */
package com.prinebex.bgstudio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.pm.PackageInfoCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.Data.DataManager;
import com.prinebex.bgstudio.utils.StorageUtils;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class SplashActivity extends BaseProgramActivity implements BillingProcessor.IBillingHandler {
    /**
     * Delay in milliseconds between the end of loading and the start of MainActivity.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Lets the anonymous permission listener reach this activity, since this inside the listener
     * means the listener itself.
     */
    public Activity mActivity;

    public static String TAG = "BgStudio";
    private InterstitialAd mInterstitialAd;
    /**
     * Stays null unless all permissions were granted, which is why onDestroy checks it.
     */
    BillingProcessor billingProcessor;
    ImageView logoView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Hides the status and navigation bars, lets the layout extend beneath them, and keeps
        // them hidden again after a swipe shows them briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.splash);
        mActivity = this;
        logoView = findViewById(R.id.ivLogo);

        ContentData contentData = new ContentData();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            contentData.versionName = pInfo.versionName;
            // getLongVersionCode carries versionCodeMajor in its upper 32 bits; the int cast keeps
            // only the lower versionCode part.
            contentData.versionCode = (int)PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version fields keep their defaults and startup goes
            // on.
            e.printStackTrace();
        }

        // finish() does not return, so onCreate returns after it.
        if (contentData.isDisabled) {
            finish();
            return;
        }

        // Any values these calls return are discarded.
        contentData.getAdIdKeys();
        contentData.getBannerKey();
        contentData.getIterKey();
        contentData.getRewardKey();


        Dexter.withActivity(this)
                .withPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.INTERNET)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(report.areAllPermissionsGranted()){
                            String google_licence = ContentData.getGoogleMerchantKeys();
                            // The cast holds because this activity implements IBillingHandler,
                            // whose callbacks below are empty.
                            billingProcessor = new BillingProcessor(mActivity, google_licence, (BillingProcessor.IBillingHandler) mActivity);
                            billingProcessor.initialize();
                            billingProcessor.loadOwnedPurchasesFromGoogle();
                            List<String> product= billingProcessor.listOwnedProducts();
                            List<String> product_sub= billingProcessor.listOwnedSubscriptions();
                            // Any owned item counts: no products and one subscription sum to 1,
                            // which marks the user premium.
                            if(product_sub.size() + product.size() > 0){
                                // product.get(0) is guarded by isEmpty because the sum can be
                                // positive while only subscriptions are owned.
                                Log.d(TAG, "product_sub.size()"+product_sub.size()+" "+product.size()+" "+(product.isEmpty() ? "" : product.get(0)));
                                ContentData.is_premium = true;
                                logoView.setImageResource(R.drawable.ic_logo_premium);
                            }
                            // On a storage failure the splash closes before sessions and data load
                            // and before the delayed start.
                            if(!StorageUtils.Init(mActivity)){
                                Toasty.error(mActivity, R.string.err_init_storage).show();
                                finish();
                                return;
                            }
                            StorageUtils.getSessions(mActivity);
                            DataManager.loadData(mActivity);
                            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // Writes 0 on every granted launch; commit saves synchronously, before
                            // the same file is read below.
                            editor.putInt("data_version", 0);
                            editor.commit();

                            SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
                            // With no saved value, ContentData.preferred_quality keeps whatever it
                            // already holds.
                            if(prefs.contains("preferred_quality")){
                                ContentData.preferred_quality = prefs.getInt("preferred_quality", 1);
                                // Quality 2 or above needs premium: a saved 2 for a non-premium
                                // user drops to 1 and is written back so later reads agree.
                                if(ContentData.preferred_quality >= 2 && !ContentData.is_premium){
                                    ContentData.preferred_quality = 1;
                                    prefs.edit().putInt("preferred_quality",1).commit();
                                }
                            }

                            // new Handler() binds to the calling thread's Looper, so creating it
                            // inside runOnUiThread makes the delayed start run on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {

                                        @Override

                                        public void run() {

                                            // This method will be executed once the timer is over

                                            // Start the main activity

                                            Intent i = new Intent(SplashActivity.this, MainActivity.class);

                                            // Calling finish after startActivity removes the
                                            // splash from the back stack, so pressing Back in
                                            // MainActivity does not return here.
                                            startActivity(i);

                                            // close this activity

                                            finish();

                                        }

                                    }, SPLASH_DISPLAY_LENGTH);
                                }
                            });
                        }else{
                            // Any missing permission ends startup here, with nothing loaded and no
                            // billing set up.
                            Toasty.error(getApplicationContext(), "Please allow BgStudio to access your gallery first!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // A warning, then the request goes on to the system's permission dialog.
                        Toasty.warning(getApplicationContext(), "Please allow BgStudio to access your camera in your phone's setting", Toast.LENGTH_SHORT).show();
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * The billing callbacks do nothing; in this activity premium is set only from the owned lists
     * read after permission is granted.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
