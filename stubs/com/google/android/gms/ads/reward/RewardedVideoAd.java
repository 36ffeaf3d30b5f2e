package com.google.android.gms.ads.reward;

/** Stand-in for the ad service's SDK (not rebuilt): the type of a rewarded video ad. */
public interface RewardedVideoAd {
}
