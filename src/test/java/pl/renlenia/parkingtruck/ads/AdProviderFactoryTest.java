/*
 * Builds chains with AdProviderFactory from mediation JSON and reads back their order. chain()
 * takes the private mainProvider of the LifecycleProvider head by reflection and follows
 * nextProvider() until null. Tests cover the fallback order, sorting by priority, and which
 * entries are dropped.
 */
package pl.renlenia.parkingtruck.ads;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdProviderFactoryTest {

	/** The providers after the LifecycleProvider head, by class name, in chain order. */
	private static List<String> chain(String mediation) throws Exception {
		AdProvider head = AdProviderFactory.INSTANCE.create(mediation, false, true);
		// The tests depend on this field name: if it is renamed, getDeclaredField throws
		// NoSuchFieldException in every test.
		Field first = LifecycleProvider.class.getDeclaredField("mainProvider");
		first.setAccessible(true);
		List<String> names = new ArrayList<>();
		// first.get requires the head to be a LifecycleProvider; otherwise it throws
		// IllegalArgumentException.
		for (AdProvider p = (AdProvider) first.get(head); p != null; p = p.nextProvider()) {
			names.add(p.getClass().getSimpleName());
		}
		return names;
	}

	private static String provider(String type, int priority, boolean enabled) {
		return "{\"type\":\"" + type + "\",\"priority\":" + priority + ",\"isEnabled\":" + enabled + "}";
	}

	@Test
	public void noReadableProviderFallsBackToHeyZapThenUnity() throws Exception {
		List<String> fallback = Arrays.asList("HeyZapProvider", "UnityProvider");
		assertEquals(fallback, chain(null));
		assertEquals(fallback, chain("not json"));
		assertEquals(fallback, chain("{}"));
		// A list containing only an unknown type counts as unreadable and gives the fallback, not
		// an empty chain.
		assertEquals(fallback, chain("{\"providers\":[" + provider("mopub", 1, true) + "]}"));
	}

	@Test
	public void lowestPriorityNumberComesFirst() throws Exception {
		assertEquals(Arrays.asList("UnityProvider", "HeyZapProvider"),
				chain("{\"providers\":[" + provider("heyzap", 2, true) + "," + provider("unity", 1, true) + "]}"));
	}

	@Test
	public void disabledUnknownAndClasslessTypesAreLeftOut() throws Exception {
		assertEquals(Arrays.asList("UnityProvider"), chain("{\"providers\":["
				+ provider("heyzap", 1, false) + "," + provider("admob", 2, true) + ","
				+ provider("applovin", 3, true) + "," + provider("unity", 4, true) + "]}"));
	}
}
