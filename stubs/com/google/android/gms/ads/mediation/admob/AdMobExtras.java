// Stand-in for the Google Play services AdMob extras.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras
{
	public AdMobExtras(Bundle extras) {}
}
