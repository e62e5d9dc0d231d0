/*
 * Adds Google Mobile Ads banners and interstitials to screens. It does nothing unless zu.s returns
 * true for the context and zah supplies a non-empty ad unit id. Banners are built in code and
 * pinned to the top or bottom of a RelativeLayout, and the bottom one reports load, failure and
 * open events to an OnAdsListener. The interstitial is kept in a static field and shown as soon as
 * it finishes loading, so callers only need loadInterstitial.
 */
package com.zalvabex.ioslockscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zer.android.newsdk.zah;
import com.zer.android.newsdk.zu;

public class Ads {
    /**
     * Holds only the latest interstitial; each loadInterstitial call replaces it, and
     * showInterstitial reads it.
     */
    static InterstitialAd interstitialAd;

    /**
     * Receives the bottom banner's events; onError is called on a failed load, and the error code
     * is not passed on.
     */
    public interface  OnAdsListener
    {
        public void onError();
        public void onAdLoaded();
        public void onAdOpened();

    }

    public static void loadBottomBanner(Activity activity, final RelativeLayout layout, final OnAdsListener onAdsListener) {

        try {
            // Both checks must pass or no view is added; the unit id is fetched twice, once to
            // test it and once to set it.
            if (zu.s(activity)) {
                if (!TextUtils.isEmpty(zah.getBannerAds(activity))) {
                    final AdView adView = new AdView(activity);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(zah.getBannerAds(activity));
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .build();
                    // Each override calls the caller's listener first, then the base AdListener.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            onAdsListener.onError();
                            super.onAdFailedToLoad(i);
                        }

                        @Override
                        public void onAdLoaded() {
                            onAdsListener.onAdLoaded();
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdOpened() {
                            onAdsListener.onAdOpened();
                            super.onAdOpened();
                        }
                    });
                    adView.loadAd(adRequest);
                    // The banner is full width and only as tall as the ad; the rule value 1 means
                    // true and pins it to the layout's bottom edge.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    layout.addView(adView, lp);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Works like the bottom banner but aligns to the top, with no event listener and no try block,
     * so an exception reaches the caller.
     */
    public static void loadTopBanner(Activity activity, RelativeLayout layout) {
        if (zu.s(activity)) {
            if (!TextUtils.isEmpty(zah.getBannerAds(activity))) {
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(zah.getBannerAds(activity));
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();
                adView.loadAd(adRequest);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                layout.addView(adView, lp);
            }
        }
    }


    public static void loadInterstitial(Context context) {
        try {
            if (zu.s(context)) {
                if (!TextUtils.isEmpty(zah.getInterAdsId(context))) {
                     interstitialAd = new InterstitialAd(context);
                    interstitialAd.setAdUnitId(zah.getInterAdsId(context));
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    interstitialAd.loadAd(adRequest);
                    // When loading succeeds the ad is shown at once instead of being held for a
                    // later moment.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void showInterstitial() {
        // show() is called only once isLoaded reports true, so an ad that is not ready is never
        // shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
