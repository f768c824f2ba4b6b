package com.prinebex.bgstudio;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinebex.bgstudio.Data.ContentData;

public class BaseProgramActivity extends AppCompatActivity {
    private static final String TAG = "BaseProgramActivity";
    RelativeLayout adContainer;
    public InterstitialAd mInterstitialAd;
    FirebaseRemoteConfig remoteConfig;
    protected AdView adView;

    /**
     * Requires adContainer to be assigned before the call; adUnitId is the banner ad unit id and
     * isMainScreen selects which screen flag gates the banner.
     */
    public void setUpAds(final String adUnitId, final boolean isMainScreen) {

        // The container stays hidden until a banner actually loads, so a failed or slow load never
        // leaves an empty strip on screen.
        adContainer.setVisibility(View.GONE);
        adView = new AdView(BaseProgramActivity.this);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(adView);

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("7D88A169C41123E68AF074356298263D").addTestDevice("542CF0913F2A09BC19EAD1315E13147D").addTestDevice("5C0CE7C0F87C09E87FD27AD8C58E2157").build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        // The listener is attached after loadAd, so its callbacks rely on the load finishing after
        // this line runs.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {

                if (!ContentData.is_premium) {
                    adContainer.setVisibility(View.VISIBLE);
                }else {
                    adContainer.setVisibility(View.GONE);
                }

                // This second pass decides the final visibility and overrides the one above:
                // premium always hides, otherwise the flag picked by isMainScreen (showMainAd when true,
                // showEditAd when false) decides.
                if (ContentData.is_premium) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    if (isMainScreen) {
                        if (!ContentData.showMainAd) {
                            adContainer.setVisibility(View.GONE);
                        } else {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    } else if (!ContentData.showEditAd) {
                        adContainer.setVisibility(View.GONE);
                    } else {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAdOpened() {
            }
        });


    }

    /**
     * Premium users get no interstitial, leaving mInterstitialAd unset, so callers must expect it
     * may be null.
     */
    public void setupIntertitial() {
        if (ContentData.is_premium) {
            return;
        }
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ContentData.getIterKey());
        // Reloading on close keeps one interstitial ready for the next show; a failed load is not
        // retried here.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
