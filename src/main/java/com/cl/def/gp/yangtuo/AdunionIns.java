/*
 * Wraps one JoyAd and one JoyBannerAd behind a lazily created singleton that the activity
 * lifecycle drives. The constructor calls initAd with the activity and creates the banner object.
 * ShowBannerAd sets up the banner on the UI thread before showing it. The close, resume and show
 * calls act only while the singleton exists. DestroyAd releases both SDK objects and clears the
 * singleton, so the next GetInstance builds and initialises everything again.
 */
package com.cl.def.gp.yangtuo;

import android.app.Activity;

import com.garsario.adunion.JoyAd;
import com.garsario.adunion.JoyBannerAd;
import com.garsario.adunion.JoyBannerAdPosition;

public class AdunionIns {

	static AdunionIns mInstanceAdunion=null;
	private JoyAd mAd = null;
	Activity mAdAct = null;

	boolean mIsBannerInited=false;
	JoyBannerAd mBanner=null;

	private boolean mIsAdInit = false;

	JoyBannerAdPosition mShowPosition= JoyBannerAdPosition.POS_LEFT_TOP;
	boolean mInitBanner=false;
	
	/**
	 * Only the first call's activity is used; later activities are ignored until DestroyAd nulls
	 * the instance.
	 */
	public static AdunionIns GetInstance(Activity act) {
		if (mInstanceAdunion == null) {
			mInstanceAdunion = new AdunionIns(act);
		}
		return mInstanceAdunion;
	}

	private AdunionIns(Activity act) {
		if (!mIsAdInit) {
			mIsAdInit = true;
			if (mAd == null) {
				mAd = new JoyAd();
			}
			mAdAct = act;
			mAd.initAd(mAdAct);
			if (mBanner == null) {
				mBanner = new JoyBannerAd();
			}

		}

	}

	public void InitAds() {
	}

	/**
	 * The position and re-init flag are written on the caller's thread; the UI-thread task then
	 * initialises the banner on the first show or after a position change, and shows it.
	 */
	public void ShowBannerAd(JoyBannerAdPosition _position) {
		// a new position forces the banner to be set up again
		if (!mShowPosition.equals(_position)) {
			mInitBanner = true;
		}
		mShowPosition = _position;
		mAdAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mBanner != null && (!mIsBannerInited || mInitBanner)) {
					mBanner.initBannerAd(mAdAct, mShowPosition);
					mIsBannerInited = true;
					mInitBanner = false;
				}
				if (mBanner != null && mInstanceAdunion != null) {
					mBanner.showBannerAd();
				}
			}
		});

	}

	
	public void CloseBannerAd() {
		if (mBanner != null&&mInstanceAdunion!=null) {
			mBanner.closeBannerAd();
		}
	}
	
	/**
	 * After this, mInstanceAdunion is null, so the guarded calls such as ShowAds and ResumeAd do
	 * nothing until GetInstance runs again.
	 */
	public void DestroyAd() {
		if (mInstanceAdunion != null && mAd != null) {

			mAd.destroyAd();
		}
		if (mInstanceAdunion != null && mBanner != null) {
			mBanner.destroyBannerAd();
		}
		mInstanceAdunion=null;
		mAdAct=null;
		mIsBannerInited=false;
		mShowPosition=JoyBannerAdPosition.POS_LEFT_TOP;
		mBanner=null;
		mAd = null;
		mIsAdInit = false;
	}

	public void ResumeAd() {
		if (mInstanceAdunion != null && mAd != null) {
			mAd.resumeAd(mAdAct);

		}
	}

	/**
	 * Creates a bare JoyAd when none exists, without calling initAd, so this query still works
	 * after DestroyAd.
	 */
	public boolean haveSupportAd() {
		if (mAd == null) {
			mAd = new JoyAd();
		}
		return mAd.haveSupportAd();
	}

	public int getSwitchTime() {
		if (mAd == null) {
			mAd = new JoyAd();
		}
		return mAd.getSwitchTime();
	}

	public void ShowAds(String adFlag) {
		if (mInstanceAdunion != null && mAd != null) {
			mAd.showAd(adFlag);
		}
	}

}
