/*
 * Implements the JoyAdInitilizer callbacks by opening external pages instead of showing ads.
 * initAd stores the activity, and showAd later uses it to launch a view intent chosen by the
 * suffix of the point id. Every other lifecycle, session and logging hook does nothing, and the
 * query methods return fixed values.
 */
package com.garsario.adunion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

public class JoyAd extends JoyAdInitilizer
{
	private static final String TAG = "JoyAd";
	private Activity mActivity = null;

	@Override
	public void initAd(Activity act)
	{
		mActivity = act;
	}

	@Override
	public void showAd(String strPointId)
	{
		// The id is trimmed before the suffix test, so " level1gamedefault " matches. Nothing
		// happens if initAd was never called or neither suffix matches.
		if (strPointId.trim().endsWith("gamedefault") && mActivity != null) {
			String stringUrl = "http" + "://list.ad-catalog." + "example/android?language=en&tag=mobappbox";
			Uri uri = Uri.parse(stringUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivityForResult(intent, 1);
			Log.i(TAG, stringUrl);
		} else if (strPointId.trim().endsWith("gamedetail") && mActivity != null) {
			// Builds a store details link for this app's own package name.
			String stringUrl = "market" + "://details" + "?id=" + mActivity.getPackageName();
			Uri uri = Uri.parse(stringUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivityForResult(intent, 1);
			Log.i(TAG, stringUrl);
		}
	}

	@Override
	public void resumeAd(Activity act)
	{
	}

	@Override
	public void destroyAd()
	{
	}

	public void onEndSession()
	{
	}

	public int getSwitchTime()
	{
		return 10000;
	}

	public String getAdUnionVersion()
	{
		return "";
	}

	public void gameExit(Activity act)
	{
	}
	
	protected void showProgressBar(int duration)
	{
	}

	public void onStartSession()
	{
	}

	public boolean haveSupportAd()
	{
		return false;
	}

	public void onPageView()
	{
	}

	public void logEvent(String id)
	{
	}

	public void logEvent(String id, Map<String, String> parameters)
	{
	}

	public boolean getHaveCb()
	{
		return false;
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

}
