/*
 * Stand-in for the old AdMob SDK (com.google.ads), which is not served: a plain placeholder ad.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
