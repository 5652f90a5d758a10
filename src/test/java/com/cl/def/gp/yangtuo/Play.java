/*
 * Runs a text script of user actions against the real activity and prints a one-line state summary
 * after each recognised command. play reads the file named by the play system property, splits
 * each line on whitespace and sends the command through Host. tapOn turns an actor's world
 * position into a screen tap, and describe gathers CGame, GameMenu, SoundManager and dialog state.
 * A restart replaces the Host, so later commands act on the new activity.
 */
package com.cl.def.gp.yangtuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ui.game.Actor;
import com.ui.game.CGame;
import com.ui.game.Camera;
import com.ui.game.GameMenu;
import com.ui.game.MenuButton;
import com.ui.game.SoundManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs CMIDlet in Robolectric and follows the file named by -Dplay line by line: tap X Y,
 * drag X1 Y1 X2 Y2, key NAME (an Android KEYCODE_ name such as BACK or DPAD_UP), wait N (ticks),
 * shot NAME (PNG under target/play/), dialog yes|no (answers an Android dialog), restart (a new
 * activity, as after the process ended; the app's files stay), pick (taps the first drop on the
 * ground, where it shows), tapactor ID (taps actor ID where it shows). The game state is
 * printed after each line.
 */
@RunWith(BridgeRunner.class)
public class Play
{
	@Test
	public void play() throws Exception
	{
		Host host = new Host().start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play"))))
		{
			// A blank line splits into one empty word, which matches no case.
			String[] w = line.trim().split("\\s+");
			switch (w[0])
			{
			case "tap":
				host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				// A drag is a down, four moves at quarter steps and an up, using integer division.
				// For example, 0 0 to 100 40 moves through (25, 10), (50, 20), (75, 30) and (100,
				// 40).
				int x1 = Integer.parseInt(w[1]), y1 = Integer.parseInt(w[2]), x2 = Integer.parseInt(w[3]), y2 = Integer.parseInt(w[4]);
				host.touch(MotionEvent.ACTION_DOWN, x1, y1);
				for (int i = 1; i <= 4; i++)
					host.touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
				host.touch(MotionEvent.ACTION_UP, x2, y2);
				host.ticks(1);
				break;
			case "key":
				host.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]));
				break;
			case "wait":
				host.ticks(Integer.parseInt(w[1]));
				break;
			case "shot":
				System.out.println("  saved " + host.shot(w[1]));
				break;
			case "pick":
				// The first non-null slot in array order is the one tapped; with every slot empty
				// nothing happens.
				for (Actor d : CGame.slots)
				{
					if (d != null)
					{
						tapOn(host, d);
						break;
					}
				}
				break;
			case "tapactor":
				tapOn(host, CGame.getActor(Integer.parseInt(w[1])));
				break;
			case "restart":
				// The old activity is torn down before the new Host's start clears the statics;
				// the app's files are left in place.
				host.controller.pause().stop().destroy();
				host = new Host().start();
				break;
			case "dialog":
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Any answer other than "yes" presses the negative button.
				d.getButton(w[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				host.ticks(1);
				break;
			default:
				// Unknown commands and blank lines are skipped without a summary line.
				continue;
			}
			System.out.println(line + "  ->  " + describe(host));
		}
	}

	/** A tap where the actor shows on the screen. */
	static void tapOn(Host host, Actor a) throws InterruptedException
	{
		// The actor's attributes[8] and [9] minus the camera offset give its screen point. For
		// example, x 300 with camera x 100 taps at x 200.
		host.tap(a.attributes[8] - Camera.getCameraX(), a.attributes[9] - Camera.getCameraY());
	}

	static String describe(Host host)
	{
		StringBuilder s = new StringBuilder("state=" + CGame.gameState + " screen=" + GameMenu.getCurrentScreen()
				+ " music=" + SoundManager.musicEnabled + " sound=" + SoundManager.soundEnabled);
		// Money and stars are printed only for game states 4 to 8.
		if (CGame.gameState >= 4 && CGame.gameState <= 8)
			s.append(" money=" + CGame.upgradePoints + " stars=" + CGame.stageRatings[0] + "," + CGame.stageRatings[1]);
		if (CGame.hero != null)
			s.append(" gold=" + CGame.hero.stats[11] + " points=" + CGame.hero.stats[24] + " bag=" + CGame.hero.bagItems.size() + " equip=" + CGame.hero.equipItems.size());
		if (MenuButton.dialogVisible)
			s.append(" prompt=\"" + MenuButton.message + "\"");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d.isShowing())
			s.append(" android-dialog=\"" + shadowOf(d).getTitle() + "\"");
		Intent i;
		// Drains every started intent, so each one is printed once, after the command that started
		// it.
		while ((i = host.startedIntent()) != null)
			s.append(" started-intent=" + i.getAction() + " " + i.getData());
		// Reports when the activity is finishing.
		if (host.activity.isFinishing())
			s.append(" activity-finished");
		return s.toString();
	}
}
