/*
 * Shared state that CGame reads to highlight and hide the buff button.
 */
package com.ui.game;

/**
 * The buff notice Hero raises: visible while it shows, kind 0, 1 or 2 (the value Hero keeps in
 * stats[58]).
 */
public class BuffNotice {
	public static boolean visible;
	public static int kind;
}
