/*
 * Stand-in for the old AdMob SDK (com.google.ads), which is not served: a plain placeholder ad.
 */
package com.google.ads;

public interface Ad {
}
