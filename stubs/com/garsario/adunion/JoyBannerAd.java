// Stand-in for the Joy ad SDK's com.garsario.adunion.JoyBannerAd: a banner that shows nothing.
package com.garsario.adunion;

import android.app.Activity;

public class JoyBannerAd {
	public JoyBannerAd() {
	}

	public void initBannerAd(Activity act, JoyBannerAdPosition position) {
	}

	public void showBannerAd() {
	}

	public void closeBannerAd() {
	}

	public void destroyBannerAd() {
	}
}
