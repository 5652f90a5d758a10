/*
 * Static UI text and metrics, all initialised when the class loads. Paired arrays hold English at
 * index 0 and Chinese at index 1. It also holds three system fonts, a 480 by 320 screen rectangle,
 * text measurements taken from the small font, place names, story text, and rank and unit name
 * tables.
 */
package com.ui.game;

import javax.microedition.lcdui.Font;

public final class GameText {
	public static final String[] exitPrompts = { "Are You Exit Game ?",    "是否退出游戏 ?"    };
	public static final String[] backToMenuPrompts = { "Back To Menu ?",         "是否返回主菜单 ?"   };
	public static final String[] yesLabels   = { "YES",                "是"           };
	public static final String[] noLabels   = { "NO",                 "否"           };
	public static final Font fontSmall   = Font.getFont ( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	public static final Font fontMedium  = Font.getFont ( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
	public static final Font fontLarge  = Font.getFont ( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );
	public static final int[] screenSize = { 0, 0, 480, 320 };
	/**
	 * One pixel less than the small font's height, and the base for centreToBaseline.
	 */
	public static final int charHeight = fontSmall.getHeight()-1; //字的高度
	/**
	 * Measured on a single CJK glyph, so it gives the width of one wide character.
	 */
	public static final int  charWidth = fontSmall.stringWidth("宽");      //字的宽度
	private static final int  baseline = fontSmall.getBaselinePosition(); 
	/**
	 * Offset from a text line's vertical centre to its baseline: with font height 16 and baseline
	 * 13, charHeight is 15 and this is 13 - 7 = 6.
	 */
	public static final int  centreToBaseline = baseline - (charHeight>>1);
	/**
	 * Index 0 and every index from 15 on are empty strings.
	 */
	public static final String[] locationNames = {
		"", "九宫山室内", "九宫山", "九宫山脚下",
	      "城镇", "美人坡", "上古迷阵", "九阴村",
	     "九阴村野外", "九阴洞", "金轮国野外", "金轮国",
	    "金轮国皇宫", "室内", "商店",
	   "",
	   "",
	   "",
	   "",
	   "",
	   "",
	   "",
	   "",
	   "",
	   "",
	   "",
	   ""
	};
	
	/**
	 * Not final, so other code can replace the two-space default.
	 */
	public static String separator;
	public static String[][] storyTexts;
	public static final String[] rankNames;
	public static final String[] unitNames;

	
	static {
		separator = "  ";
		storyTexts = new String[][] {
		    {
		        "战争终于结束了。帝国千年难得一遇的内战也终于告终。卡扎尔将一辈子被关在帝国的监牢里，等待他的将会是无尽的深渊与惩罚。帝国万岁。帝国上将，卡奈希尔，记摘自《勇敢与鲜血——终章》",
		    }, 
		    {
		        "战争终于结束了。帝国千年难得一遇的内战也终于告终。卡扎尔将一辈子被关在帝国的监牢里，等待他的将会是无尽的深渊与惩罚。帝国万岁。帝国上将，卡奈希尔，记摘自《勇敢与鲜血——终章》",
		    }, 
		};
		rankNames = new String[]{
	       "列兵", "军士长", "士官长", "准将", "统帅", "大元帅"
	    };
		unitNames = new String[]{
	       "民兵", "长矛兵", "刀盾兵", "弓箭手","火弓手","劲弩手","攻城弩车"
		};
	}
	
}
