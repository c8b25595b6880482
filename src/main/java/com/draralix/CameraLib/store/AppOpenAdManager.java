/*
 * Keeps an app-open ad and shows it when the app as a whole comes back to the foreground. The
 * constructor registers this object for activity callbacks, and those callbacks keep
 * currentActivity pointing at the latest started or resumed activity. onStart is reached through
 * AppOpenAdManager_LifecycleAdapter on ON_START. When AdState allows it, onStart either shows the
 * held ad on currentActivity or calls loadAd. Both the load and show callbacks are given this
 * manager.
 */
package com.draralix.CameraLib.store;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.internal.ads.te;

import adrequest.AdRequest;
import adrequest.AdRequestBuilder;

import adsupport.AdState;
import adsupport.OpenAdLoadCallback;
import adsupport.OpenAdShowCallback;

public class AppOpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    public te appOpenAd = null;

    public final Application application;
    /**
     * Static, so every instance shares it; onStart will not show an ad while it is true.
     */
    public static boolean showingAd;

    /**
     * Static and overwritten by each constructor call, so loadAd in every instance uses the most
     * recently passed unit id.
     */
    public static String adUnitId;
    /**
     * Holds the last activity to reach started or resumed, and is the activity the ad is shown on.
     */
    public Activity currentActivity;

    public AppOpenAdManager(Application application, String adUnitId) {
        AppOpenAdManager.adUnitId = adUnitId;
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.H.E.a(this);
    }

    public final void loadAd() {
        // Returns early while an ad is held, so repeated foreground starts do not send extra
        // requests.
        if (this.appOpenAd != null) {
            return;
        }
        OpenAdLoadCallback loadCallback =
                new OpenAdLoadCallback(this);
        AdRequest request = new AdRequest(new AdRequestBuilder(3));
        te.a(application, adUnitId, request, loadCallback);
    }

    // Shows the loaded ad when the app comes to the foreground, otherwise starts loading one
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(){
        // When canShowAd is false, this method neither shows nor loads anything.
        if(AdState.canShowAd()) {
            // The else branch also runs while an ad is showing; loadAd then returns at once if
            // appOpenAd is still set.
            if (!showingAd && appOpenAd != null) {
                OpenAdShowCallback fullScreenContentCallback = new OpenAdShowCallback(1, this);
                te te = appOpenAd;
                te.b.a = fullScreenContentCallback;
                // The show time is written to AdState before the ad is displayed.
                AdState.lastAdShownTime = System.currentTimeMillis();
                appOpenAd.b(currentActivity);
            } else {
                loadAd();
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Clears the field when any activity is destroyed, even one that is not the current
        // activity.
        currentActivity = null;
    }
}
