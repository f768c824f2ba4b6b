// Stand-in for the Google Mobile Ads SDK: no ad network here, so no reward is ever given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
