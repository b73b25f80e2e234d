// Stand-in for the Google Play services connection result.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
