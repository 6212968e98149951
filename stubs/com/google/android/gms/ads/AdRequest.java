// Stand-in for the ad SDK's AdRequest, which these machines cannot get: holds nothing and serves no ad.
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
