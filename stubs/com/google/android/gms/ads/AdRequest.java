// Stand-in for the Google Play services ad request.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdRequest
{
	public static class Builder
	{
		public Builder addTestDevice(String device)
		{
			return this;
		}

		public Builder addNetworkExtras(AdMobExtras extras)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
