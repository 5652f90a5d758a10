/*
 * Runs the whole game from one Canvas. A Handler on the main looper calls run every frameMillis,
 * and each call ticks the state machine held in gameState and repaints. Key and pointer callbacks
 * only record keys or act on taps according to the current state. Loading fills static tables from
 * packaged .bin files in steps that raise loadProgress, which tick watches to open the title. From
 * the stage select, startStage and loadScene fill a 128-entry actor registry keyed by id, and
 * refreshActors rebuilds the index lists the other classes read. updateStage, sendWaves and
 * paintStage then drive play until stageCleared leads to the result screen.
 */
package com.ui.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cl.def.gp.yangtuo.AdunionIns;
import com.cl.def.gp.yangtuo.CMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The game canvas. It loads the data through GameThread, runs one tick every frameMillis on the
 * main looper and holds the world state that the other classes share. States: 0 loading, 2 title,
 * 8 stage select, 13 load screen opened from the title.
 */
public class CGame extends Canvas implements Runnable
{
	/**
	 * About 14 ticks a second; tick counters such as shakeTicks and hintTicks count in these
	 * units.
	 */
	public static final int		frameMillis			= 70;

	// Loading, driven by GameThread.
	public static int			loadProgress;
	/**
	 * The percentage the bar shows. tick moves it toward loadProgress by at most 10 a tick, so the
	 * bar eases up instead of jumping.
	 */
	public static int			shownProgress;
	public static int			loadMode;
	public static CGame			game;
	public static CMIDlet		host;
	public static Thread		loader;
	private static Handler		handler;

	// State machine.
	public static int			gameState;
	/**
	 * setState stores the state being left here before the new one is set.
	 */
	public static byte			previousState;
	/**
	 * The state play goes on in after loadGame: 8 for the stage select, 4 when the save was made
	 * inside a stage.
	 */
	public static byte			loadState			= 8;
	public static byte			systemMenuIndex;
	public static boolean		actionLocked;
	public static int			phase;
	public static byte			mode;
	public static int			tickCount;

	// Title screen.
	static MenuButton[]			titleButtons		= new MenuButton[6];
	/**
	 * In button order, laid out two to a row by enterTitle. Index 2 is replaced by the sound-off
	 * image while music is off.
	 */
	private static final String[]	TITLE_IMAGES	= { "btstart", "btcontinue", "btsoundon", "btmore", "btrate", "btexit" };
	public static Player			musicHandle;
	/**
	 * -1 means no track is loaded, so the first playMusic call always loads one.
	 */
	private static int			musicIndex			= -1;

	// Data tables.
	public static int[]			colors;
	private static Font[]		styleFonts;
	private static int[]		styleColors;
	private static String[]		texts;
	private static short[][]	textLayouts;
	public static Sprite[]		gameSprites;
	public static Animation[]	animations;
	public static Image			damageDigits;
	public static Image			bonusDigits;
	public static byte[][]		scriptArgSizes;
	public static byte[][]		scripts;
	public static byte[][][]	scriptTracks;
	// The actor id that follows each cutscene track, per scene.
	static short[][]			trackActors;
	// The actor whose script started the running cutscene.
	static Actor				cutsceneTrigger;
	public static String[]		stageNames;
	public static short[]		stageScenes;
	private static short[]		stageMoney;
	private static short[][]	stageTypeCounts;
	private static short[][]	stageSlotFlags;
	public static short[]		configDefaults;

	// Types and scenes.
	public static byte[]		typeFlags;
	public static short[]		typeValues;
	public static byte[]		typeClassCodes;
	public static short[]		sceneMaps;
	public static short[][][]	sceneActors;

	// Actors.
	public static Actor[]		actors				= new Actor[128];
	public static int			actorCount;
	public static int[]			actorOrder			= new int[128];
	public static int			enemyCount;
	public static int[]			enemyIndices		= new int[128];
	public static int			allyCount;
	public static int[]			allyIndices			= new int[128];
	public static int			npcCount;
	public static int[]			npcIndices			= new int[128];
	public static int			objectCount;
	public static int[]			objectIndices		= new int[128];
	public static Actor[]		players				= new Actor[0];
	public static Hero			hero;
	public static String		heroName			= "Hero";
	public static Checkpoint	activeCheckpoint;
	/**
	 * Actors kept outside the registry. updateStage and paintStage run them after the registry
	 * actors, and allocSlot hands out their free indices.
	 */
	public static Actor[]		slots				= new Actor[32];
	public static Projectile	trailA;
	public static Projectile	trailB;
	public static boolean		fired;
	public static boolean		showHealthBars		= true;

	// World, scripts and quests.
	public static short[][][]	paths;
	public static short[]		pathData;
	public static boolean		looping;
	public static int			currentScene;
	public static int			nextScene			= -1;
	public static int			nextSceneId			= -1;
	public static int			nextSpawn			= -1;
	public static int			sceneId;
	public static int			sceneStep;
	public static boolean		taskTriggered;
	public static int[]			taskStates			= new int[8];
	public static long			eventTimer;
	public static int			scriptTick;
	public static short			scriptTime;
	public static short[]		flags				= new short[32];
	public static short[]		questVars			= new short[32];
	public static short[]		questStates			= new short[0];
	public static String[]		questTexts			= new String[0];
	public static short[]		groupStates			= new short[16];
	public static short[]		codeStates			= new short[0];

	// Stages and tower defence.
	public static int			currentStage;
	/**
	 * Stars per stage, 0 to 3; a stage opens once the stage before it has at least one star.
	 */
	public static short[]		stageRatings		= new short[8];
	public static boolean		stageCleared;
	public static boolean		timerRunning;
	public static int			difficulty;
	public static int			intervalLevel;
	public static int			waveInterval;
	public static short			waveUnitId			= -1;
	/**
	 * Walkers per lane per wave for each walker kind, copied from the stage's table by startStage.
	 */
	public static int[]			typeCounts			= new int[10];
	public static int[]			slotFlags			= new int[3];
	public static int			upgradePoints;
	/**
	 * skillBonus[group][row] is filled by startStage from column 5 of SkillTable.
	 */
	public static int[][]		skillBonus			= new int[4][3];
	public static int[]			skillLevels			= new int[4];
	public static int			uiAnimIndex			= 6;
	public static int			statusEffectAnimId	= 5;
	public static int			projectileSprite	= 1;
	public static short			dropAnimId				= 4;
	public static int			rewardCount;
	public static short			rewardIdA;
	public static short			rewardIdB;
	public static int			rewardValueA;
	public static int			rewardValueB;
	public static short[]		confirmRect			= new short[4];
	/**
	 * True while a stage is loaded. drawBackground then paints the stage behind menus, and
	 * saveGame writes the stage state.
	 */
	private static boolean		inStage;
	private static int			waveNumber;
	private static int			waveTimer;

	// Stage select and result screens.
	private static ScrollPanel	stagePanel;
	static MenuButton[]			screenButtons		= new MenuButton[0];
	/**
	 * Maps a BuffNotice kind 0, 1 or 2 to the hero status flag that keeps it shown: 4, 5 and 3.
	 */
	private static final int[]	BUFF_STATUS			= { 4, 5, 3 };
	/**
	 * Drawn on the four HUD buttons; the fourth opens the pause menu.
	 */
	private static final String[]	SKILL_LABELS	= { "HST", "WEAK", "GRD", "MENU" };

	// Screen effects.
	public static boolean		onlyDrawSomebodyActive;
	public static boolean		effectToggle;
	private static Actor[]		spotlight;
	// Ticks left to show the tutorial hint.
	private static int			hintTicks;
	private static int			shakeAmount;
	/**
	 * Ticks of shaking left; paintStage uses their parity to alternate the shift.
	 */
	private static int			shakeTicks;

	// Saves.
	public static boolean[]		saveSlotUsed		= new boolean[2];
	private static String[]		saveLabels			= new String[2];

	public CGame()
	{
		// Set before the loader starts, since loadStep passes this instance on to each step.
		game = this;
		host = CMIDlet.midlet;
		gameState = loadProgress = shownProgress = 0;
		setFullScreenMode(true);
		handler = new Handler(Looper.getMainLooper());
		// Loading runs on its own thread while ticks run on the main looper. The loading state
		// waits for both loadProgress 100 and the end of that thread.
		loader = new GameThread();
		loader.start();
		// The first tick comes one frame later; run schedules each next one.
		handler.postDelayed(this, frameMillis);
	}

	/**
	 * One tick: update, repaint, and the next tick. The loop ends once this canvas is no longer the
	 * one the MIDlet shows (destroyApp clears it).
	 */
	public void run()
	{
		if (CMIDlet.display != this)
		{
			return;
		}
		// The update comes before the repaint so each frame shows the state after this tick.
		tick();
		repaint();
		handler.postDelayed(this, frameMillis);
	}

	static void tick()
	{
		tickCount++;
		switch (gameState)
		{
		case 0:
			// The bar catches up first: with loadProgress 70 and shownProgress 55 it shows 65,
			// then 70. The title opens only once it stands at 100 and the loader thread has ended.
			if (shownProgress < loadProgress)
			{
				shownProgress = Math.min(loadProgress, shownProgress + 10);
			}
			else if (loadProgress >= 100 && !loader.isAlive())
			{
				enterTitle();
			}
			break;
		case 2:
			// Back (0x2000) on the title asks to quit, unless a button dialog is already open.
			if (Input.isPressed(0x2000) && !MenuButton.dialogVisible)
			{
				showExitPrompt();
			}
			break;
		case 4:
			// 0x1000 pauses into state 9. 0x8000 pauses too, then swaps the pause screen that
			// setState(9) pushed for screen 8.
			if (Input.isPressed(0x1000))
				setState(9);
			else if (Input.isPressed(0x8000))
			{
				setState(9);
				GameMenu.popScreen();
				GameMenu.pushScreen(8);
			}
			else
				updateStage();
			// A queued scene change is applied only while play is still running, so a pause or
			// result screen is not overwritten by a new scene.
			if (gameState == 4 && nextScene >= 0)
				changeScene(nextScene);
			break;
		case 12:
			updateCutscene();
			break;
		case 7:
			updateMenus();
			if (GameMenu.getCurrentScreen() == 14)
				updateSystem();
			break;
		case 5:
		case 6:
		case 8:
			// Back from a result screen goes to the stage select, and from the stage select to the
			// title.
			if (Input.isPressed(0x2000))
			{
				setState(gameState == 8 ? 2 : 8);
			}
			break;
		default:
			updateMenus();
			break;
		}
		// Keys are cleared after every tick so a press counts in one tick only. Taps that
		// pointerPressed turns into key bits are seen by the next tick.
		Input.clearKeys();
	}

	// ------------------------------------------------------------------ loading

	public static void setupGame(CGame game, CMIDlet host)
	{
		// Each setting counts as on (1) until a choice has been saved.
		SoundManager.musicEnabled = readSetting("def_monkey_Music", 1) == 1;
		SoundManager.soundEnabled = readSetting("def_monkey_Sound", 1) == 1;
		// Raising the progress moves loadStep on to its next branch.
		loadProgress = 10;
	}

	public static void loadResources(CGame game)
	{
		LevelData.loadAll();
		loadProgress = 25;
		new Painter();
		Sprite[] uiSprites = Sprite.load("uires.bin");
		// Copied into Painter's own arrays and cut at the shorter length, so a longer file cannot
		// overrun them.
		System.arraycopy(uiSprites, 0, Painter.sprites, 0, Math.min(uiSprites.length, Painter.sprites.length));
		Animation[] ui = readAnimations("uires_1.bin");
		System.arraycopy(ui, 0, Painter.animations, 0, Math.min(ui.length, Painter.animations.length));
		Hero.initSkillButtons();
		loadProgress = 40;
		gameSprites = Sprite.load("res.bin");
		// Installs the res.bin set as the one every world Animation draw looks its sprites up in.
		Animation.setSprites(gameSprites);
		animations = readAnimations("animation.bin");
		damageDigits = GameUtils.loadImage("damageDigits");
		bonusDigits = GameUtils.loadImage("bonusDigits");
		loadProgress = 55;
		FlyerData.load();
		loadStyles();
		loadTexts();
		SoundManager.initSounds();
		loadProgress = 70;
	}

	public static void initWorld(CGame game)
	{
		try
		{
			// scenes.bin holds a type table (flag byte, value short and class-code byte per type).
			// Then, per scene, come its map id and its actor records, each a short array whose [0]
			// is the type, [1] the id and [8], [9] the position.
			DataInputStream in = openStream("scenes.bin");
			int n = in.readShort();
			typeFlags = new byte[n];
			typeValues = new short[n];
			typeClassCodes = new byte[n];
			for (int i = 0; i < n; i++)
			{
				typeFlags[i] = in.readByte();
				typeValues[i] = in.readShort();
				typeClassCodes[i] = in.readByte();
			}
			n = in.readShort();
			sceneMaps = new short[n];
			sceneActors = new short[n][][];
			for (int i = 0; i < n; i++)
			{
				sceneMaps[i] = in.readShort();
				sceneActors[i] = new short[in.readShort()][];
				for (int j = 0; j < sceneActors[i].length; j++)
				{
					sceneActors[i][j] = GameUtils.readShortArray(in);
				}
			}
			in.close();
			in = openStream("questvar.bin");
			questVars = GameUtils.readShortArray(in);
			flags = GameUtils.readShortArray(in);
			n = in.readShort();
			questStates = new short[n];
			questTexts = new String[n * 2];
			for (int i = 0; i < n; i++)
			{
				questStates[i] = in.readShort();
				questTexts[i * 2] = in.readUTF();
				questTexts[i * 2 + 1] = in.readUTF();
			}
			in.close();
			in = openStream("keyarray.bin");
			// keyarray.bin holds, per entry, a byte count followed by that many bytes.
			scriptArgSizes = new byte[in.readShort()][];
			for (int i = 0; i < scriptArgSizes.length; i++)
			{
				scriptArgSizes[i] = new byte[in.readByte()];
				in.readFully(scriptArgSizes[i]);
			}
			in.close();
			in = openStream("script.bin");
			// script.bin holds whole scripts, then per scene its cutscene tracks, each led by the
			// id of the actor that follows it.
			scripts = new byte[in.readShort()][];
			for (int i = 0; i < scripts.length; i++)
			{
				scripts[i] = new byte[in.readShort()];
				in.readFully(scripts[i]);
			}
			scriptTracks = new byte[in.readShort()][][];
			trackActors = new short[scriptTracks.length][];
			for (int i = 0; i < scriptTracks.length; i++)
			{
				scriptTracks[i] = new byte[in.readShort()][];
				trackActors[i] = new short[scriptTracks[i].length];
				for (int j = 0; j < scriptTracks[i].length; j++)
				{
					trackActors[i][j] = in.readShort();
					scriptTracks[i][j] = new byte[in.readShort()];
					in.readFully(scriptTracks[i][j]);
				}
			}
			in.close();
			in = openStream("choice.bin");
			// choice.bin holds one byte count, then per stage its scene, name, starting money,
			// walker counts per kind and slot flags.
			n = in.readByte();
			stageScenes = new short[n];
			stageNames = new String[n];
			stageMoney = new short[n];
			stageTypeCounts = new short[n][];
			stageSlotFlags = new short[n][];
			for (int i = 0; i < n; i++)
			{
				stageScenes[i] = in.readShort();
				stageNames[i] = in.readUTF();
				stageMoney[i] = in.readShort();
				stageTypeCounts[i] = GameUtils.readShortArray(in);
				stageSlotFlags[i] = GameUtils.readShortArray(in);
			}
			in.close();
			in = openStream("config.bin");
			// config.bin holds the defaults that applyConfig reads as music, sound and difficulty.
			configDefaults = new short[in.readByte()];
			for (int i = 0; i < configDefaults.length; i++)
			{
				configDefaults[i] = in.readShort();
			}
			in.close();
		}
		catch (IOException e)
		{
			// A read error is printed and leaves the tables after it unread, but loading still
			// goes on to 85.
			e.printStackTrace();
		}
		// The save labels come from preferences and are read once the tables are in.
		readSaveLabels();
		loadProgress = 85;
	}

	public static void finishLoading()
	{
		loadProgress = 100;
	}

	/**
	 * The incremental load: each call runs the next step of the one-pass load.
	 */
	public static void loadStep()
	{
		// Each step raises loadProgress past its own branch. From 0, four calls run setupGame (to
		// 10), loadResources (to 70), initWorld (to 85), then the map init and 100.
		if (loadProgress < 10)
			setupGame(game, host);
		else if (loadProgress < 70)
			loadResources(game);
		else if (loadProgress < 85)
			initWorld(game);
		else
		{
			TileMap.init();
			finishLoading();
		}
	}

	/**
	 * Opens a packaged data file; it works before any other CGame state exists.
	 */
	public static DataInputStream openStream(String name)
	{
		// Data files sit under /bin/; an absent one gives null.
		InputStream in = CGame.class.getResourceAsStream("/bin/" + name);
		return in == null ? null : new DataInputStream(in);
	}

	private static Animation[] readAnimations(String name)
	{
		try
		{
			DataInputStream in = openStream(name);
			Animation[] list = Animation.readAll(in);
			in.close();
			return list;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A read error yields an empty list rather than null.
			return new Animation[0];
		}
	}

	private static void loadStyles()
	{
		try
		{
			DataInputStream in = openStream("css.bin");
			// css.bin holds a colour table, then per text style a font (face, style and size
			// bytes) and a colour.
			colors = new int[in.readShort()];
			for (int i = 0; i < colors.length; i++)
			{
				colors[i] = in.readInt();
			}
			int n = in.readShort();
			styleFonts = new Font[n];
			styleColors = new int[n];
			for (int i = 0; i < n; i++)
			{
				styleFonts[i] = Font.getFont(in.readByte(), in.readByte(), in.readByte());
				styleColors[i] = in.readInt();
			}
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static void loadTexts()
	{
		try
		{
			DataInputStream in = openStream("string.bin");
			// string.bin holds, per text id, its string and a layout array.
			int n = in.readShort();
			texts = new String[n];
			textLayouts = new short[n][];
			for (int i = 0; i < n; i++)
			{
				texts[i] = in.readUTF();
				textLayouts[i] = GameUtils.readShortArray(in);
			}
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ states

	public static void setState(int state)
	{
		// Recorded before the entry work below, so previousState is always the state left.
		previousState = (byte) gameState;
		gameState = state;
		// Only these states have entry work; any other state just changes gameState.
		switch (state)
		{
		case 2:
			enterTitle();
			break;
		case 4:
			playMusic(2);
			break;
		case 5:
		case 6:
			SoundManager.stopMusic();
			// Sound 0 plays on a clear and 1 on a loss. A clear also credits both reward values to
			// the hero's gold, so a hero must exist here.
			SoundManager.playSound(state == 6 ? 0 : 1);
			if (state == 6)
				hero.addGold(rewardValueA + rewardValueB);
			setScreenButtons("btretry", "btstages");
			break;
		case 7:
			// The system menu always opens on its first row.
			systemMenuIndex = 0;
			GameMenu.pushScreen(14);
			break;
		case 8:
			inStage = false;
			enterStageSelect();
			break;
		case 9:
			GameMenu.pushScreen(9);
			break;
		}
	}

	/**
	 * The system menu (screen 14), whose rows are resume, save, sound and back to the title.
	 */
	private static void updateSystem()
	{
		if (MenuButton.dialogVisible)
			return;
		// Up (1) and down (2) move within rows 0 to 3 and stop at the ends.
		if (Input.isPressed(1) && systemMenuIndex > 0)
			systemMenuIndex--;
		else if (Input.isPressed(2) && systemMenuIndex < 3)
			systemMenuIndex++;
		else if (Input.isPressed(0x2000))
		{
			// Back leaves screen 14 for the pause screen.
			GameMenu.popScreen();
			setState(9);
		}
		else if (Input.isPressed(0x1000 | 0x4000))
		{
			// The answer to the row 3 prompt is read in pointerReleased under state 7.
			switch (systemMenuIndex)
			{
			case 0:
				GameMenu.popScreen();
				setState(4);
				break;
			case 1:
				GameMenu.pushScreen(111);
				break;
			case 2:
				toggleSound();
				break;
			default:
				int lang = CMIDlet.languageType;
				MenuButton.showDialog(GameText.backToMenuPrompts[lang], GameText.yesLabels[lang], GameText.noLabels[lang]);
				break;
			}
		}
	}

	/**
	 * The buttons of the result and stage select screens: two in a row, or three to a row.
	 */
	private static void setScreenButtons(String... names)
	{
		screenButtons = new MenuButton[names.length];
		for (int i = 0; i < names.length; i++)
		{
			screenButtons[i] = MenuButton.createButton(GameUtils.loadImage(names[i]));
			// Two buttons sit at x 160 and 320 on y 270. With five, button 4 goes to x 90 + 150 =
			// 240, y 250 + 44 = 294.
			if (names.length == 2)
				screenButtons[i].setHome(160 + i * 160, 270);
			else
				screenButtons[i].setHome(90 + i % 3 * 150, 250 + i / 3 * 44);
		}
	}

	// ------------------------------------------------------------------ stages

	private static void enterStageSelect()
	{
		// One cell per stage in a horizontal selector, with the two dot images passed to the
		// panel.
		stagePanel = ScrollPanel.create(ScrollPanel.MODE_HSELECTOR, new short[] { 40, 80, 400, 150 }, stageNames.length, 1, 3);
		stagePanel.setOrigin(50, 100);
		stagePanel.setItemSize(120, 110);
		stagePanel.setCellSpacing(130, 0);
		stagePanel.setImages(new Image[] { GameUtils.loadImage("dot0"), GameUtils.loadImage("dot1") });
		setScreenButtons("btback", "btshop", "btbag", "btskills", "btstatus");
		playMusic(1);
	}

	/**
	 * The hero's menus from the stage select (state 10): the shop (screen 12), the bag (5), the
	 * skills (7) and the status (3). Leaving them returns to the stage select.
	 */
	private static void openHeroMenu(int button)
	{
		setState(10);
		GameMenu.setSubMenu((byte) 0);
		GameMenu.setShopListId((byte) 0);
		// Buttons 1 to 4 index the table at button - 1, so button 2 opens screen 5. Button 0 is
		// back and is handled in pointerReleased.
		GameMenu.pushScreen(new int[] { 12, 5, 7, 3 }[button - 1]);
	}

	/**
	 * A stage is open when it is the first or the one before it has stars.
	 */
	static boolean isStageOpen(int stage)
	{
		// Stage 3 opens once stageRatings[2] is at least 1. Stage 0 never reads the table, so
		// index -1 is never used.
		return stage == 0 || stageRatings[stage - 1] > 0;
	}

	/**
	 * Loads a stage's scene and starts playing it.
	 */
	static void startStage(int stage)
	{
		currentStage = stage;
		// A fresh array, so counts from an earlier stage never carry over. A stage's table must
		// have at most 10 entries, and its slot flags at least 3.
		typeCounts = new int[10];
		for (int i = 0; i < stageTypeCounts[stage].length; i++)
			typeCounts[i] = stageTypeCounts[stage][i];
		for (int i = 0; i < 3; i++)
			slotFlags[i] = stageSlotFlags[stage][i];
		for (int g = 0; g < skillLevels.length; g++)
		{
			// Negative SkillTable levels count as 0.
			skillLevels[g] = Math.max(0, SkillTable.levels[g][0]);
			for (int r = 0; r < skillBonus[g].length; r++)
				skillBonus[g][r] = SkillTable.getValueAt(g, r, 5);
		}
		upgradePoints = stageMoney[stage];
		stageCleared = timerRunning = false;
		rewardCount = rewardValueA = rewardValueB = 0;
		waveNumber = waveTimer = 0;
		inStage = true;
		// The first play of stage 1 is its tutorial at step 5: a hint once two creeps are out.
		sceneStep = stage == 0 && stageRatings[0] == 0 ? 5 : 0;
		// The scene loads after every stage counter is reset; setState(4) then starts the level
		// music.
		loadScene(stageScenes[stage]);
		setState(4);
	}

	/**
	 * Builds a scene: its map, camera, bounds and actors. The hero is kept across scenes: the
	 * scene's hero record only places it.
	 */
	static void loadScene(int scene)
	{
		currentScene = sceneId = scene;
		// Cleared so a change queued in the old scene is not applied to this one.
		nextScene = -1;
		waveUnitId = -1;
		// Both tables are emptied before the scene's records fill them again.
		for (int i = 0; i < actors.length; i++)
			actors[i] = null;
		for (int i = 0; i < slots.length; i++)
			slots[i] = null;
		TileMap.setMap(sceneMaps[scene]);
		Camera.initView((short) 0, (short) 0, (short) 480, (short) 320);
		Camera.setTargetRect(0, 0, TileMap.getWidth(), TileMap.getHeight());
		AreaTrigger.setBounds(0, 0, TileMap.getWidth(), TileMap.getHeight());
		AreaTrigger.clearCurrent();
		GameObject.reset();
		for (int i = 0; i < sceneActors[scene].length; i++)
		{
			short[] rec = sceneActors[scene][i];
			// A copy, so an actor that changes its props leaves the scene table as loaded for the
			// next build of this scene.
			short[] props = new short[rec.length];
			System.arraycopy(rec, 0, props, 0, rec.length);
			// With a hero present, a hero record (class code 0) only gives it the record's id and
			// position. With none yet, createActor builds one and it becomes the hero.
			if (typeClassCodes[props[0]] == 0 && hero != null)
			{
				hero.attributes[1] = props[1];
				hero.setPosition(props[8], props[9]);
				registerActor(hero);
			}
			else
			{
				Actor a = createActor(props);
				if (a instanceof Hero)
				{
					hero = (Hero) a;
					GameMenu.setPlayerData(hero);
				}
			}
		}
		players = new Actor[] { hero };
		// The lists are complete before the camera focuses and the scene runs.
		refreshActors();
		Camera.setZone(null, true);
		Camera.focusOn(hero, true);
	}

	/**
	 * One tick of play: every live actor and drop, the bullets, the camera, the waves, the hero's
	 * buff, and the end of the stage.
	 */
	private static void updateStage()
	{
		// In a scene without a base the fire key makes the hero attack.
		hero.nextAction = (short) (getActor(waveUnitId) == null && Input.isPressed(0x4000) ? 3 : -1);
		// The loop stops once an update leaves state 4, so no further actor runs in a paused or
		// finished stage.
		for (int i = 0; i < actors.length && gameState == 4; i++)
		{
			Actor a = actors[i];
			if (a != null && a.hasStateFlag(8))
			{
				a.update();
				a.updateSpriteFrame();
			}
		}
		for (int i = 0; i < slots.length; i++)
		{
			Actor s = slots[i];
			if (s != null)
			{
				s.update();
				s.updateSpriteFrame();
			}
		}
		GameObject.updateAll();
		Camera.updateCamera(false);
		// Walkers flagged 256 leave the registry only after all of this tick's updates; the lists
		// are then rebuilt without them.
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i] instanceof PathWalker && actors[i].hasStateFlag(256))
				actors[i] = null;
		}
		refreshActors();
		sendWaves();
		// A finished task advances the tutorial step and shows the hint for 60 ticks, about 4.2
		// seconds.
		if (taskTriggered)
		{
			taskTriggered = false;
			sceneStep++;
			hintTicks = 60;
		}
		if (hintTicks > 0)
			hintTicks--;
		if (shakeTicks > 0)
			shakeTicks--;
		if (hero.skillCooldown > 0)
			hero.skillCooldown--;
		// The notice hides once the hero loses the status flag that BUFF_STATUS maps its kind to.
		if (BuffNotice.visible && !hero.statusFlags[BUFF_STATUS[BuffNotice.kind]])
			BuffNotice.visible = false;
		// The result screen comes last, so all of this tick's updates have run.
		if (stageCleared && gameState == 4)
			setState(6);
	}

	/**
	 * The wave schedule: waveInterval ticks after the last wave is gone, the next one is queued on
	 * the spawner, typeCounts[i] walkers of each kind on each open lane. questVars[23] holds the
	 * wave number, which makes walkers stronger.
	 */
	private static void sendWaves()
	{
		Actor base = getActor(waveUnitId);
		// The || stops before ++waveTimer unless a base exists, waves remain below base.stats[24]
		// and the spawn queue is empty, so the timer counts only then. With waveInterval 40 the
		// next wave is queued 40 ticks after the queue empties.
		if (base == null || waveNumber >= base.stats[24] || EventPlayer.queueCount > 0 || ++waveTimer < waveInterval)
			return;
		waveTimer = 0;
		// Stored before it is raised, so the first wave sets questVars[23] to 0.
		questVars[23] = (short) waveNumber++;
		for (int t = 0; t < WaveUnit.typeIds.size(); t++)
		{
			// The type table keeps kinds as strings, hence the parse.
			int kind = Integer.parseInt((String) WaveUnit.typeIndexById.get(WaveUnit.typeIds.elementAt(t)));
			// Three walkers of a kind on two open lanes queue 6 entries, each walker sent to both
			// lanes in turn.
			for (int c = 0; c < typeCounts[kind]; c++)
			{
				for (int l = 0; l < WaveUnit.slotIds.size(); l++)
					EventPlayer.enqueue(kind, Integer.parseInt((String) WaveUnit.slotIds.elementAt(l)));
			}
		}
	}

	/**
	 * A tap on the play field: a HUD skill button, then a drop, then a tower spot; in a scene
	 * without a base the hero walks to the tapped point.
	 */
	private static void tapStage(int x, int y)
	{
		for (int i = 0; i < Hero.skillButtons.length; i++)
		{
			if (GameUtils.isPointInRect(x, y, Hero.skillButtons[i]))
			{
				// Buttons 0 to 2 cast skills 12 to 14 at once through onIdle. nextAction is then
				// reset so the skill does not repeat next tick; button 3 pauses.
				if (i < 3)
				{
					hero.nextAction = (short) (12 + i);
					hero.onIdle();
					hero.nextAction = -1;
				}
				else
					setState(9);
				return;
			}
		}
		for (int i = 0; i < slots.length; i++)
		{
			// A slot that handles the tap consumes it.
			if (slots[i] != null && slots[i].handleEvent(x, y))
				return;
		}
		// Screen coordinates become map coordinates through the camera.
		int mx = x + Camera.getCameraX(), my = y + Camera.getCameraY();
		int tw = TileMap.getTileWidth(), th = TileMap.getTileHeight();
		for (int i = 0; i < actors.length; i++)
		{
			// A spot matches when the tap falls in its tile: with tiles 32 wide, map x 100 and a
			// spot at x 96 are both in column 3.
			if (actors[i] instanceof SkillActor && actors[i].attributes[8] / tw == mx / tw && actors[i].attributes[9] / th == my / th)
			{
				buildOrUpgrade((SkillActor) actors[i]);
				return;
			}
		}
		// Only in a scene without a base does a tap that nothing claimed move the hero, passing
		// its attributes[15].
		if (getActor(waveUnitId) == null)
			hero.setTarget((short) mx, (short) my, hero.attributes[15], false);
	}

	/**
	 * Builds a tower on its spot for its type's cost, or raises a built one a level while the
	 * money pays for it; "noable" when it does not.
	 */
	static void buildOrUpgrade(SkillActor t)
	{
		// A spot without state flag 8 is unbuilt. Building charges its type's value and sets that
		// flag, which makes updateStage run it.
		if (!t.hasStateFlag(8))
		{
			int cost = typeValues[t.attributes[0]];
			if (upgradePoints < cost)
			{
				SoundManager.playSound(4);
				return;
			}
			upgradePoints -= cost;
			t.setBuildCost(cost);
			t.addFlag(8);
		}
		else
		{
			int cost = t.getUpgradeCost();
			// A level-up is refused at the top level or when the money falls short. Sound 4 marks
			// a refusal and sound 3 a success.
			if (t.isMaxLevel() || upgradePoints < cost)
			{
				SoundManager.playSound(4);
				return;
			}
			upgradePoints -= cost;
			t.applyLevel((short) (t.stats[0] + 1), true);
		}
		SoundManager.playSound(3);
		// Rebuilt so the new or raised tower is in the lists at once.
		refreshActors();
	}

	private static void paintStage(Graphics g)
	{
		int cx = Camera.getCameraX(), cy = Camera.getCameraY();
		// Even ticks shift the view right and odd ticks left by shakeAmount until shakeTicks runs
		// out.
		if (shakeTicks > 0)
			cx += (shakeTicks % 2 == 0 ? shakeAmount : -shakeAmount);
		TileMap.draw(g, cx, cy);
		// Rebuilt every frame from three kinds: 0 for registry actors, 1 for slots, then game
		// objects, each given with its map position.
		TileMap.clearDrawList();
		for (int i = 0; i < actors.length; i++)
		{
			Actor a = actors[i];
			// Removed actors (flag 256) and actors outside the spotlight are left out.
			if (a != null && a.hasStateFlag(8) && !a.hasStateFlag(256) && inSpotlight(a))
				TileMap.addToDrawList((short) i, (byte) 0, a.attributes[8], a.attributes[9], (short) 0);
		}
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i] != null)
				TileMap.addToDrawList((short) i, (byte) 1, slots[i].attributes[8], slots[i].attributes[9], (short) 1);
		}
		GameObject.addAllToDrawList();
		for (int i = 0; i < TileMap.drawCount; i++)
		{
			int id = TileMap.drawIds[i];
			// Ids are read per kind, so one number can name both a registry actor and a slot.
			switch (TileMap.drawKinds[i])
			{
			case 0:
				actors[id].draw(g, actors[id].attributes[8] - cx, actors[id].attributes[9] - cy);
				break;
			case 1:
				if (slots[id] != null)
					slots[id].draw(g, slots[id].attributes[8] - cx, slots[id].attributes[9] - cy);
				break;
			default:
				GameObject.drawById(g, id);
				break;
			}
		}
		// Bubbles are drawn after every body so no actor covers them.
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i] instanceof DialogScript)
				((DialogScript) actors[i]).renderBubble(g);
		}
		g.setClip(0, 0, 480, 320);
		Actor base = getActor(waveUnitId);
		// The top bar shows only with a base: its lives (stats[23]), the money and the wave out of
		// stats[24].
		if (base != null)
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, 480, 22);
			g.setFont(GameText.fontMedium);
			g.setColor(0xFFFFFF);
			boolean zh = CMIDlet.languageType == CMIDlet.LANGUAGE_CHINESE;
			g.drawString((zh ? "生命 " : "Lives ") + base.stats[23], 8, 2, 20);
			g.drawString("$ " + upgradePoints, 170, 2, 20);
			g.drawString((zh ? "波 " : "Wave ") + waveNumber + "/" + base.stats[24], 300, 2, 20);
		}
		if (hintTicks > 0)
		{
			g.setFont(GameText.fontMedium);
			g.setColor(0xFFE040);
			g.drawString(getText(2), 240, 28, 17);
		}
		for (int i = 0; i < Hero.skillButtons.length; i++)
		{
			short[] r = Hero.skillButtons[i];
			// The pause button is always ready; the three skill buttons turn grey while the
			// cooldown runs.
			boolean ready = i == 3 || hero.skillCooldown <= 0;
			// The button at 2 - kind lights while a buff notice shows: kind 0 lights button 2, and
			// kind 2 lights button 0.
			g.setColor(BuffNotice.visible && i == (2 - BuffNotice.kind) ? 0xD0A020 : ready ? 0x2E6DB4 : 0x505050);
			g.fillRect(r[0], r[1], r[2], r[3]);
			g.setColor(0xFFFFFF);
			g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
			g.setFont(GameText.fontSmall);
			g.drawString(SKILL_LABELS[i], r[0] + r[2] / 2, r[1] + r[3] / 2 - 8, 17);
		}
	}

	private static void paintStageSelect(Graphics g)
	{
		drawBackground(g);
		g.setFont(GameText.fontMedium);
		java.util.Vector cells = stagePanel.layoutItems();
		for (int i = 0; i < cells.size(); i++)
		{
			// Each cell is {x, y, width, height, stage}.
			int[] c = (int[]) cells.elementAt(i);
			boolean open = isStageOpen(c[4]);
			g.setColor(open ? 0x2E6DB4 : 0x505050);
			g.fillRect(c[0], c[1], c[2], c[3]);
			g.setColor(0xFFFFFF);
			g.drawRect(c[0], c[1], c[2] - 1, c[3] - 1);
			g.drawString(stageNames[c[4]], c[0] + c[2] / 2, c[1] + 12, 17);
			g.setColor(0xFFE040);
			g.drawString(open ? stars(stageRatings[c[4]]) : (CMIDlet.languageType == CMIDlet.LANGUAGE_CHINESE ? "未开启" : "Locked"), c[0] + c[2] / 2, c[1] + 60, 17);
		}
		stagePanel.paint(g);
		MenuButton.drawAll(g, screenButtons);
	}

	private static String stars(int rating)
	{
		// The rating must be 0 to 3; it picks a three-character window. Rating 2 gives
		// substring(1, 4), two filled stars and one empty; rating 0 gives three empty ones.
		return "★★★☆☆☆".substring(3 - rating, 6 - rating);
	}

	private static void paintResult(Graphics g)
	{
		// The stage stays drawn under the result panel.
		paintStage(g);
		g.setColor(0x1E2A44);
		g.fillRect(110, 70, 260, 170);
		g.setColor(0xC8D0E0);
		g.drawRect(110, 70, 259, 169);
		boolean zh = CMIDlet.languageType == CMIDlet.LANGUAGE_CHINESE;
		g.setFont(GameText.fontLarge);
		g.setColor(0xFFFFFF);
		if (gameState == 6)
		{
			g.drawString(zh ? "过关!" : "Stage cleared!", 240, 84, 17);
			g.setColor(0xFFE040);
			g.drawString(stars(stageRatings[currentStage]), 240, 124, 17);
			g.setFont(GameText.fontMedium);
			g.setColor(0xFFFFFF);
			g.drawString((zh ? "奖励 " : "Rewards ") + rewardCount + ": " + (rewardValueA + rewardValueB), 240, 170, 17);
		}
		else
		{
			g.drawString(zh ? "失败" : "Stage failed", 240, 120, 17);
		}
		MenuButton.drawAll(g, screenButtons);
	}


	/**
	 * The title: its buttons, its music, and on the first run the settings dialog.
	 */
	static void enterTitle()
	{
		// Set directly rather than through setState, so previousState keeps its value when the
		// title opens this way.
		gameState = 2;
		inStage = false;
		for (int i = 0; i < titleButtons.length; i++)
		{
			String name = TITLE_IMAGES[i];
			if (i == 2 && !SoundManager.musicEnabled)
			{
				name = "btsoundoff";
			}
			titleButtons[i] = MenuButton.createButton(GameUtils.loadImage(name));
			// Two to a row, 48 pixels apart: button 2 sits at 160, 218 and button 5 at 320, 266.
			titleButtons[i].setHome(160 + (i & 1) * 160, 170 + (i >> 1) * 48);
		}
		playMusic(0);
		// The settings dialog shows on each title entry until a choice has been saved under the
		// config key.
		if (readSetting("def_monkey_Config", 0) == 0)
		{
			showConfigDialog();
		}
	}

	private static void showConfigDialog()
	{
		// Android dialogs are built on the UI thread, so the dialog is posted there from the tick.
		host.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ConfigClickListener listener = new ConfigClickListener();
				new AlertDialog.Builder(host).setTitle(CMIDlet.languageType == CMIDlet.LANGUAGE_CHINESE ? "设置" : "Settings")
						.setMessage(CMIDlet.languageType == CMIDlet.LANGUAGE_CHINESE ? "开启音乐和音效?" : "Play with music and sound?")
						.setPositiveButton(GameText.yesLabels[CMIDlet.languageType], listener)
						.setNegativeButton(GameText.noLabels[CMIDlet.languageType], listener).setCancelable(false)
						.show();
			}
		});
	}

	/**
	 * Applies the settings: the defaults from config.bin (music, sound, difficulty) unless a setting
	 * has been saved already.
	 */
	public static void applyConfig()
	{
		short[] d = configDefaults;
		// The config.bin values act only as fallbacks for unsaved settings, while difficulty
		// always comes from config.bin.
		SoundManager.musicEnabled = readSetting("def_monkey_Music", d[0]) == 1;
		SoundManager.soundEnabled = readSetting("def_monkey_Sound", d[1]) == 1;
		difficulty = d[2];
		// The title replays its own track; elsewhere the track that was loaded resumes.
		playMusic(gameState == 2 ? 0 : musicIndex);
	}

	private static void showExitPrompt()
	{
		int lang = CMIDlet.languageType;
		MenuButton.showDialog(GameText.exitPrompts[lang], GameText.yesLabels[lang], GameText.noLabels[lang]);
	}

	private static void onTitleButton(int index)
	{
		switch (index)
		{
		case 0:
			// A new game clears all stars and skill levels and drops the hero, so the first
			// scene's hero record builds a new one.
			java.util.Arrays.fill(stageRatings, (short) 0);
			SkillTable.resetLevels();
			hero = null;
			loadScene(stageScenes[0]);
			setState(8);
			break;
		case 1:
			setState(13);
			// The load screen is pushed over state 13.
			GameMenu.pushScreen(13);
			break;
		case 2:
			boolean on = toggleSound();
			titleButtons[2] = MenuButton.createButton(GameUtils.loadImage(on ? "btsoundon" : "btsoundoff"));
			// The replaced button goes back to the sound button's place.
			titleButtons[2].setHome(160, 218);
			break;
		case 3:
			// Buttons 3 and 4 open the ad service under two placement names.
			AdunionIns.GetInstance(host).ShowAds("def_monkey_gamedefault");
			break;
		case 4:
			AdunionIns.GetInstance(host).ShowAds("def_monkey_gamedetail");
			break;
		case 5:
			showExitPrompt();
			break;
		}
	}

	/**
	 * Turns music and sound effects on or off together and keeps the choice.
	 */
	static boolean toggleSound()
	{
		// One switch drives both music and sound, and both keys are saved with the same value.
		boolean on = !SoundManager.musicEnabled;
		SoundManager.musicEnabled = on;
		SoundManager.soundEnabled = on;
		saveSetting("def_monkey_Music", on ? 1 : 0);
		saveSetting("def_monkey_Sound", on ? 1 : 0);
		if (on)
			playMusic(musicIndex);
		else
			SoundManager.stopMusic();
		return on;
	}

	/**
	 * Plays SoundManager.musicFiles[index], releasing the music that played before.
	 */
	static void playMusic(int index)
	{
		// The track is reloaded only when the index changes or none is loaded; a negative index
		// leaves no handle.
		if (index != musicIndex || musicHandle == null)
		{
			SoundManager.releaseMusic(musicHandle);
			musicHandle = index < 0 ? null : SoundManager.loadMusic(SoundManager.musicFiles[index]);
			musicIndex = index;
		}
		SoundManager.playMusic(musicHandle);
	}

	private static void updateMenus()
	{
		if (GameMenu.dialogActive)
		{
			// Select or fire answers 1, and back answers 2. Keys are cleared so the same press
			// does not reach the screen updated below.
			if (Input.isPressed(0x1000 | 0x4000))
				GameMenu.dialogResult = 1;
			else if (Input.isPressed(0x2000))
				GameMenu.dialogResult = 2;
			if (GameMenu.dialogResult > 0)
			{
				GameMenu.dialogActive = false;
				Input.clearKeys();
			}
		}
		// A negative screen id means no screen is open.
		if (GameMenu.getCurrentScreen() >= 0)
		{
			GameMenu.updateCurrentScreen();
		}
	}

	// ------------------------------------------------------------------ painting and input

	protected void paint(Graphics g)
	{
		g.setClip(0, 0, 480, 320);
		switch (gameState)
		{
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, 480, 320);
			g.setColor(0x3060C0);
			// A full bar is 100 * 3 = 300 pixels, the width of its outline.
			g.fillRect(90, 200, shownProgress * 3, 16);
			g.setColor(0xFFFFFF);
			g.drawRect(90, 200, 300, 16);
			g.setFont(GameText.fontMedium);
			g.drawString((CMIDlet.languageType == CMIDlet.LANGUAGE_CHINESE ? "加载中 " : "Loading ") + shownProgress + "%", 240, 180, 33);
			break;
		case 2:
			drawBackground(g);
			MenuButton.drawAll(g, titleButtons);
			g.setColor(0xFFFFFF);
			MenuButton.drawDialog(g);
			break;
		case 4:
		case 12:
			paintStage(g);
			break;
		case 5:
		case 6:
			paintResult(g);
			break;
		case 8:
			paintStageSelect(g);
			break;
		default:
			// Menu states paint the current screen, its key hints and any open dialogs on top.
			GameMenu.paintEntries(g);
			GameMenu.paintKeyHints(g, 0);
			if (GameMenu.dialogActive)
				GameMenu.paintDialog(g);
			g.setColor(0xFFFFFF);
			MenuButton.drawDialog(g);
			break;
		}
	}

	/**
	 * What sits behind a menu screen: the stage being played, else the title backdrop.
	 */
	public static void drawBackground(Graphics g)
	{
		if (inStage)
		{
			paintStage(g);
			return;
		}
		g.setColor(0x102040);
		g.fillRect(0, 0, 480, 320);
		Image title = GameUtils.loadImage("title");
		if (title != null)
			g.drawImage(title, 240, 160, 3);
	}

	protected void keyPressed(int keyCode)
	{
		Input.keyDown(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		Input.keyUp(keyCode);
	}

	protected void pointerPressed(int x, int y)
	{
		// An open button dialog takes every tap first, whatever the state.
		if (gameState == 2 || MenuButton.dialogVisible)
		{
			if (MenuButton.dialogVisible)
				MenuButton.hitTestButtons(x, y);
			else
				MenuButton.findHitButton(titleButtons, x, y);
		}
		else if (gameState == 4)
			tapStage(x, y);
		else if (gameState == 5 || gameState == 6 || gameState == 8)
		{
			MenuButton.findHitButton(screenButtons, x, y);
			if (gameState == 8)
				stagePanel.press(x, y);
		}
		else if (gameState != 0)
		{
			// Taps on a menu dialog's buttons become key bits that updateMenus reads on the next
			// tick.
			if (GameMenu.dialogActive)
			{
				if (GameUtils.isPointInRect(x, y, GameMenu.dialogLeftButtonRect))
					Input.keys |= 0x1000;
				else if (GameUtils.isPointInRect(x, y, GameMenu.dialogRightButtonRect))
					Input.keys |= 0x2000;
			}
			else if (GameMenu.getCurrentScreen() == 13)
				GameMenu.onPointerLoad(x, y);
			else
				GameMenu.onPointer(x, y);
		}
	}

	protected void pointerDragged(int x, int y)
	{
		if (gameState == 8)
			stagePanel.drag(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		if (gameState == 5 || gameState == 6 || gameState == 8)
		{
			// Buttons act on release; a negative result means no button was hit.
			int b = MenuButton.findReleasedButton(screenButtons, x, y);
			if (gameState == 8)
			{
				// Always called, so the panel ends its press even when a button took the release.
				int stage = stagePanel.release(x, y);
				if (b == 0)
					setState(2);
				else if (b > 0)
					openHeroMenu(b);
				else if (stage >= 0 && isStageOpen(stage))
					startStage(stage);
			}
			else if (b == 0)
				startStage(currentStage);
			else if (b == 1)
				setState(8);
		}
		else if (gameState == 7 && MenuButton.dialogVisible)
		{
			// In the system menu, the prompt's first button (0) leaves for the title.
			if (MenuButton.releaseAndHide(x, y) == 0)
			{
				GameMenu.popScreen();
				setState(2);
			}
		}
		else if (gameState == 2)
		{
			if (MenuButton.dialogVisible)
			{
				if (MenuButton.releaseAndHide(x, y) == 0)
				{
					// Confirming the exit prompt frees the music before the MIDlet is destroyed.
					SoundManager.releaseMusic(musicHandle);
					musicHandle = null;
					CMIDlet.midlet.destroyApp(true);
				}
			}
			else
				onTitleButton(MenuButton.findReleasedButton(titleButtons, x, y));
		}
	}

	// ------------------------------------------------------------------ settings and saves

	private static SharedPreferences prefs()
	{
		// Every setting and save label shares one private preferences file.
		return CMIDlet.midlet.getSharedPreferences("def_monkey", Context.MODE_PRIVATE);
	}

	public static void saveSetting(String key, int value)
	{
		// commit writes at once, and its result is not checked.
		prefs().edit().putInt(key, value).commit();
	}

	static int readSetting(String key, int fallback)
	{
		return prefs().getInt(key, fallback);
	}

	public static String[] getSaveLabels()
	{
		return saveLabels;
	}

	public static void readSaveLabels()
	{
		readSaveLabel(1);
		readSaveLabel(2);
	}

	/**
	 * Reads whether slot (1-based) holds a save, and its label.
	 */
	public static void readSaveLabel(int slot)
	{
		String label = prefs().getString("def_monkey_Label" + slot, null);
		// Slots are 1-based, so slot 1 uses index 0. No stored label marks the slot empty and
		// shows the empty text in the current language.
		saveSlotUsed[slot - 1] = label != null;
		saveLabels[slot - 1] = label != null ? label : (CMIDlet.languageType == CMIDlet.LANGUAGE_CHINESE ? "空" : "Empty");
	}

	// ------------------------------------------------------------------ actors

	public static void registerActor(Actor a)
	{
		// The actor replaces whatever held its id.
		actors[a.attributes[1]] = a;
	}

	public static Actor getActor(int id)
	{
		// Out-of-range ids, such as waveUnitId's -1, give null, which callers read as no such
		// actor.
		return id >= 0 && id < actors.length ? actors[id] : null;
	}

	/**
	 * Builds the actor of the class that its type's class code names, then
	 * sets its properties, which registers it and runs its init.
	 */
	public static Actor createActor(short[] props)
	{
		Actor a;
		switch (typeClassCodes[props[0]])
		{
		case 0:
			a = new Hero();
			break;
		case 1:
			a = new DefenderUnit();
			break;
		case 2:
			a = new PathWalker();
			break;
		case 3:
			a = new AreaTrigger();
			break;
		case 4:
			a = new WaveUnit();
			break;
		case 5:
			a = new EventPlayer();
			break;
		case 6:
			a = new SkillActor();
			break;
		case 7:
			a = new TimedUnit();
			break;
		case 8:
			a = new RewardUnit();
			break;
		case 9:
			a = new Turret(0);
			break;
		case 10:
			a = new Turret2();
			break;
		case 11:
		case 12:
			// Class codes 11 and 12 give checkpoint variants 0 and 1; any code above 14 builds a
			// Projectile.
			a = new Checkpoint(typeClassCodes[props[0]] - 11);
			break;
		case 13:
			a = new Camera();
			break;
		case 14:
			a = new DialogScript();
			break;
		default:
			a = new Projectile();
			break;
		}
		// -1 marks the actor as not following a cutscene track.
		a.scriptIndex = -1;
		if (a instanceof DialogScript)
		{
			// Its one trigger: the hero inside its box starts script attributes[5].
			a.triggers = new byte[][] { { 0 } };
			// Set before setProps, because setProps runs the actor's init; props[5] picks the
			// script.
			a.triggerScripts = new byte[][] { scripts[props[5]] };
		}
		a.setProps(props);
		return a;
	}

	/**
	 * A live copy of a template actor, registered under the first free id.
	 */
	public static Actor activateActor(Actor template)
	{
		short[] props = new short[template.attributes.length];
		System.arraycopy(template.attributes, 0, props, 0, props.length);
		int id = 0;
		// The copy takes the lowest free id: with ids 0 to 5 in use, it gets 6.
		while (actors[id] != null)
			id++;
		props[1] = (short) id;
		return createActor(props);
	}

	/**
	 * Rebuilds the lists derived from the registry: every live actor in id order, the enemies (type
	 * flag 2), the allies (type flag 1), the solid objects (type flag 64) and the rest.
	 */
	public static void refreshActors()
	{
		actorCount = enemyCount = allyCount = npcCount = objectCount = 0;
		for (int i = 0; i < actors.length; i++)
		{
			Actor a = actors[i];
			// Empty ids, removed actors (flag 256) and actors whose attributes[3] is 8 are left
			// out of every list.
			if (a == null || a.hasStateFlag(256) || a.attributes[3] == 8)
				continue;
			actorOrder[actorCount++] = i;
			int f = typeFlags[a.attributes[0]];
			// The first matching flag decides, so type flags 3 put an actor among the enemies
			// only. The hero never enters the last list.
			if ((f & 2) != 0)
				enemyIndices[enemyCount++] = i;
			else if ((f & 1) != 0)
				allyIndices[allyCount++] = i;
			else if ((f & 64) != 0)
				objectIndices[objectCount++] = i;
			else if (a != hero)
				npcIndices[npcCount++] = i;
		}
	}

	public static int allocSlot()
	{
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i] == null)
				return i;
		}
		// All 32 slots in use gives -1.
		return -1;
	}

	/**
	 * The first type whose class code is the given one.
	 */
	public static short findTypeByClassCode(short code)
	{
		for (short i = 0; i < typeClassCodes.length; i++)
		{
			if (typeClassCodes[i] == code)
				return i;
		}
		// No match gives type 0.
		return 0;
	}

	/**
	 * The scene index of a scene id (scene ids are their indices in scenes.bin), -1 when unknown.
	 */
	public static int findScene(int id)
	{
		return id >= 0 && id < sceneActors.length ? id : -1;
	}

	public static void setEffectShakeScreen(int amount, int millis)
	{
		shakeAmount = amount;
		// Milliseconds become whole ticks: 500 ms gives 7 ticks, and anything under 70 ms gives
		// none.
		shakeTicks = millis / frameMillis;
	}

	public static void setEffectOnlyDrawSomebodyOn(Actor[] list, int mode)
	{
		spotlight = list;
		onlyDrawSomebodyActive = true;
	}

	/**
	 * While the spotlight is on, only the actors in its list are drawn.
	 */
	private static boolean inSpotlight(Actor a)
	{
		if (!onlyDrawSomebodyActive)
			return true;
		for (Actor s : spotlight)
		{
			if (s == a)
				return true;
		}
		return false;
	}

	public static void setEffectOnlyDrawSomebodyOff()
	{
		spotlight = null;
		onlyDrawSomebodyActive = false;
	}

	/**
	 * Status icon idx: frame idx of the status animation's action 0. set is not used.
	 */
	public static void drawIcon(Graphics g, byte set, int idx, int x, int y, boolean flip)
	{
		Animation a = animations[statusEffectAnimId];
		// Icons past the frames of action 0 are skipped.
		if (a != null && idx < a.getFrameCount(0))
			a.drawFrame(g, 0, idx, x, y, flip);
	}

	/**
	 * A collected reward drop credits its value to the stage's reward B.
	 */
	public static void addRewardValueB(int value)
	{
		rewardValueB += value;
	}

	/**
	 * A collected coin credits its value to the money that builds and upgrades towers, or to the
	 * hero's gold in a scene without a base.
	 */
	public static void addMoney(int value)
	{
		if (getActor(waveUnitId) == null)
			hero.addGold(value);
		else
			upgradePoints += value;
	}

	public static boolean hasScript(DialogScript d)
	{
		// A script index of -1 marks a script point already used.
		return d.attributes[5] >= 0;
	}

	public static void triggerEvent(int id)
	{
		// Ids outside the flags table are ignored; a valid one counts up by one.
		if (id >= 0 && id < flags.length)
			flags[id]++;
	}

	/**
	 * An actor's script point: once the hero stands in its bounds box it starts the scene's
	 * cutscene, and only once, since its script index is dropped.
	 */
	public static void runActorScript(Actor a)
	{
		short[] b = a.getBoundsBox();
		// Nothing starts in a scene without tracks.
		if (scriptTracks[currentScene].length > 0
				&& GameUtils.isWithinBounds(hero.attributes[8], hero.attributes[9], b[0], b[1], b[2], b[3]))
		{
			a.triggered = true;
			a.attributes[5] = -1;
			cutsceneTrigger = a;
			scriptTick = scriptTime = 0;
			// Every live actor a track names starts that track from its beginning; ids with no
			// live actor are skipped.
			for (int t = 0; t < scriptTracks[currentScene].length; t++)
			{
				Actor actor = getActor(trackActors[currentScene][t]);
				if (actor != null)
				{
					actor.scriptIndex = (short) t;
					actor.scriptPos = 0;
				}
			}
			setState(12);
		}
	}

	/**
	 * One tick of the cutscene (state 12): the clock advances and every actor on a track follows
	 * it; when no track is left, play goes on and the trigger's event is over.
	 */
	private static void updateCutscene()
	{
		scriptTick++;
		// The script clock runs at a third of the tick rate: tick 7 gives time 2.
		scriptTime = (short) (scriptTick / 3);
		boolean playing = false;
		for (int i = 0; i < actors.length; i++)
		{
			Actor a = actors[i];
			if (a != null && a.scriptIndex >= 0)
			{
				a.followScript();
				a.updateSpriteFrame();
				// An actor drops out once followScript leaves its scriptIndex below 0; the
				// cutscene ends when none is left.
				playing |= a.scriptIndex >= 0;
			}
		}
		if (!playing)
		{
			cutsceneTrigger.triggered = false;
			setState(4);
		}
	}

	/**
	 * A checkpoint's scene change: a stage's scene starts that stage, any other scene is loaded
	 * with the hero at the checkpoint's spot in it.
	 */
	static void changeScene(int scene)
	{
		activeCheckpoint = null;
		for (int i = 0; i < stageScenes.length; i++)
		{
			if (stageScenes[i] == scene)
			{
				startStage(i);
				return;
			}
		}
		loadScene(scene);
	}

	public static int[] getActiveQuests()
	{
		return questsWhere(false);
	}

	public static int[] getFinishedQuests()
	{
		return questsWhere(true);
	}

	private static int[] questsWhere(boolean finished)
	{
		int n = 0;
		int[] ids = new int[questStates.length];
		for (int i = 0; i < questStates.length; i++)
		{
			// State 100 means finished, and negative states count as neither. For states {100, 40,
			// -1} the active list is {1} and the finished list {0}.
			if ((questStates[i] == 100) == finished && questStates[i] >= 0)
				ids[n++] = i;
		}
		int[] r = new int[n];
		System.arraycopy(ids, 0, r, 0, n);
		return r;
	}

	/**
	 * Writes the stage progress, the hero (stats, items, skills) and, inside a stage, its money,
	 * cleared waves and scene actors to the app's private storage under name + slot, and the slot's
	 * label.
	 */
	public static boolean saveGame(String name, int slot)
	{
		try
		{
			// One private file per slot, named by name followed by the slot number.
			DataOutputStream out = new DataOutputStream(CMIDlet.midlet.openFileOutput(name + slot, Context.MODE_PRIVATE));
			GameUtils.writeShortArray(stageRatings, out);
			out.writeInt(currentStage);
			out.writeBoolean(hero != null);
			if (hero != null)
			{
				hero.writeState(out);
				hero.writeSlots(out);
			}
			out.writeBoolean(inStage);
			// loadGame reads these fields back in exactly this order.
			if (inStage)
			{
				out.writeInt(upgradePoints);
				out.writeShort(WaveUnit.currentCount);
				for (int i = 0; i < sceneActors[currentScene].length; i++)
				{
					// Scene actors are written in the order of the scene's records, looked up by
					// their ids. loadGame reads them in that same order after rebuilding the
					// scene.
					Actor a = actors[sceneActors[currentScene][i][1]];
					if (a != hero)
						a.writeState(out);
				}
			}
			out.close();
			int stars = 0;
			for (int i = 0; i < stageRatings.length; i++)
				stars += stageRatings[i];
			// The label is the current stage's name and the star total, such as the name followed
			// by " ★5".
			prefs().edit().putString("def_monkey_Label" + slot, stageNames[currentStage] + " ★" + stars).commit();
			readSaveLabel(slot);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads back what saveGame wrote; the game then goes on (loadState) from the stage select, or
	 * inside the saved stage, whose wave in progress starts again.
	 */
	public static boolean loadGame(String name, int slot)
	{
		try
		{
			DataInputStream in = new DataInputStream(CMIDlet.midlet.openFileInput(name + slot));
			stageRatings = GameUtils.readShortArray(in);
			currentStage = in.readInt();
			// Read before startStage, so loadScene keeps the loaded hero instead of building a new
			// one.
			hero = null;
			if (in.readBoolean())
			{
				hero = new Hero();
				hero.readState(in);
				hero.readSlots(in);
				GameMenu.setPlayerData(hero);
			}
			loadState = 8;
			if (in.readBoolean())
			{
				int money = in.readInt();
				short waves = in.readShort();
				// startStage rebuilds the scene and resets the counters; the saved money and wave
				// count then replace its values.
				startStage(currentStage);
				upgradePoints = money;
				WaveUnit.currentCount = waves;
				waveNumber = waves;
				for (int i = 0; i < sceneActors[currentScene].length; i++)
				{
					Actor a = actors[sceneActors[currentScene][i][1]];
					if (a != hero)
						a.readState(in);
				}
				loadState = 4;
			}
			in.close();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	// ------------------------------------------------------------------ text and styles

	public static String getText(int id)
	{
		return texts[id];
	}

	public static short[] getTextLayout(int id)
	{
		return textLayouts[id];
	}

	public static Font getTextFont(int style)
	{
		return styleFonts[style];
	}

	public static int getTextColor(int style)
	{
		return styleColors[style];
	}

	/**
	 * Applies the bold and italic bits of a style to the font's face and size.
	 */
	public static void setFontBI(Graphics g, Font f, int style)
	{
		// Face and size come from f, and only the style bits from the style's font.
		g.setFont(Font.getFont(f.getFace(), styleFonts[style].getStyle(), f.getSize()));
	}

	public static short toShort(byte hi, byte lo)
	{
		// lo is masked so a negative byte cannot fill the high bits: hi 0x12 and lo 0xF0 give
		// 0x12F0.
		return (short) ((hi << 8) | (lo & 0xFF));
	}
}
