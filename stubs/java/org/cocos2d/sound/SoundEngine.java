// Stand-in for the cocos2d engine's SoundEngine: plays raw resources as effects through SoundPool.
package org.cocos2d.sound;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundEngine {
	private static SoundEngine shared;

	private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
	/** Sound pool ids of the loaded effects, by raw resource id. */
	private final HashMap<Integer, Integer> effects = new HashMap<Integer, Integer>();

	public static SoundEngine sharedEngine() {
		if (shared == null)
			shared = new SoundEngine();
		return shared;
	}

	/** Releases the shared engine's sound pool; the next sharedEngine() makes a new engine. */
	public static void purgeSharedEngine() {
		if (shared != null) {
			shared.soundPool.release();
			shared = null;
		}
	}

	public void preloadEffect(Context context, int resId) {
		if (!effects.containsKey(resId))
			effects.put(resId, soundPool.load(context, resId, 1));
	}

	/** Loads the effect first when it was not preloaded. */
	public void playEffect(Context context, int resId) {
		preloadEffect(context, resId);
		soundPool.play(effects.get(resId), 1f, 1f, 1, 0, 1f);
	}

	public void pauseSound() {
		soundPool.autoPause();
	}

	public void resumeSound() {
		soundPool.autoResume();
	}

	public void realesAllEffects() {
		for (int soundId : effects.values())
			soundPool.unload(soundId);
		effects.clear();
	}

	public SoundPool getSoundPool() {
		return soundPool;
	}
}
