// Stand-in for the Google Mobile Ads SDK (ad service, not served here): the reward that a rewarded
// video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
