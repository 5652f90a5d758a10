// Stand-in for the Joy ad SDK's com.garsario.adunion.JoyAdInitilizer: the base of JoyAd, showing no ads.
package com.garsario.adunion;

import android.app.Activity;

public abstract class JoyAdInitilizer {
	public JoyAdInitilizer() {
	}

	public void initAd(Activity act) {
	}

	public void showAd(String strPointId) {
	}

	public void resumeAd(Activity act) {
	}

	public void destroyAd() {
	}
}
