// Stand-in for the Google Play services ad size.
package com.google.android.gms.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();
}
