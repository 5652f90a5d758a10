/*
 * A lazily created singleton whose ad methods accept their arguments and do nothing.
 */
package com.garsario.adunion;

import android.app.Activity;

public class JoyAd4J2me
{
    private static JoyAd4J2me mJoyAd4J2me = null;


    /**
     * The constructor is private, so GetInstance is the only way to obtain the shared object.
     */
    private JoyAd4J2me()
    {
    	
    }
    
    public static JoyAd4J2me GetInstance()
    {
    	// The first call creates the instance, and later calls return that same object.
    	if (mJoyAd4J2me == null) {
    		mJoyAd4J2me = new JoyAd4J2me();
    	}
    	return mJoyAd4J2me;
    }

    
    public void SetAdActivity(Activity Act)
    {
    	
    }
    
    public void ShowAd(String sParam)
    {
    	
    }
    
    public void ResumeAd()
    {
    	
    }

    public void DestroyAd()
    {
    	
    }
    
    public void ShowBannerAd()
    {
    	
    }
    
    public void CloseBannerAd()
    {
    	
    }
    
}
