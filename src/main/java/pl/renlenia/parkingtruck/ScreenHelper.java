/*
 * Handles AdMob ads for a screen. The constructor loads a banner from the layout's admobAd view
 * and creates and loads an interstitial, each only if its flag asks for it. The listener marks the
 * interstitial as loaded once it arrives. After that, pause() shows it, resume() requests another
 * while the screen is active, and destroy() ends the banner.
 */
package pl.renlenia.parkingtruck;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class ScreenHelper {
	private AdView admobAd;
	private RelativeLayout lay;
	private InterstitialAd interstitial;
	private boolean isInterstitialLoad = false;
	private boolean isActive = true;
	
	public ScreenHelper(RelativeLayout lay, Activity dominantView, boolean isBanner, boolean isInterstitial) {
		if (isBanner) {
			// lay is kept only when a banner is wanted, and the banner view is looked up inside it
			// by the id admobAd.
			this.lay = lay;
			admobAd = (AdView)(this.lay.findViewById(R.id.admobAd));
			admobAd.loadAd(new AdRequest());
		}
		if (isInterstitial) {
			// The interstitial is bound to dominantView, the activity it is shown over.
			interstitial = new InterstitialAd(dominantView, "YOUR_INTERSTITIAL_AD_UNIT_ID");
			interstitial.loadAd(new AdRequest());
			interstitial.setAdListener(new AdListener() {
				public void onReceiveAd(Ad ad) {
					// Only the interstitial's own load sets the flag, and pause() shows it only
					// after that flag is set.
					if (ad == interstitial) {
						isInterstitialLoad = true;
					}
				}
				public void onPresentScreen(Ad ad) {}
				public void onLeaveApplication(Ad ad) {}
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {}
				public void onDismissScreen(Ad ad) {}
			});
		}
	}
	
	/**
	 * Does nothing when no interstitial was requested or it has not loaded yet.
	 */
	public void pause() {
		if (isInterstitialLoad && interstitial != null) {			
			interstitial.show();			
		}
	}
	
	/**
	 * Records whether the screen is still active; resume() asks for no interstitial once it is not.
	 */
	public void setActive(boolean active) {
		isActive = active;
	}
	
	/**
	 * Asks for a new interstitial while the screen is active, when one was asked for at creation.
	 */
	public void resume() {
		if (isActive && interstitial != null) {
			interstitial.loadAd(new AdRequest());
		}
	}
	
	/**
	 * Only the banner is destroyed. It is null when isBanner was false.
	 */
	public void destroy() {
		if (admobAd != null) {
			admobAd.destroy();
		}
	}

}
