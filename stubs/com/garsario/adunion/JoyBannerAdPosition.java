// Stand-in for the Joy ad SDK's com.garsario.adunion.JoyBannerAdPosition: where a banner sits.
package com.garsario.adunion;

public enum JoyBannerAdPosition {
	POS_LEFT_TOP
}
