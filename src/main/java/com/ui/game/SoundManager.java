/*
 * Loads and plays the game's audio behind two global switches, musicEnabled and soundEnabled.
 * loadSounds, reached through initSounds, must run before playSound, since soundIds is only
 * created there.
 */
package com.ui.game;

import android.media.AudioManager;
import android.media.SoundPool;

import com.cl.def.gp.yangtuo.CMIDlet;
import com.cl.def.gp.yangtuo.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound effects go through a SoundPool keyed by their index in soundFiles. Music goes through
 * Player objects.
 */
public class SoundManager
{
	/**
	 * The player stopMusic halts; playMusic sets it only when it starts playback,
	 * playMusicWithLoopCount sets it every time, and releaseMusic clears it.
	 */
	public static Player currentMusic;
	private static SoundPool soundPool;
	private static Map soundIds;

	public static boolean musicEnabled = true;

	public static boolean soundEnabled = true;

	public static final String[] musicFiles = { "menubg.mid", "levelbg.mid",
			"gamebg0.mid" };

	public static final String[] soundFiles = { "win.ogg", "fail.ogg", "bt.ogg",
			"up.ogg", "noable.ogg", "yu.ogg", "haixiao.ogg", "shanbeng.ogg", "shandian.ogg", "enemy0.ogg", "enemy1.ogg", "enemy2.ogg", "enemy3.ogg", "enemy4.ogg", "enemy5.ogg", "enemy6.ogg", "enemy7.ogg" };

	// 加载音乐
	public static final Player loadMusic(String title)
	{
		// Returns null when the player cannot be created, which playMusic and
		// playMusicWithLoopCount then ignore.
		Player bgm = null;
		try
		{
			bgm = Manager.createPlayer(CMIDlet.midlet, title);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bgm;
	}

	public static void initSounds()
	{
		loadSounds();
	}

	public static void playSound(int soundId)
	{
		if (soundEnabled)
		{
			// Indices whose resource failed to load have no map entry and are skipped.
			Integer poolSoundId = (Integer) soundIds.get(soundId);
			if (poolSoundId != null)
			{
				// 播放音效
				soundPool.play(poolSoundId, 1, 1, 1, 0, 1);
			}
		}

	}

	public static final void playMusic(Player bgm)
	{
		if (musicEnabled && bgm != null)
		{
			bgm.start();
			currentMusic = bgm;
		}
	}

	public static final void playMusicWithLoopCount(Player bgm, int loopCount)
	{
		currentMusic = bgm;
		if (musicEnabled && bgm != null)
		{
			bgm.setLoopCount(loopCount);
			bgm.start();
		}
	}

	public static final void stopMusic()
	{
		if (currentMusic != null)
		{
			currentMusic.stop();
		}
	}

	public static final void releaseMusic(Player bgm)
	{
		if (bgm != null)
		{
			try
			{
				bgm.close();
				// Cleared even when bgm is not the current player.
				currentMusic = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	public static void loadSounds()
	{
		// Up to one stream per effect can play at once.
		soundPool = new SoundPool(soundFiles.length,
				AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap();
		// One try covers the whole loop, so a missing resource stops loading of every later entry
		// while earlier ones stay playable.
		try
		{
			for (int i = 0; i < soundFiles.length; i++)
			{
				String resName = soundFiles[i];
				int indexDot = resName.lastIndexOf(".");
				if (indexDot > 0)
				{
					resName = resName.substring(0, indexDot);
				}
				// Resource names are the file names without extension, looked up as static fields
				// of R.raw; getInt ignores its argument for a static field.
				Field field = R.raw.class.getDeclaredField(resName);
				int resid = field.getInt(resName);
				int soundId = soundPool.load(CMIDlet.midlet, resid, 1);
				// Keys are the soundFiles indices that playSound receives.
				soundIds.put(i, soundId);
			}

		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

}
