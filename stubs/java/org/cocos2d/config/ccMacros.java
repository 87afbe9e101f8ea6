// Stand-in for the cocos2d engine's ccMacros: the angle conversions its callers use.
package org.cocos2d.config;

public class ccMacros {
	public static float CC_DEGREES_TO_RADIANS(float angle) {
		return angle * (float) Math.PI / 180f;
	}

	public static float CC_RADIANS_TO_DEGREES(float angle) {
		return angle * 180f / (float) Math.PI;
	}
}
