/* Stand-in for the old AdMob SDK's banner sizes: only the one the app names. */
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
