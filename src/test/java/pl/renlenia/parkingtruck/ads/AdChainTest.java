/*
 * Runs the chain built from UNITY_THEN_HEYZAP against the HeyZap SDK's classes. startedChain
 * creates the chain with its banner and full-screen flags, then calls onCreate and onStart. Ads
 * are observed through ShadowDialog's latest dialog and InterstitialAd's static availability, so
 * each test first uses up any ad left over.
 */
package pl.renlenia.parkingtruck.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdChainTest {
	/**
	 * The lower priority number comes first, so UnityProvider heads the chain and HeyZapProvider
	 * follows it.
	 */
	private static final String UNITY_THEN_HEYZAP = "{\"providers\":["
			+ "{\"type\":\"heyzap\",\"priority\":2,\"isEnabled\":true},"
			+ "{\"type\":\"unity\",\"priority\":1,\"isEnabled\":true}]}";

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void useUpAnyFetchedAd() {
		// The HeyZap stand-in, like the SDK, keeps its fetched ad in static state across tests.
		InterstitialAd.setOnStatusListener(null);
		if (InterstitialAd.isAvailable()) {
			InterstitialAd.display(activity);
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	private AdProvider startedChain(boolean bannerEnabled, boolean fullScreenAdEnabled) {
		AdProvider chain = AdProviderFactory.INSTANCE.create(UNITY_THEN_HEYZAP, bannerEnabled, fullScreenAdEnabled);
		chain.onCreate(activity);
		chain.onStart();
		return chain;
	}

	private static boolean adShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog gives null when no dialog has been shown, and a dismissed dialog reads
		// as not showing.
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void chainWarmsUpAllAndShowsHeyZapsAdPastUnity() {
		AdProvider chain = startedChain(false, true);
		chain.warmUpFullScreenAd();
		assertTrue(chain.isFullScreenAdReady());
		chain.showFullScreenAd();
		assertTrue(adShowing());
		assertFalse(InterstitialAd.isAvailable());
		assertFalse(chain.onBackPressed());
	}

	@Test
	public void fullScreenRequestWithNoAdFetchesOneForLater() {
		AdProvider chain = startedChain(false, true);
		chain.showFullScreenAd();
		assertFalse(adShowing());
		assertTrue(chain.isFullScreenAdReady());
		chain.showFullScreenAd();
		assertTrue(adShowing());
		// Dismissing the ad fetches the next one.
		ShadowDialog.getLatestDialog().dismiss();
		// Runs the posted work, so the fetch that follows the dismissal has happened before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(InterstitialAd.isAvailable());
	}

	@Test
	public void bannerPassesFromUnityToHeyZapOnlyWhenEnabled() {
		FrameLayout placeholder = new FrameLayout(activity);
		startedChain(false, true).showBannerAd(placeholder);
		// The same placeholder is reused, so with banners off it stays empty, and child 0 then
		// comes from the second chain.
		assertEquals(0, placeholder.getChildCount());
		startedChain(true, false).showBannerAd(placeholder);
		assertTrue(placeholder.getChildAt(0) instanceof BannerAdView);
	}

	@Test
	public void disabledFullScreenAdsShowNothing() {
		AdProvider chain = startedChain(true, false);
		// An ad is fetched first, so nothing showing proves the disabled flag blocks it, not a
		// lack of ads.
		InterstitialAd.fetch();
		chain.showFullScreenAd();
		assertFalse(adShowing());
	}
}
