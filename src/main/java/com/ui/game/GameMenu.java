/*
 * Runs the in-game menus as a stack of numeric screen ids. Most ids have their own enter, leave,
 * update, paint and pointer code, each chosen by a switch on the id. pushScreen and popScreen move
 * between screens. updateCurrentScreen runs only the top screen's key logic, while paintEntries
 * draws every stacked screen from bottom to top. The pointer handlers mostly turn taps into bits
 * OR-ed into Input.keys, so the same key logic serves both touch and keys. Tab rows use three-byte
 * cursors and long lists use nine-byte paging cursors; modal messages are boolean flags checked
 * first in each update method, and the save, load and skill messages close when dialogResult turns
 * positive.
 */
package com.ui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {

	/**
	 * Row of the main tab menu set by the last poll or tap; paintMainTabs passes it as the frame
	 * index of the highlighted tab.
	 */
	static int selectedAction;

	// 存档读取对话框状态
	public static boolean emptySlotDialog;
	public static boolean loadErrorDialog;

	/**
	 * Zeroed by every pushScreen; no other code in this file writes it.
	 */
	public static int scrollStep;

	// 操作状态标志
	private static boolean sellCountOpen;
	private static boolean actionMenuOpen;
	private static int actionMenuCursor;
	private static boolean skillNoPointsWarn;
	private static boolean skillMaxWarn;
	private static boolean skillUpWarn;
	private static boolean skillNotLearnedWarn;
	private static boolean questDetailOpen;
	private static byte shopListId;
	/**
	 * Only ever cleared here, by clearFlagX when screen 14 is entered.
	 */
	private static boolean menuFlagX;

	// 对话框状态
	private static int dialogX;
	private static int dialogY;
	private static int dialogWidth;
	private static int dialogHeight;
	private static String dialogTitle;
	private static String dialogOkText;
	private static String dialogCancelText;
	private static int dialogCursor;
	/**
	 * Hero whose stats the status, skill, shop and bag screens read and change. The enter hooks of
	 * screens 3, 5, 7 and 9 refresh it from CGame.hero; the shop keeps whatever was set last.
	 */
	private static Hero playerData;
	private static int menuTick;

	// 存档界面状态
	private static boolean saveOverwriteOpen;
	private static boolean saveErrorOpen;
	private static boolean saveSuccessOpen;
	private static boolean saveDoneOpen;
	/**
	 * Slot index 0 or 1. Save and load calls pass selectedSlot + 1, while CGame.saveSlotUsed is
	 * indexed by selectedSlot itself.
	 */
	private static int selectedSlot;
	/**
	 * Two labels, indexed by slot 0 and 1 when painted; they are copied again from
	 * CGame.getSaveLabels after each change to the save state.
	 */
	private static String[] slotLabels;

	public static boolean dialogActive;
	/**
	 * Zeroed by showDialog, and only read anywhere else in this file. The save, load and skill
	 * update methods close their message once it becomes positive; the overwrite prompt treats 1
	 * and 3 as accept and 2 as cancel.
	 */
	public static int dialogResult;

	// 面板展开相关
	public static int panelOffsetX;
	public static int panelOffsetY;
	public static int panelWidth;
	public static int panelHeight;
	public static int panelMaxWidth;
	public static int panelMaxHeight;

	/**
	 * Set by pushScreen and popScreen from the stack; popScreen, and a pushScreen that finds its
	 * id already stacked, use -1 when nothing lies below the top.
	 */
	public static int prevScreen;
	public static int currentScreen;
	/**
	 * Focus on the bag screen: 0 while keys move between the bag and equipment tabs, 1 while they
	 * move through the item list.
	 */
	public static byte menuState;
	/**
	 * One row per quest: [0] is the title with a status suffix, [1] is the description shown in
	 * the detail view.
	 */
	static String[][] questRows;

	/**
	 * Shared item pager. The shop and bag screens switch its mode and read the offset, cursor and
	 * current item from it.
	 */
	public static ItemPager player = ItemPager.instance;
	public static byte lastTab = 0;

	// 菜单项标签
	public static final String[] tabNames = { "物品", "装备", "特殊" };

	/**
	 * Three-byte cursor in the initCursor layout.
	 */
	public static byte[] tabCursor = new byte[3];

	static {
		// Static blocks run in text order, so the array above already exists here; three entries,
		// orientation 0.
		initCursor(tabCursor, tabNames.length, 0);
	}

	public static int menuMode = 0;
	private static final short[] screenSize = { 0, 0, 480, 320 };
	public static Image[] itemIcons = new Image[19];

	// 界面栈
	private static int[] screenStack = new int[15];
	/**
	 * Index of the top entry in screenStack, or -1 when the stack is empty. The array has 15
	 * slots, so at most 15 distinct ids can be stacked.
	 */
	private static int stackTop = -1;

	// 角色信息显示标签
	public static String[] statLabels = new String[13];

	private static final int COLOR_WHITE = 0xFFFFFF;
	private static final int COLOR_RED = 0xFF0000;

	/**
	 * Animation frame state for the status portrait; drawItemIcon advances it on every paint.
	 */
	private static short[] iconFrameState = new short[2];

	/**
	 * Bag screen tab cursor in the three-byte layout (0 bag, 1 equipment), reset by resetMenu with
	 * two entries and orientation 0.
	 */
	public static byte[] actionState = new byte[3];
	private static boolean pendingConfirm = false;
	public static boolean useFailedDialog = false;
	public static boolean unequipConfirmOpen = false;
	private static String unequipPrompt = "已装备物品，是否卸载？";
	/**
	 * Quantity in the bag sell picker; updateMenu keeps it between 1 and the current item's count.
	 */
	private static int selectedCount = 1;
	public static boolean cannotUseDialog = false;
	private static String cannotUseText = "不能使用";
	private static byte[] skillCursor = new byte[3];
	private static int selectedSkill = -1;
	/**
	 * Points added per learnSkill step. It is reset to 2 whenever confirm is not held and raised
	 * by one on each update while it is held.
	 */
	public static int skillPoints = 1;
	private static byte[] bagCursor = new byte[3];
	private static int bagSelected = -1;
	static byte[] tabCursorQuest = new byte[3];
	/**
	 * Nine-byte paging cursor: [0] row in view, [1] page, [2] page count, [3] page size, [4] rows
	 * on the last page, [5] to [7] values passed to initPaging, [8] extra scroll inside the page.
	 */
	public static byte[] questCursor = new byte[9];
	static int questSelected = 0;
	private static String[] menuTabs = new String[] { "属性", "背包", "技能", "系统" };
	private static byte[] tabCursorMain = new byte[3];

	static {
		// Four tabs with orientation 1, so keys 1 and 2 move this cursor in pollMenuInput.
		initCursor(tabCursorMain, menuTabs.length, 1);
	}

	public static byte subMenu = 0;
	private static boolean useCountOpen = false;
	public static boolean noGoldDialog = false;
	private static String noGoldText = "金币不足";
	/**
	 * Shop purchase quantity, kept from 1 to 999; it is not reset when the picker reopens, so it
	 * starts at the last value used.
	 */
	private static int useCount = 1;
	public static boolean slotPickDialog = false;
	private static byte maxStat = 50;
	public static boolean useDialogCloseShow = true;
	private static byte[] pickCursor = new byte[2];
	public static boolean equipDialogShow = false;
	public static boolean sortReverse = false;
	public static boolean sortByName = false;
	public static int pickedCount = 0;

	// 弹出框按钮
	public static short[] dialogLeftButtonRect = null;
	public static short[] dialogRightButtonRect = null;
	/**
	 * Fixed on-screen soft buttons as {x, y, width, height}; hitTestButtons maps them to bits 4096
	 * and 8192.
	 */
	public static final short[] leftButtonRect = new short[] { 30, 280, 40, 40 };
	public static final short[] rightButtonRect = new short[] { 410, 280, 40, 40 };

	public static int pickedIndex = -1;
	public static int sortMode = 0;
	static boolean cancelShown = true;
	static String[] itemTabNames = new String[] { "道 具", "任务物品" };
	private static byte[] itemTabCursor = new byte[3];
	private static String[] itemActionNames = new String[] { "使用", "快捷", "丢弃" };
	static String[] bagTabNames = new String[] { "使用", "合并", "登录", "详细", "丢弃" };
	static String[] storeTabNames = new String[] { "使用", "详细", "丢弃" };
	static String[] equipTabNames = new String[] { "使用", "合并", "详细", "丢弃" };
	static String[] questTabNames = new String[] { "详细", "丢弃" };
	static boolean repairDone = false;
	static boolean sellDone = false;
	static boolean dropDone = false;
	static boolean splitDone = false;
	static boolean mergeDone = false;
	static boolean loginDone = false;
	static boolean detailDone = false;
	static int queueCount = 0;
	public static boolean autoSave = false;
	public static Image[] subIcons = new Image[9];
	public static boolean sortEnabled = false;

	public static void setShopListId(byte listId) {
		shopListId = listId;
	}

	public static void pushScreen(int screenId) {
		// Looks for the id on the stack first. If it is found, everything above it is dropped by
		// lowering stackTop, so pushing a lower screen returns to it instead of stacking a copy.
		boolean found = false;
		for (int i = 0; i <= stackTop; i++) {
			if (screenStack[i] == screenId) {
				found = true;
				stackTop = i;
				currentScreen = screenStack[stackTop];
				if (stackTop > 0) {
					prevScreen = screenStack[stackTop - 1];
				} else {
					prevScreen = -1;
				}
				break;
			}
		}

		// New id: push it on top. Example: with the stack [9], pushing 5 gives [9, 5] with
		// prevScreen 9.
		if (!found) {
			prevScreen = currentScreen;
			currentScreen = screenId;
			stackTop++;
			screenStack[stackTop] = currentScreen;
		}

		scrollStep = 0;
		// The hooks run after the stack fields are updated. The leave hook gets prevScreen as
		// computed above and the enter hook gets the new top, so enter code can rely on
		// currentScreen already being set.
		leaveScreen(prevScreen);
		enterScreen(currentScreen);
		Painter.resetAnchor();
	}

	public static void popScreen() {
		// Runs no leave or enter hook. Callers that need the next screen's setup push it
		// afterwards, as updateTabMenu does.
		stackTop--;
		if (stackTop >= 0) {
			currentScreen = screenStack[stackTop];
			if (stackTop > 0) {
				prevScreen = screenStack[stackTop - 1];
			} else {
				prevScreen = -1;
			}
		} else {
			currentScreen = -1;
			// Popping an empty stack leaves currentScreen at -1 and clamps stackTop, so a later
			// push starts again at index 0.
			if (stackTop < -1) {
				stackTop = -1;
			}
		}
	}

	public static void setPanelLimits(int maxWidth, int maxHeight) {
		// Also resets the panel to zero size, so growPanel animates it from nothing toward these
		// limits.
		panelMaxWidth = maxWidth;
		panelMaxHeight = maxHeight;
		panelOffsetX = 0;
		panelOffsetY = 0;
		panelWidth = 0;
		panelHeight = 0;
	}

	public static void onPointerTap(int tapX, int tapY, byte[] itemIndex) {
		// 检查点击了哪个项目
		for (int i = 2; i <= 5; i++) {
			// Cells 2 to 5 of form 9 are system rows 0 to 3. A tap on the row already selected
			// raises bit 0x4000; a tap on any other row only selects it.
			short[] itemRect = Painter.getCellRect(9, i);
			if (GameUtils.isPointInRect(tapX, tapY, itemRect)) {
				if (CGame.systemMenuIndex == i - 2) {
					Input.keys |= 0x4000;
				} else {
					CGame.systemMenuIndex = (byte) (i - 2);
				}
			}
		}

		// 检查点击了哪个按钮
		int buttonKey = hitTestButtons(tapX, tapY);
		if (buttonKey != -1) {
			Input.keys = buttonKey | Input.keys;
		}
	}

	public static void setPlayerData(Hero data) {
		playerData = data;
	}

	public static void showDialog(String title, String okText, String cancelText, int mode) {
		dialogTitle = title;
		dialogOkText = okText;
		dialogCancelText = cancelText;
		// The == test compares references, so it catches the literal "" that callers such as
		// learnSkill pass, and that label is stored as null.
		if (okText == "") {
			dialogOkText = null;
		}
		if (cancelText == "") {
			dialogCancelText = null;
		}
		dialogX = 0;
		dialogY = 0;
		dialogResult = 0;
		dialogActive = true;
		dialogCursor = 0;
		menuMode = mode;
		// The dialog fills the 480 x 320 screen less a 1 px margin. Left button: x = (480 - 478)
		// >> 1 = 1, y = ((318 + 320) >> 1) - charHeight = 319 - charHeight, four characters wide.
		// The right button ends at x = (478 + 480) >> 1 = 479.
		dialogWidth = 478;
		dialogHeight = 318;
		dialogLeftButtonRect = new short[] { (short) ((480 - dialogWidth) >> 1),
				(short) (((dialogHeight + 320) >> 1) - GameText.charHeight), (short) (GameText.charWidth << 2), 320 };
		dialogRightButtonRect = new short[] { (short) (((dialogWidth + 480) >> 1) - (GameText.charWidth << 2)),
				(short) (((dialogHeight + 320) >> 1) - GameText.charHeight), (short) (GameText.charWidth << 2), 320 };
	}

	public static void paintDialog(Graphics g) {
		GameUtils.drawMenuFrame(g, dialogTitle, dialogOkText, dialogCancelText, 0, COLOR_WHITE);
	}

	public static void paintEntries(Graphics g) {
		// Bottom to top, so each stacked screen paints over the ones below it.
		for (int i = 0; i <= stackTop; i++) {
			paintScreen(g, screenStack[i]);
		}
	}

	public static void paintNothing(Graphics g, int id) {
	}

	private static void paintScreen(Graphics g, int screenId) {
		// Ids without a case paint nothing. The same ids select the hooks in enterScreen,
		// leaveScreen, updateScreen and onPointer.
		switch (screenId) {
		case 0:
			paintNothingQuest(g);
			break;
		case 1:
			paintNothingItem(g);
			break;
		case 2:
			paintNothingAux(g);
			break;
		case 3:
			paintStatus(g);
			break;
		case 5:
			paintBag(g);
			break;
		case 7:
			paintSkills(g);
			break;
		case 8:
			paintQuestList(g);
			break;
		case 9:
			paintMainTabs(g);
			break;
		case 12:
			paintShop(g);
			break;
		case 13:
			paintLoad(g);
			break;
		case 14:
			paintSystem(g);
			break;
		case 23:
			paintNothingBag(g);
			break;
		case 111:
			paintSaveSlots(g);
			break;
		default:
			break;
		}
	}

	public static void onPointer(int tapX, int tapY) {
		// Only screens 3, 5, 7, 8, 9, 12, 14 and 111 react to taps through this dispatcher; other
		// ids ignore them.
		switch (getCurrentScreen()) {
		case 3:
			onPointerStatus(tapX, tapY);
			break;
		case 5:
			onPointerMenu(tapX, tapY);
			break;
		case 7:
			onPointerSkill(tapX, tapY);
			break;
		case 8:
			onPointerQuest(tapX, tapY);
			break;
		case 9:
			onPointerTabs(tapX, tapY);
			break;
		case 12:
			onPointerShop(tapX, tapY);
			break;
		case 14:
			onPointerTap(tapX, tapY, tabCursor);
			break;
		case 111:
			onPointerSaveSlots(tapX, tapY);
			break;
		default:
			break;
		}
	}

	public static void onPointerMenu(int tapX, int tapY) {
		// 检查点击了哪些按钮
		int buttonKey = hitTestButtons(tapX, tapY);
		// The soft buttons take priority; otherwise the tap goes to the count picker if it is
		// open, then to the action menu, and otherwise to the tabs and list.
		if (buttonKey != -1) {
			Input.keys = buttonKey | Input.keys;
		} else if (sellCountOpen) {
			// 数量选择器的交互
			short[] btnRect = Painter.getCellBounds((short) 7, (short) 4);
			// Cells 4 and 5 of form 7 raise bits 4 and 8, which updateMenu reads as count down and
			// count up; cells 2 and 3 raise 0x1000 and 0x2000.
			if (GameUtils.isPointInRect(tapX, tapY, btnRect)) {
				Input.keys |= 4;
			}
			btnRect = Painter.getCellBounds((short) 7, (short) 5);
			if (GameUtils.isPointInRect(tapX, tapY, btnRect)) {
				Input.keys |= 8;
			}
			btnRect = Painter.getCellBounds((short) 7, (short) 2);
			if (GameUtils.isPointInRect(tapX, tapY, btnRect)) {
				Input.keys |= 0x1000;
			}
			btnRect = Painter.getCellBounds((short) 7, (short) 3);
			if (GameUtils.isPointInRect(tapX, tapY, btnRect)) {
				Input.keys |= 0x2000;
			}
		} else if (actionMenuOpen) {
			// 操作菜单的交互
			for (int i = 2; i <= 3; i++) {
				// Action rows 0 and 1 are cells 2 and 3 of form 6. A second tap on the highlighted
				// row raises 0x4000.
				short[] menuRect = Painter.getCellRect(6, i);
				if (GameUtils.isPointInRect(tapX, tapY, menuRect)) {
					if (actionMenuCursor == i - 2) {
						Input.keys |= 0x4000;
					} else {
						actionMenuCursor = i - 2;
					}
				}
			}

			// 确认按钮
			short[] confirmRect = Painter.getCellBounds((short) 6, (short) 4);
			if (GameUtils.isPointInRect(tapX, tapY, confirmRect)) {
				Input.keys |= 0x1000;
			}

			// 返回按钮
			short[] cancelRect = Painter.getCellBounds((short) 6, (short) 5);
			if (GameUtils.isPointInRect(tapX, tapY, cancelRect)) {
				Input.keys |= 0x2000;
			}
		} else {
			// 检查其他按钮
			short[] actionNumRect = Painter.getCellBounds((short) 14, (short) 40);
			// Cells 40 and 41 of form 14 return focus to the tabs and raise bit 4 or 8, which
			// pollMenuInput reads as previous or next tab on the orientation-0 actionState.
			if (GameUtils.isPointInRect(tapX, tapY, actionNumRect)) {
				menuState = 0;
				Input.keys |= 4;
			}

			actionNumRect = Painter.getCellBounds((short) 14, (short) 41);
			if (GameUtils.isPointInRect(tapX, tapY, actionNumRect)) {
				menuState = 0;
				Input.keys |= 8;
			}

			// 检查点击了哪个列表项
			for (int i = 16; i <= 27; i++) {
				// The twelve list cells, 16 to 27, match the twelve rows paintBag draws. While the
				// tabs have focus, the first tap only moves focus to the list and selects the row;
				// later taps select a row, or raise 0x1000 on the row already selected.
				short[] listItemRect = Painter.getCellRect(14, i);
				if (GameUtils.isPointInRect(tapX, tapY, listItemRect)) {
					if (menuState != 1) {
						menuState = 1;
						player.setCursor((byte) (i - 16));
						return;
					}
					if (player.getCursor() == i - 16) {
						Input.keys |= 0x1000;
					} else {
						player.setCursor((byte) (i - 16));
					}
				}
			}
		}
	}

	public static void paintFrameSimple(Graphics g, short[] dims) {
		// Two nested outlines; the inner one is 1 px inside on each side.
		g.setColor(9496760);
		g.drawRect(dims[0], dims[1], dims[2], dims[3]);
		g.setColor(1341075);
		g.drawRect(dims[0] + 1, dims[1] + 1, dims[2] - 2, dims[3] - 2);
	}

	/**
	 * Three-byte tab cursor read by pollMenuInput: position, item count and orientation, where 0
	 * moves on keys 4 and 8 and 1 moves on keys 1 and 2.
	 */
	public static void initCursor(byte[] cursor, int itemCount, int mode) {
		cursor[0] = 0; // 当前选中位置
		cursor[1] = (byte) itemCount; // 项目总数
		cursor[2] = (byte) mode; // 菜单模式
	}

	/**
	 * Clears [0] and [1]: position and count on a three-byte cursor, row and page on a paging
	 * cursor.
	 */
	public static void resetCursor(byte[] cursor) {
		cursor[0] = 0;
		cursor[1] = 0;
	}

	/**
	 * Absolute item index on a nine-byte paging cursor: page * pageSize + scroll + row. Example:
	 * page 1, size 5, scroll 0, row 2 gives 7. It reads index 8, so a three-byte cursor cannot be
	 * passed.
	 */
	public static byte getIndexValue(byte[] cursor) {
		return (byte) (cursor[1] * cursor[3] + cursor[8] + cursor[0]);
	}

	/**
	 * Sets up a nine-byte paging cursor at item 0. The page count rounds up, and [4] holds the
	 * rows on the last page. For example, 12 items in pages of 5 give 3 pages with 2 rows on the
	 * last; 10 items give 2 pages with 5; 0 items give 0 pages, which pollKey treats as an empty
	 * list.
	 */
	public static void initPaging(byte[] cursor, int itemCount, int pageSize, byte param3, byte param4, int param5) {
		cursor[0] = 0;
		cursor[1] = 0;
		cursor[7] = (byte) param5;
		// Counts are stored as bytes, so page counts and page sizes must stay below 128.
		int pageCount = (byte) (itemCount / pageSize);
		if (itemCount % pageSize != 0) {
			pageCount = (byte) (pageCount + 1);
		}
		cursor[2] = (byte) pageCount;
		cursor[3] = (byte) pageSize;
		byte lastPageItems = (byte) (itemCount % pageSize);
		cursor[4] = (byte) ((itemCount != 0 && itemCount % pageSize == 0) ? cursor[3] : lastPageItems);
		cursor[5] = param3;
		cursor[6] = param4;
		cursor[8] = 0;
	}

	/**
	 * Number of rows on the current page: 0 with no pages, [4] on the last page, and the full page
	 * size [3] on any other page.
	 */
	public static byte getLastIndex(byte[] cursor) {
		if (cursor[2] == 0) {
			return 0;
		}
		if (cursor[1] == cursor[2] - 1) {
			return cursor[4];
		}
		return cursor[3];
	}

	/**
	 * Steps back one item. It first moves the row inside the view, then the scroll [8], then goes
	 * to the previous page with the scroll on that page's last row. Before the first item it wraps
	 * to the end. With 12 items in pages of 5 it lands on page 1, row 4, scroll 2, index 5 + 2 + 4
	 * = 11; with 10 items it lands on page 0, row 4, scroll 5, index 9.
	 */
	public static void moveCursorPrev(byte[] cursor) {
		if (cursor[0] < 1) {
			if (cursor[8] < 1) {
				cursor[1]--;
				if (cursor[1] < 0) {
					// A single page wraps to its last row with no scroll.
					if (cursor[2] == 1) {
						cursor[1] = (byte) (cursor[2] - 1);
						cursor[0] = (byte) (getLastIndex(cursor) - 1);
						cursor[8] = 0;
					} else {
						cursor[1] = (byte) (cursor[2] - 2);
						cursor[0] = (byte) (getLastIndex(cursor) - 1);
						cursor[8] = (byte) (cursor[4]);
					}
				} else {
					cursor[8] = (byte) (getLastIndex(cursor) - 1);
				}
			} else {
				cursor[8]--;
			}
		} else {
			cursor[0]--;
		}
	}

	/**
	 * Steps forward one item. The row moves until it reaches the last row of the view, then the
	 * scroll [8] grows, then the next page starts at scroll 0; any step past the last item wraps
	 * to item 0. Example with 12 items in pages of 5: index 4 is row 4, scroll 0, and the next
	 * step gives scroll 1, index 5.
	 */
	public static void moveCursorNext(byte[] cursor) {
		if (cursor[0] > getLastIndex(cursor) - 2) {
			if (cursor[8] > getLastIndex(cursor) - 2) {
				cursor[8] = 0;
				cursor[1]++;
				if (getIndexValue(cursor) >= getItemCount(cursor)) {
					cursor[8] = 0;
					cursor[1] = 0;
					cursor[0] = 0;
				}
			} else if (cursor[2] == 1 || getIndexValue(cursor) >= getItemCount(cursor) - 1) {
				// With only one page, or at the last item, the scroll cannot advance, so the
				// cursor wraps to the start.
				cursor[8] = 0;
				cursor[1] = 0;
				cursor[0] = 0;
			} else {
				cursor[8]++;
			}
		} else if (getIndexValue(cursor) >= getItemCount(cursor) - 1) {
			cursor[8] = 0;
			cursor[1] = 0;
			cursor[0] = 0;
		} else {
			cursor[0]++;
		}
	}

	/**
	 * Total item count rebuilt from the paging fields as (pages - 1) * pageSize + lastPage; for
	 * example, (3 - 1) * 5 + 2 = 12.
	 */
	public static int getItemCount(byte[] cursor) {
		return cursor[2] == 0 ? 0 : ((cursor[2] - 1) * cursor[3] + cursor[4]);
	}

	/**
	 * Index of the first row in view: getIndexValue without the row.
	 */
	public static byte getOffset(byte[] cursor) {
		return (byte) (cursor[1] * cursor[3] + cursor[8]);
	}

	/**
	 * Grows the panel by 60 px per call in both directions, clamps each side to its limit and
	 * re-centres it; it returns true while something changed. Example with limits 300 x 200: after
	 * four calls the panel is 240 x 200, after the fifth it is 300 x 200 at offset (90, 60), and
	 * the sixth call returns false.
	 */
	public static boolean growPanel() {
		int scrollSpeed = 60;
		if (panelWidth < panelMaxWidth || panelHeight < panelMaxHeight) {
			panelWidth += scrollSpeed;
			panelHeight += scrollSpeed;
			if (panelWidth > panelMaxWidth) {
				panelWidth = panelMaxWidth;
			}
			if (panelHeight > panelMaxHeight) {
				panelHeight = panelMaxHeight;
			}
			panelOffsetX = (480 - panelWidth) / 2;
			panelOffsetY = (320 - panelHeight) / 2;
			return true;
		}
		return false;
	}

	public static boolean isPanelGrown() {
		return panelWidth == panelMaxWidth && panelHeight == panelMaxHeight;
	}

	/**
	 * Fills width + 1 by height + 1, so the area covers the same pixels as a Graphics.drawRect of
	 * equal size, then restores the caller's colour.
	 */
	public static final void fillRect(Graphics g, int x, int y, int width, int height, int color) {
		int prevColor = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, width + 1, height + 1);
		g.setColor(prevColor);
	}

	/**
	 * Takes up to amount skill points from the hero and returns how many were taken. Example: with
	 * 3 points and amount 5, stats[24] becomes 0 and 3 is returned; learnSkill compares the result
	 * with what it asked for to detect a shortfall.
	 */
	private static int deductPoints(int amount) {
		int currentPoints = playerData.getSkillPoints();
		int remaining = currentPoints - amount;
		if (remaining < 0) {
			playerData.stats[24] = 0;
			amount = currentPoints;
		} else {
			playerData.stats[24] = remaining;
		}
		return amount;
	}

	/**
	 * Only the top screen is updated each tick, while paintEntries draws the whole stack.
	 */
	public static void updateCurrentScreen() {
		updateScreen(currentScreen);
	}

	/**
	 * Draws the hero's animation (its id from attributes[6]) with action 2 in the given cell,
	 * using the shared iconFrameState.
	 */
	public static void drawPlayerIcon(Graphics g, short[] dims) {
		drawItemIcon(g, dims, playerData.attributes[6], (short) 2, iconFrameState, playerData.drawOffsets);
	}

	/**
	 * Same colour save and restore as fillRect, but draws only the outline, at the given size.
	 */
	public static final void drawRectColored(Graphics g, int x, int y, int width, int height, int color) {
		int prevColor = g.getColor();
		g.setColor(color);
		g.drawRect(x, y, width, height);
		g.setColor(prevColor);
	}

	public static final void drawBox(Graphics g, short[] rect, int color) {
		fillRect(g, rect[0], rect[1], rect[2], rect[3], color);
	}

	/**
	 * Advances the frame state, then draws the frame anchored at the cell's horizontal centre and
	 * 8 px above its bottom edge.
	 */
	public static void drawItemIcon(Graphics g, short[] rect, short animId, short action, short[] frameState,
			short[] offsetData) {
		Animation anim = CGame.animations[animId];
		anim.updateFrame(action, frameState);
		anim.drawFrameWithOffsets(g, action, frameState[0], rect[0] + (rect[2] >> 1),
				rect[1] + rect[3] - 8, false, offsetData);
	}

	/**
	 * Picks the hint cells of form 3 from the key code. The left cell defaults to 0 and the right
	 * cell to 2 when the code matches none of the four values; each match changes only one side.
	 */
	public static final void paintKeyHints(Graphics g, int keyCode) {
		int leftCell = 0;
		int rightCell = 2;
		if (keyCode == 131584) {
			leftCell = 7;
		} else if (keyCode == 131585) {
			leftCell = 4;
		} else if (keyCode == 131587) {
			rightCell = 9;
		} else if (keyCode == 131586) {
			rightCell = 11;
		}
		// The key's word is drawn in the font set last; a screen's larger one would wrap it.
		g.setFont(GameText.fontSmall);
		Painter.drawCell(g, 3, leftCell, -1);
		Painter.drawCell(g, 3, rightCell, -1);
	}

	public static void onPointerSaveSlots(int tapX, int tapY) {
		// 检查点击了哪个按钮
		int buttonKey = hitTestButtons(tapX, tapY);
		// The soft buttons take priority, then an open dialog; otherwise slot cells 5 and 6 of
		// form 4 map to slots 0 and 1.
		if (buttonKey != -1) {
			Input.keys = buttonKey | Input.keys;
		} else if (dialogActive) {
			// 对话框打开时的交互
			onPointerDialog(tapX, tapY);
		} else {
			// 检查点击了哪个选项
			for (int i = 5; i <= 6; i++) {
				short[] optionRect = Painter.getCellRect(4, i);
				if (GameUtils.isPointInRect(tapX, tapY, optionRect)) {
					if (selectedSlot == i - 5) {
						Input.keys |= 0x4000;
					} else {
						selectedSlot = i - 5;
					}
				}
			}
		}
	}

	public static void onPointerShop(int tapX, int tapY) {
		int buttonKey = hitTestButtons(tapX, tapY);
		// The soft buttons take priority. With the count picker open, the form 7 cells act as in
		// onPointerMenu; otherwise cells 11 and 12 of form 1 raise bits 1 and 2, and cells 2 to 4
		// are the three visible goods.
		if (buttonKey != -1) {
			Input.keys |= buttonKey;
		} else if (useCountOpen) {
			// 购买数量选择器的交互
			short[] btnRect = Painter.getCellBounds((short) 7, (short) 4);
			if (GameUtils.isPointInRect(tapX, tapY, btnRect)) {
				Input.keys |= 4;
			}
			btnRect = Painter.getCellBounds((short) 7, (short) 5);
			if (GameUtils.isPointInRect(tapX, tapY, btnRect)) {
				Input.keys |= 8;
			}
			btnRect = Painter.getCellBounds((short) 7, (short) 2);
			if (GameUtils.isPointInRect(tapX, tapY, btnRect)) {
				Input.keys |= 0x1000;
			}
			btnRect = Painter.getCellBounds((short) 7, (short) 3);
			if (GameUtils.isPointInRect(tapX, tapY, btnRect)) {
				Input.keys |= 0x2000;
			}
		} else {
			short[] arrowRect = Painter.getCellBounds((short) 1, (short) 11);
			if (GameUtils.isPointInRect(tapX, tapY, arrowRect)) {
				Input.keys |= 1;
			}
			arrowRect = Painter.getCellBounds((short) 1, (short) 12);
			if (GameUtils.isPointInRect(tapX, tapY, arrowRect)) {
				Input.keys |= 2;
			}
			// 检查点击了哪个商品
			for (int i = 2; i <= 4; i++) {
				short[] itemRect = Painter.getCellRect(1, i);
				if (GameUtils.isPointInRect(tapX, tapY, itemRect)) {
					if (player.getCursor() == i - 2) {
						Input.keys |= 0x1000;
					} else {
						player.setCursor((byte) (i - 2));
					}
				}
			}
		}
	}

	private static final void reloadStats() {
		refreshStats();
	}

	public static void onPointerLoad(int tapX, int tapY) {
		// Acts only while the load screen 13 is current. An open dialog takes every tap; otherwise
		// the slot cells are tested before the buttons.
		if (currentScreen == 13) {
			if (dialogActive) {
				onPointerDialog(tapX, tapY);
			} else {
				// 检查点击了哪个存档选项
				for (int i = 5; i <= 6; i++) {
					short[] slotRect = Painter.getCellRect(4, i);
					if (GameUtils.isPointInRect(tapX, tapY, slotRect)) {
						if (selectedSlot == i - 5) {
							Input.keys |= 0x4000;
						} else {
							selectedSlot = i - 5;
						}
					}
				}

				// 检查点击了哪个按钮
				int buttonKey = hitTestButtons(tapX, tapY);
				if (buttonKey != -1) {
					Input.keys = buttonKey | Input.keys;
				}
			}
		}
	}

	public static void initPlayerPanel() {
		setPlayerData(CGame.hero);
	}

	private static final void updateTabMenu() {
		// Orientation-1 cursor with four tabs. Confirm replaces this screen with the status (3),
		// bag (5) or skills (7) screen, or leaves the menus with CGame.setState(7) for the last
		// tab; back leaves with state 4.
		int menuAction = pollMenuInput(tabCursorMain);
		selectedAction = tabCursorMain[0];
		if (menuAction == -1) {
			switch (selectedAction) {
			case 0:
				popScreen();
				pushScreen(3);
				break;
			case 1:
				popScreen();
				pushScreen(5);
				break;
			case 2:
				popScreen();
				pushScreen(7);
				break;
			case 3:
				popScreen();
				CGame.setState(7);
				break;
			default:
				break;
			}
			Input.clearKeys();
		} else if (menuAction == -2) {
			popScreen();
			CGame.setState(4);
			Input.clearKeys();
		}
	}

	public static void clearFlagX() {
		menuFlagX = false;
	}

	public static void paintSkills(Graphics g) {
		// Four skill rows, cells 10 to 13 of form 0, with the selected row outlined in red and its
		// cell 2 to 5 drawn. Cells 6 to 9 hold the progress bars and cells 16 to 19 the row
		// frames.
		CGame.drawBackground(g);
		Painter.drawCell(g, 0, 1, -1);
		for (int row = 10; row < 14; row++) {
			if (skillCursor[0] == row - 10) {
				Painter.setLabelOutlineColor(COLOR_RED);
				Painter.drawCell(g, 0, skillCursor[0] + 2, -1);
				Painter.drawCellFull(g, 0, row, -1, -1, 15335567, SkillTable.getName(row - 10), -1);
				Painter.setLabelOutlineColor(0);
			} else {
				Painter.drawCellFull(g, 0, row, -1, -1, 4725504, SkillTable.getName(row - 10), -1);
			}
			Painter.drawCell(g, 0, row + 16 - 10, -1);
		}
		short[] pointsRect = Painter.getCellBounds((short) 0, (short) 14);
		// The free skill points shown are stats[24], the value deductPoints lowers.
		Painter.drawStyledChars(g, String.valueOf(playerData.stats[24]), pointsRect, 1);
		new StringBuilder(String.valueOf(1)).append("/").append(1).toString();
		for (int skill = 0; skill < 4; skill++) {
			short gradeRank = SkillTable.getLevel(skill);
			if (SkillTable.isLearned(skill)) {
				int nextRank = gradeRank + 1;
			}
			// A skill's progress is stats[51 + skill], compared with SkillTable.getValue(skill,
			// 11), the same threshold learnSkill uses for a rank-up.
			int points = playerData.stats[skill + 51];
			int maxVal = SkillTable.getValue(skill, 11);
			if (maxVal == 0) {
				maxVal = SkillTable.getValueAt(skill, 3, 11);
				points = maxVal;
			}
			short[] simpleSkillFrame = Painter.getCellRect(0, skill + 6);
			// Bar width is (points + 1) / max of the cell width. When the max is 0, another SkillTable
			// value is used and the points are set equal to it, so the bar spans the cell.
			int wid = (points + 1) * simpleSkillFrame[2] / maxVal;
			g.setColor(0xFFFF00);
			g.setClip(simpleSkillFrame[0], simpleSkillFrame[1], wid, simpleSkillFrame[3]);
			g.fillRect(simpleSkillFrame[0], simpleSkillFrame[1], wid, simpleSkillFrame[3]);
			String pointsText = new StringBuilder(String.valueOf(points)).append("/").append(maxVal).toString();
			simpleSkillFrame = Painter.getCellRect(0, skill + 6);
			simpleSkillFrame[2] = (short) (simpleSkillFrame[2] - 5);
			Painter.drawStyledChars(g, pointsText, simpleSkillFrame, 1);
		}
		// The description shown belongs to the selected row.
		Painter.drawLabelText(g, SkillTable.getDescription(skillCursor[0]), 0, 15, 6961408, COLOR_WHITE, 0);
	}

	public static void updateSaveSlots() {
		// Open dialogs are checked first, each waiting for dialogResult to turn positive, so keys
		// do not reach the slot list while a dialog shows.
		if (saveDoneOpen) {
			if (dialogResult > 0) {
				saveDoneOpen = false;
			}
		} else if (saveSuccessOpen) {
			if (dialogResult > 0) {
				saveSuccessOpen = false;
			}
		} else if (saveOverwriteOpen) {
			// Results 1 and 3 accept the overwrite and 2 cancels it; any other value keeps the
			// prompt open.
			if (dialogResult == 1 || dialogResult == 3) {
				// Saves take the 1-based slot number. Either outcome marks the slot used and
				// copies the labels again.
				if (CGame.saveGame("def_monkey_Name", selectedSlot + 1)) {
					saveOverwriteOpen = false;
					saveDoneOpen = true;
					showDialog("保存成功！", "确定", null, 0);
					markSlotUsed(selectedSlot + 1);
				} else {
					saveOverwriteOpen = false;
					saveErrorOpen = true;
					showDialog("保存时出现错误！", "确认", null, 0);
					markSlotUsed(selectedSlot + 1);
				}
			} else if (dialogResult == 2) {
				saveOverwriteOpen = false;
			}
		} else if (saveErrorOpen) {
			if (dialogResult > 0) {
				saveErrorOpen = false;
			}
		} else {
			// Key 2 selects the second slot and key 1 the first; the GameUtils scroll delay and
			// position are zeroed on each change.
			if (Input.isPressed(2)) {
				GameUtils.textScrollDelay = 0;
				GameUtils.textScrollY = 0;
				selectedSlot = 1;
				Input.clearKeys();
			}
			if (Input.isPressed(1)) {
				GameUtils.textScrollDelay = 0;
				GameUtils.textScrollY = 0;
				selectedSlot = 0;
				Input.clearKeys();
			}
			// 20480 equals 0x1000 | 0x4000, the bits the tap handlers raise from the left button
			// and from a second tap on a selected row. A used slot asks before overwriting; an
			// empty slot is saved at once.
			if (Input.isPressed(20480)) {
				if (CGame.saveSlotUsed[selectedSlot]) {
					saveOverwriteOpen = true;
					showDialog("是否覆盖存档？", "覆盖", "取消", 0);
				} else {
					if (CGame.saveGame("def_monkey_Name", selectedSlot + 1)) {
						markSlotUsed(selectedSlot + 1);
						saveDoneOpen = true;
						showDialog("保存成功！", "确定", null, 0);
					} else {
						saveErrorOpen = true;
						showDialog("保存时出现错误！", "确认", null, 0);
					}
				}
				Input.clearKeys();
			} else if (Input.isPressed(8192) || Input.isPressed(32768)) {
				// Back leaves the save screen for CGame.previousState.
				popScreen();
				CGame.setState(CGame.previousState);
			}
		}
	}

	public static void initBagList() {
		initCursor(bagCursor, 4, 1);
	}

	private static void buildListByTab() {
		// Rebuilds questRows for the tab in tabCursorQuest[0]. Tab 0 lists active quests with a
		// suffix from questStates: 99 and 100 each get their own suffix, and every other state
		// gets a third. Tab 1 lists finished quests with the finished suffix. Quest texts come in
		// pairs: the title at 2 * id and the description at 2 * id + 1.
		if (tabCursorQuest[0] == 0) {
			int[] idx = CGame.getActiveQuests();
			questRows = new String[idx.length][2];
			for (int count = 0; count < idx.length; count++) {
				questRows[count][0] = CGame.questTexts[idx[count] * 2];
				if (CGame.questStates[idx[count]] == 99) {
					questRows[count][0] = String.valueOf(questRows[count][0]) + "(未提交)";
				} else if (CGame.questStates[idx[count]] == 100) {
					questRows[count][0] = String.valueOf(questRows[count][0]) + "(已完成)";
				} else {
					questRows[count][0] = String.valueOf(questRows[count][0]) + "(未完成)";
				}
				questRows[count][1] = CGame.questTexts[idx[count] * 2 + 1];
			}
		} else if (tabCursorQuest[0] == 1) {
			int[] idx = CGame.getFinishedQuests();
			questRows = new String[idx.length][2];
			for (int count = 0; count < idx.length; count++) {
				questRows[count][0] = CGame.questTexts[idx[count] * 2];
				// 已完成任务加后缀
				questRows[count][0] = String.valueOf(questRows[count][0]) + "(已完成)";
				questRows[count][1] = CGame.questTexts[idx[count] * 2 + 1];
			}
		}
		resetCursor(questCursor);
		// Pages of 5 rows; the list restarts at its first quest after each tab change.
		initPaging(questCursor, questRows.length, 5, (byte) -1, (byte) 2, GameText.charHeight);
	}

	private static final void updateQuestMenu() {
		// While the detail view is open only back (8192) is read, and it returns to the list with
		// the cursor unchanged.
		if (questDetailOpen) {
			if (Input.isPressed(8192)) {
				questDetailOpen = false;
			}
		} else {
			// The tabs use orientation 0, so keys 4 and 8 switch between active and finished
			// quests and rebuild the list. Keys 1 and 2 only yield a code that is ignored here,
			// and pollKey below uses them to move through the list.
			int menuAction = pollMenuInput(tabCursorQuest);
			if (menuAction == -7 || menuAction == -6) {
				buildListByTab();
			} else if (menuAction == -2) {
				popScreen();
				CGame.setState(4);
				Input.clearKeys();
				return;
			}
			// Confirm opens the detail only when the list has items, so questSelected then indexes
			// an existing row.
			if (pollKey(questCursor) == -1 && getItemCount(questCursor) > 0) {
				questSelected = getIndexValue(questCursor);
				Painter.resetAnchor();
				questDetailOpen = true;
			}
		}
	}

	public static void onPointerQuest(int tapX, int tapY) {
		if (!questDetailOpen) {
			// 检查点击了哪个标签
			for (int i = 2; i <= 3; i++) {
				// Tab cells 2 and 3 of form 11. Tapping the other tab switches to it and rebuilds
				// the list; tapping the current tab does nothing.
				short[] tabRect = Painter.getCellRect(11, i);
				if (GameUtils.isPointInRect(tapX, tapY, tabRect)) {
					if (tabCursorQuest[0] != i - 2) {
						tabCursorQuest[0] = (byte) (i - 2);
						buildListByTab();
					}
				}
			}

			// 检查点击了哪个任务项
			for (int i = 11; i <= 15; i++) {
				// Rows 11 to 15 are the five visible rows, and a tap below the rows the page holds
				// is ignored. A tap on the highlighted row raises 0x1000, part of the 20480 that
				// pollKey tests. Example: on page 1 with size 5, tapping the third row calls
				// setCursorIndex with 2 + 1 * 5 = 7.
				short[] questRect = Painter.getCellRect(11, i);
				if (GameUtils.isPointInRect(tapX, tapY, questRect)) {
					if (questCursor[0] == i - 11) {
						Input.keys |= 0x1000;
					} else {
						int index = i - 11;
						if (index < getLastIndex(questCursor)) {
							setCursorIndex(questCursor, index + questCursor[1] * questCursor[3]);
						}
					}
				}
			}

			// 检查向上/向下按钮
			short[] upButtonRect = Painter.getCellBounds((short) 11, (short) 4);
			if (GameUtils.isPointInRect(tapX, tapY, upButtonRect)) {
				Input.keys |= 1;
			}

			short[] downButtonRect = Painter.getCellBounds((short) 11, (short) 5);
			if (GameUtils.isPointInRect(tapX, tapY, downButtonRect)) {
				Input.keys |= 2;
			}

			// 检查其他按钮
			int buttonKey = hitTestButtons(tapX, tapY);
			if (buttonKey != -1) {
				Input.keys = buttonKey | Input.keys;
			}

		} else {
			// 在详情模式下，检查按钮
			int buttonKey = hitTestButtons(tapX, tapY);
			if (buttonKey != -1) {
				Input.keys = buttonKey | Input.keys;
			}
		}
	}

	public static void setSubMenu(byte menu) {
		subMenu = menu;
	}

	/**
	 * Splits an absolute index into page and row: index 7 with page size 5 gives page 1, row 2.
	 * The scroll [8] keeps its value.
	 */
	public static void setCursorIndex(byte[] cursor, int index) {
		cursor[1] = (byte) (index / cursor[3]);
		cursor[0] = (byte) (index % cursor[3]);
	}

	public static int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Takes the 1-based slot number used by CGame.saveGame and marks index slot - 1.
	 */
	public static void markSlotUsed(int slot) {
		CGame.saveSlotUsed[slot - 1] = true;
		slotLabels = CGame.getSaveLabels();
	}

	/**
	 * Asks CGame to reread the label for this 1-based slot, then copies the whole label array
	 * again.
	 */
	public static void refreshLabels(int slot) {
		CGame.readSaveLabel(slot);
		slotLabels = CGame.getSaveLabels();
	}

	public static void resetSelectionFlags() {
		// Enter hook of the load screen: closes its dialogs, selects the first slot and rereads
		// all labels.
		emptySlotDialog = false;
		loadErrorDialog = false;
		selectedSlot = 0;
		CGame.readSaveLabels();
		slotLabels = CGame.getSaveLabels();
	}

	public static void resetAll() {
		// Enter hook of the save screen: closes every save dialog, selects the first slot and
		// rereads the labels of slots 1 and 2.
		selectedSlot = 0;
		saveOverwriteOpen = false;
		saveErrorOpen = false;
		saveSuccessOpen = false;
		saveDoneOpen = false;
		refreshLabels(1);
		refreshLabels(2);
	}

	/**
	 * Returns 4096 for the left soft button, 8192 for the right one and -1 for neither; callers
	 * put the value into Input.keys.
	 */
	public static int hitTestButtons(int tapX, int tapY) {
		if (GameUtils.isPointInRect(tapX, tapY, leftButtonRect)) {
			return 4096;
		}
		if (GameUtils.isPointInRect(tapX, tapY, rightButtonRect)) {
			return 8192;
		}
		return -1;
	}

	public static void onPointerStatus(int tapX, int tapY) {
		int buttonKey = hitTestButtons(tapX, tapY);
		if (buttonKey != -1) {
			// Assigns instead of OR-ing, so any other bits already in Input.keys are replaced.
			Input.keys = buttonKey;
		}
	}

	public static void onPointerTabs(int tapX, int tapY) {
		// Tab cells 4 to 7 of form 12: the first tap on a tab selects it and a second tap raises
		// 0x4000.
		for (int i = 4; i <= 7; i++) {
			short[] tabRect = Painter.getCellRect(12, i);
			if (GameUtils.isPointInRect(tapX, tapY, tabRect)) {
				if (tabCursorMain[0] == i - 4) {
					Input.keys |= 0x4000;
				} else {
					selectedAction = tabCursorMain[0] = (byte) (i - 4);
				}
			}
		}
		int buttonKey = hitTestButtons(tapX, tapY);
		if (buttonKey != -1) {
			Input.keys = buttonKey | Input.keys;
		}
	}

	/**
	 * Uses fixed hit areas rather than dialogLeftButtonRect and dialogRightButtonRect: a 50 x 60
	 * box at the left edge and a 50 x 50 box at x 430, both starting at y 183.
	 */
	public static void onPointerDialog(int tapX, int tapY) {
		// 对话框左右按钮区域
		if (GameUtils.isPointInRect(tapX, tapY, new short[] { 0, 183, 50, 60 })) {
			Input.keys |= 0x1000;
		} else if (GameUtils.isPointInRect(tapX, tapY, new short[] { 430, 183, 50, 50 })) {
			Input.keys |= 0x2000;
		}
	}

	public static void onPointerSkill(int tapX, int tapY) {
		// 检查点击了哪个技能项
		for (int i = 16; i <= 19; i++) {
			// Row frames are cells 16 to 19 of form 0. A tap on the selected skill raises 0x1000;
			// a tap on another skill selects it.
			short[] skillRect = Painter.getCellRect(0, i);
			if (GameUtils.isPointInRect(tapX, tapY, skillRect)) {
				if (skillCursor[0] == i - 16) {
					Input.keys |= 0x1000;
				} else {
					skillCursor[0] = (byte) (i - 16);
				}
			}
		}

		// 检查点击了哪些按钮
		int buttonKey = hitTestButtons(tapX, tapY);
		if (buttonKey != -1) {
			// Assignment drops any bits already set, including one raised by the row loop above.
			Input.keys = buttonKey;
		}

		if (GameUtils.isPointInRect(tapX, tapY, CGame.confirmRect)) {
			Input.keys |= 0x1000;
		}
	}

	public static void paintShop(Graphics g) {
		// Names are drawn from cell 2 and prices from cell 5 of form 1 for each visible row, read
		// at the pager offset plus the row; the selected row is outlined in red.
		CGame.drawBackground(g);
		Painter.drawCell(g, 1, 1, -1);
		if (player.size() > 0) {
			for (int row = 0; row < player.getVisibleCount(); row++) {
				if (row == player.getCursor()) {
					Painter.setLabelOutlineColor(COLOR_RED);
					Painter.drawCellFull(g, 1, row + 2, -1, -1, 15335567,
							player.getItem(player.getOffset() + row).getName(), -1);
					Painter.drawCellFull(g, 1, row + 5, -1, -1, 15335567,
							String.valueOf(player.getItem(player.getOffset() + row).getPrice()), -1);
				} else {
					Painter.setLabelOutlineColor(0);
					Painter.drawCellFull(g, 1, row + 2, -1, -1, 4725504,
							player.getItem(player.getOffset() + row).getName(), -1);
					Painter.drawCellFull(g, 1, row + 5, -1, -1, 4725504,
							String.valueOf(player.getItem(player.getOffset() + row).getPrice()), -1);
				}
			}
			Painter.drawLabelText(g, player.getCurrent().getDescription(), 1, 8, 6961408, COLOR_WHITE, 0);
		}
		short[] frame = Painter.getCellBounds((short) 1, (short) 10);
		// Gold is stats[11], the same field updateShop compares with the cost.
		Painter.drawStyledChars(g, String.valueOf(playerData.stats[11]), frame, 1);
		if (useCountOpen) {
			for (int i = 0; i <= 6; i++) {
				if (i == 6) {
					Painter.drawCellFull(g, 7, 6, -1, -1, 0, String.valueOf(useCount), -1);
				} else {
					Painter.drawCell(g, 7, i, -1);
				}
			}
			frame = Painter.getCellBounds((short) 7, (short) 7);
			// Total cost is price * count; for example, 30 * 4 = 120.
			Painter.drawStyledChars(g, String.valueOf(player.getCurrent().getPrice() * useCount), frame, 1);
		}
		if (noGoldDialog) {
			GameUtils.drawMenuFrame(g, noGoldText, null, "返回", 0, COLOR_WHITE);
		}
	}

	public static void updateShop() {
		// The message and the count picker are checked before the list keys, so only one layer
		// reacts per tick.
		if (noGoldDialog) {
			if (Input.isPressed(8192)) {
				noGoldDialog = false;
			}
		} else if (useCountOpen) {
			if (Input.isPressed(4)) {
				// The count stays within 1 to 999.
				if (useCount > 1) {
					useCount--;
				} else {
					useCount = 1;
				}
			} else if (Input.isPressed(8)) {
				if (useCount < 999) {
					useCount++;
				} else {
					useCount = 999;
				}
			} else if (Input.isPressed(20480)) {
				useCountOpen = false;
				// The cost is checked before any item is added. For example, 4 items at price 30
				// need 120 gold; with only 100, the not-enough-gold message opens instead.
				int cost = useCount * player.getCurrent().getPrice();
				if (playerData.stats[11] < cost) {
					// 金币不足
					noGoldDialog = true;
				} else {
					// subMenu picks the bag (0) or the equipment (1) list, matching the pager mode
					// initShopList chose; one add call is made per unit.
					switch (subMenu) {
					case 0:
						for (int i = 0; i < useCount; i++) {
							playerData.addBagItem(player.getCurrent());
						}
						break;
					case 1:
						for (int i = 0; i < useCount; i++) {
							playerData.addEquipItem(player.getCurrent());
						}
						break;
					default:
						break;
					}
					// Gold drops by the whole cost after the items are added.
					playerData.addGold(-cost);
				}
			} else if (Input.isPressed(8192)) {
				useCountOpen = false;
			}
		} else {
			if (player.moveSelection()) {
				Painter.resetAnchor();
			}
			if (Input.isPressed(20480)) {
				useCountOpen = true;
			}
			if (Input.isPressed(8192)) {
				popScreen();
				CGame.setState(CGame.previousState);
				Input.clearKeys();
			}
		}
	}

	/**
	 * Four nested outlines, each 1 px further in; the two inner ones share a colour.
	 */
	public static void paintBorder(Graphics g, short[] rect) {
		g.setColor(4004106);
		g.drawRect(rect[0], rect[1], rect[2], rect[3]);
		g.setColor(2952963);
		g.drawRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2);
		g.setColor(1049600);
		g.drawRect(rect[0] + 2, rect[1] + 2, rect[2] - 4, rect[3] - 4);
		g.setColor(1049600);
		g.drawRect(rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6);
	}

	public static void onLeaveSaveSlots() {
	}

	/**
	 * subMenu 0 shows the pager in mode 9 and subMenu 1 in mode 10; updateShop uses the same value
	 * to choose addBagItem or addEquipItem.
	 */
	public static void initShopList() {
		// Resets the painter anchor, as pushScreen does.
		Painter.resetAnchor();

		switch (subMenu) {
		case 0:
			player.setMode(9, true);
			break;
		case 1:
			player.setMode(10, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Enter hook for screen 1.
	 */
	private static final void freeMusicHandle() {
		GameUtils.freeHandle(CGame.musicHandle);
	}

	private static final void onEnterMain() {
	}

	private static final void updateMain() {
	}

	private static final void updatePanel() {
	}

	private static final void onEnterAux() {
	}

	private static final void updateAux() {
	}

	private static final void updateBag() {
	}

	/**
	 * Enter hook of the bag screen: reloads the stats, closes every bag overlay, puts focus on the
	 * tabs with the bag tab selected, and sets the pager to the bag list (mode 5).
	 */
	private static final void resetMenu() {
		refreshStats();
		useFailedDialog = false;
		unequipConfirmOpen = false;
		actionMenuOpen = false;
		actionMenuCursor = 0;
		sellCountOpen = false;
		cannotUseDialog = false;
		menuState = 0;
		initCursor(actionState, 2, 0);
		player.setMode(5, true);
	}

	private static final void paintMainTabs(Graphics g) {
		CGame.drawBackground(g);
		// selectedAction is the frame index, so it picks the highlighted tab.
		Painter.drawCell(g, 12, 1, selectedAction);
	}

	/**
	 * playerData must be set before buildStatLabels reads it.
	 */
	private static void refreshStats() {
		setPlayerData(CGame.hero);
		buildStatLabels();
	}

	/**
	 * Enter hook of the quest screen: starts on the active tab (two tabs, orientation 0), builds
	 * the rows as buildListByTab does for tab 0, and closes the detail view.
	 */
	private static final void buildQuestList() {
		initCursor(tabCursorQuest, 2, 0);
		int[] idx = CGame.getActiveQuests();
		questRows = new String[idx.length][2];
		for (int count = 0; count < idx.length; count++) {
			questRows[count][0] = CGame.questTexts[idx[count] * 2];
			if (CGame.questStates[idx[count]] == 99) {
				questRows[count][0] = String.valueOf(questRows[count][0]) + "(未提交)";
			} else if (CGame.questStates[idx[count]] == 100) {
				questRows[count][0] = String.valueOf(questRows[count][0]) + "(已完成)";
			} else {
				questRows[count][0] = String.valueOf(questRows[count][0]) + "(未完成)";
			}
			questRows[count][1] = CGame.questTexts[idx[count] * 2 + 1];
		}
		initPaging(questCursor, questRows.length, 5, (byte) -1, (byte) 2, GameText.charHeight);
		questDetailOpen = false;
	}

	public static void paintSystem(Graphics g) {
		CGame.drawBackground(g);
		Painter.drawCell(g, 9, 1, -1);
		// Cell systemMenuIndex + 2 is the highlighted row, matching the cells onPointerTap tests.
		Painter.drawCell(g, 9, CGame.systemMenuIndex + 2, -1);
	}

	private static final void paintNothingQuest(Graphics g) {
	}

	private static final void paintQuestList(Graphics g) {
		CGame.drawBackground(g);
		Painter.drawCell(g, 11, 1, tabCursorQuest[0]);
		if (questDetailOpen) {
			Painter.drawCell(g, 11, 17, -1);
			// questSelected was fixed when the detail view opened.
			Painter.drawLabelText(g, questRows[questSelected][1], 11, 18, 6961408, COLOR_WHITE, 0);
		} else {
			// Draws the rows of the current view starting at getOffset; the row whose absolute
			// index equals getIndexValue is the highlighted one.
			for (int count = 0; count < getLastIndex(questCursor); count++) {
				if (getOffset(questCursor) + count == getIndexValue(questCursor)) {
					Painter.setLabelOutlineColor(COLOR_RED);
					Painter.drawCell(g, 11, count + 6, -1);
					Painter.drawLabelText(g, questRows[getOffset(questCursor) + count][0], 11, count + 11,
							15335567, -1, 1);
					Painter.setLabelOutlineColor(0);
				} else {
					Painter.drawCellFull(g, 11, count + 11, -1, -1, 4725504,
							questRows[getOffset(questCursor) + count][0], -1);
				}
			}
		}
	}

	private static final void onLeaveBag() {
	}

	public static byte getShopListId() {
		return shopListId;
	}

	public static void onExit() {
	}

	private static final void initSkillList() {
		setPlayerData(CGame.hero);
		// Four skills, orientation 1.
		initCursor(skillCursor, 4, 1);
	}

	public static void onLeaveShop() {
	}

	public static void onLeaveSystem() {
	}

	public static void updateSystem() {
	}

	// 分页列表按键：-5 下一项，-4 上一项，-1 确认，-2 返回，-3 无操作
	public static int pollKey(byte[] cursor) {
		int key = -3;
		if (Input.isPressed(2)) {
			// Moves only when the list has pages, so on an empty list keys 1 and 2 return -3.
			if (cursor[2] > 0) {
				moveCursorNext(cursor);
				key = -5;
			}
		} else if (Input.isPressed(1)) {
			if (cursor[2] > 0) {
				moveCursorPrev(cursor);
				key = -4;
			}
		} else if (Input.isPressed(20480)) {
			// Confirm counts only when neither move key is pressed, because the tests form one
			// else-if chain.
			key = -1;
		} else if (Input.isPressed(8192) || Input.isPressed(32768)) {
			key = -2;
		}
		return key;
	}

	// 菜单按键，cursor[2] 为排列方向；返回 -7/-6/-5/-4 方向，-1 确认，-2 返回，-3 无操作
	public static int pollMenuInput(byte[] cursor) {
		int menuKey = -3;
		// First block handles the key that moves back along the orientation. The cursor wraps from
		// 0 to count - 1; for example, four tabs at 0 go to 3.
		if (cursor[2] == 0 && Input.isPressed(4) || cursor[2] == 1 && Input.isPressed(1)) {
			cursor[0] = (byte) (cursor[0] - 1);
			if (cursor[0] < 0) {
				cursor[0] = (byte) (cursor[1] - 1);
			}
			// Two steps: orientation 0 gives -7, and orientation 1 overrides that with -4.
			menuKey = cursor[2] == 0 ? -7 : -3;
			menuKey = cursor[2] == 1 ? -4 : menuKey;
		}
		if (cursor[2] == 0 && Input.isPressed(8) || cursor[2] == 1 && Input.isPressed(2)) {
			cursor[0] = (byte) (cursor[0] + 1);
			if (cursor[0] > cursor[1] - 1) {
				cursor[0] = 0;
			}
			if (cursor[2] == 0) {
				menuKey = -6;
			}
			if (cursor[2] == 1) {
				menuKey = -5;
			}
		}
		// The cross-axis keys leave the cursor alone and only report a direction: orientation 0
		// reports -4 and -5 for keys 1 and 2, and orientation 1 reports -7 and -6 for keys 4 and
		// 8.
		if (cursor[2] == 0 && Input.isPressed(1) || cursor[2] == 1 && Input.isPressed(4)) {
			if (cursor[2] == 0) {
				menuKey = -4;
			}
			if (cursor[2] == 1) {
				menuKey = -7;
			}
		}
		if (cursor[2] == 0 && Input.isPressed(2) || cursor[2] == 1 && Input.isPressed(8)) {
			if (cursor[2] == 0) {
				menuKey = -5;
			}
			if (cursor[2] == 1) {
				menuKey = -6;
			}
		}
		// Confirm and back are tested last, so they override any direction code.
		if (Input.isPressed(20480)) {
			menuKey = -1;
		} else if (Input.isPressed(8192) || Input.isPressed(32768)) {
			menuKey = -2;
		}
		return menuKey;
	}

	public static void buildStatLabels() {
		// Labels are built on entry to the status and bag screens through refreshStats, so they
		// show the stats at that moment. paintStatus draws entries 0, 1, 3, 4, 5, 8, 9 and 12.
		statLabels[0] = String.valueOf(playerData.stats[8]);
		statLabels[1] = String.valueOf(playerData.stats[9]);
		statLabels[2] = String.valueOf(playerData.stats[37]);
		statLabels[3] = String.valueOf(playerData.stats[2]);
		statLabels[4] = String.valueOf(playerData.stats[33]);
		statLabels[5] = String.valueOf(playerData.stats[11]);
		statLabels[6] = String.valueOf(playerData.stats[0]);
		// Pairs are drawn as a/b; for example, stats[10] of 30 and stats[23] of 120 give 30/120.
		statLabels[7] = new StringBuilder(String.valueOf(String.valueOf(playerData.stats[10]))).append("/")
				.append(String.valueOf(playerData.stats[23])).toString();
		statLabels[8] = new StringBuilder(String.valueOf(String.valueOf(playerData.stats[4]))).append("/")
				.append(String.valueOf(playerData.stats[5])).toString();
		statLabels[9] = new StringBuilder(String.valueOf(String.valueOf(playerData.stats[6]))).append("/")
				.append(String.valueOf(playerData.stats[7])).toString();
		statLabels[12] = new StringBuilder(String.valueOf(String.valueOf(playerData.stats[56]))).append("/")
				.append(String.valueOf(playerData.stats[57])).toString();
	}

	private static final void paintStatus(Graphics g) {
		CGame.drawBackground(g);
		Painter.drawCell(g, 13, 1, -1);
		drawPlayerIcon(g, Painter.getCellBounds((short) 13, (short) 2));
		// stats[55] picks both the frame of cell 14 and the name from GameText.rankNames.
		Painter.drawCell(g, 13, 14, CGame.hero.stats[55]);
		Painter.drawCellFull(g, 13, 13, -1, -1, 4725504, GameText.rankNames[CGame.hero.stats[55]], -1);
		Painter.drawCellFull(g, 13, 3, -1, -1, 4725504, CGame.heroName, -1);
		// Rows 4 to 11 of form 13 show the prepared labels in a fixed order.
		for (int row = 4; row <= 11; row++) {
			short[] valueRect = Painter.getCellRect(13, row);
			String text = null;
			switch (row) {
			case 4:
				text = statLabels[8];
				break;
			case 5:
				text = statLabels[9];
				break;
			case 6:
				text = statLabels[0];
				break;
			case 7:
				text = statLabels[1];
				break;
			case 8:
				text = statLabels[4];
				break;
			case 9:
				text = statLabels[3];
				break;
			case 10:
				text = statLabels[12];
				break;
			case 11:
				text = statLabels[5];
				break;
			default:
				break;
			}
			Painter.drawStyledChars(g, text, valueRect, 1);
		}
		// 生命值条
		short[] barRect = Painter.getCellBounds((short) 13, (short) 12);
		// Bar width is stats[10] / stats[23] of the cell width; for example, 30 and 120 on a 200
		// px cell give 30 * 200 * 10 / 120 / 10 = 50. stats[23] must not be 0.
		int barWidth = CGame.hero.stats[10] * barRect[2] * 10 / CGame.hero.stats[23] / 10;
		g.setColor(16776960);
		g.setClip(barRect[0], barRect[1], barWidth, barRect[3]);
		g.fillRect(barRect[0], barRect[1], barWidth, barRect[3]);
		// Restores the clip to the full 480 x 320 screen for the painting that follows.
		g.setClip(0, 0, 480, 320);
	}

	public static void paintLoad(Graphics g) {
		short[] itemDims;
		paintBackground(g);
		Painter.drawCell(g, 4, 1, -1);
		Painter.drawCell(g, 4, 7, -1);
		Painter.drawCell(g, 4, 8, -1);
		itemDims = Painter.getCellBounds((short) 4, (short) 2);
		String title = "读取记录";
		// The title is centred in cell 2: x = (cell width - text width) / 2 + cell x, and y is
		// computed the same way with charHeight. Anchor 20 is Graphics.TOP | Graphics.LEFT.
		GameUtils.drawOutlinedText(g, title,
				((itemDims[2] - g.getFont().stringWidth(title)) >> 1) + itemDims[0],
				(itemDims[3] - GameText.charHeight) / 2 + itemDims[1], 20,
				COLOR_WHITE, 0);

		// Two slots. The selected one gets a filled box and a scrolling label; the other label is
		// wrapped inside its box.
		for (int row = 0; row <= 1; row++) {
			itemDims = Painter.getCellBounds((short) 4, (short) (row + 3));
			if (row == selectedSlot) {
				drawBox(g, itemDims, 1341075);
			}
			paintFrameSimple(g, itemDims);
			itemDims = Painter.getCellBounds((short) 4, (short) (row + 5));

			g.setColor(COLOR_WHITE);
			if (row == selectedSlot) {
				g.setColor(COLOR_RED);
				// Anchor 17 is Graphics.TOP | Graphics.HCENTER.
				GameUtils.updateScrollingText(g, slotLabels[row],
						new short[] { (short) (itemDims[0] - 3), (short) (itemDims[1] - 3), itemDims[2], itemDims[3] },
						17, COLOR_WHITE, COLOR_RED);
			} else {
				GameUtils.drawWrappedText(g, slotLabels[row], 0, itemDims[0] - 3,
						itemDims[1] - 3, itemDims[2], itemDims[3], 17, 6961408, COLOR_WHITE);
			}
		}
		paintEmpty(g);
	}

	public static void paintSaveSlots(Graphics g) {
		short[] itemDims;
		CGame.drawBackground(g);
		Painter.drawCell(g, 4, 1, -1);
		Painter.drawCell(g, 4, 7, -1);
		Painter.drawCell(g, 4, 8, -1);
		itemDims = Painter.getCellBounds((short) 4, (short) 2);
		String title = "存档";
		GameUtils.drawOutlinedText(g, title,
				((itemDims[2] - g.getFont().stringWidth(title)) >> 1) + itemDims[0],
				(itemDims[3] - GameText.charHeight) / 2 + itemDims[1], 20,
				COLOR_WHITE, 0);

		// Slot frames are cells 3 and 4 and labels cells 5 and 6, the same cells
		// onPointerSaveSlots tests; slot index i - 3 is 0 or 1.
		for (int i = 3; i <= 4; i++) {
			itemDims = Painter.getCellRect(4, i);
			drawBox(g, itemDims, 1056528);
			paintBorder(g, itemDims);
			if (selectedSlot == i - 3) {
				paintFrameSimple(g, itemDims);
			}
			itemDims = Painter.getCellRect(4, i + 2);
			g.setColor(COLOR_WHITE);
			if (selectedSlot == i - 3) {
				GameUtils.updateScrollingText(g, slotLabels[i - 3], itemDims, 17, COLOR_WHITE, COLOR_RED);
			} else {
				GameUtils.drawTextInBox(g, slotLabels[i - 3], 0, itemDims, 17, 6961408, COLOR_WHITE);
			}
		}
	}

	public static void paintEmpty(Graphics g) {
	}

	private static final void updateLoad() {
		// Same order as updateSaveSlots: an open message waits for dialogResult > 0 before keys
		// reach the slot list.
		if (emptySlotDialog) {
			if (dialogResult > 0) {
				emptySlotDialog = false;
			}
		} else if (loadErrorDialog) {
			if (dialogResult > 0) {
				loadErrorDialog = false;
			}
		} else if (Input.isPressed(20480)) {
			// Only used slots are loaded. Success pops this screen and enters CGame.loadState; a
			// failure or an empty slot opens a message.
			if (CGame.saveSlotUsed[selectedSlot]) {
				if (!CGame.loadGame("def_monkey_Name", selectedSlot + 1)) {
					loadErrorDialog = true;
					showDialog("存档读取错误！", "确认", null, 0);
				} else {
					popScreen();
					CGame.setState(CGame.loadState);
				}
			} else {
				emptySlotDialog = true;
				showDialog("没有有效的存档！", "确认", null, 0);
			}
			Input.clearKeys();
		} else if (Input.isPressed(8192)) {
			popScreen();
			// Back leaves for game state 2.
			CGame.setState(2);
			Input.clearKeys();
		} else if (Input.isPressed(2)) {
			selectedSlot = 1;
			Input.clearKeys();
			GameUtils.textScrollDelay = 0;
			GameUtils.textScrollY = 0;
		} else if (Input.isPressed(1)) {
			GameUtils.textScrollDelay = 0;
			GameUtils.textScrollY = 0;
			selectedSlot = 0;
			Input.clearKeys();
		}
	}

	public static final void paintBackground(Graphics g) {
		// In game state 13 the screen is cleared to black instead of drawing the game background.
		if (CGame.gameState != 13) {
			CGame.drawBackground(g);
		} else {
			g.setColor(0);
			g.setClip(0, 0, 480, 320);
			g.fillRect(0, 0, 480, 320);
		}
		g.setColor(592136);
		// A 172 x 204 panel centred on the 480 x 320 screen: 154 + 86 = 240 and 58 + 102 = 160.
		g.fillRect(154, 58, 172, 204);
	}

	private static final void paintNothingItem(Graphics g) {
	}

	private static final void paintNothingAux(Graphics g) {
	}

	private static final void paintNothingMenu(Graphics g) {
	}

	/**
	 * The bag (form 14): the tab's list with counts and the row cursor, then the action menu (form
	 * 6, use or equip / sell) or the count picker (form 7) when one is open.
	 */
	private static final void paintBag(Graphics g) {
		CGame.drawBackground(g);
		Painter.drawCell(g, 14, 1, -1);
		Painter.drawCell(g, 14, 40, -1);
		Painter.drawCell(g, 14, 41, -1);
		g.setFont(GameText.fontSmall);
		// At most 12 rows, fewer when the list runs out; cell 16 + i matches the list cells
		// onPointerMenu tests.
		for (int i = 0; i < 12 && player.getOffset() + i < player.size(); i++) {
			Item it = player.getItem(player.getOffset() + i);
			short[] r = Painter.getCellRect(14, 16 + i);
			// The row highlight shows only while the list has focus (menuState 1).
			boolean selected = menuState == 1 && player.getCursor() == i;
			if (selected) {
				drawBox(g, r, 0x2E6DB4);
			}
			Painter.drawCell(g, 14, 16 + i, -1);
			if (it != null) {
				// On the light panel dark brown, an equipped item magenta; on the blue cursor white and yellow.
				boolean equipped = CGame.hero.isEquipped(it);
				g.setColor(selected ? (equipped ? 0xFFE040 : COLOR_WHITE) : (equipped ? 15335567 : 4725504));
				g.drawString(it.getName() + " x" + it.getCount(), r[0] + 4, r[1] + 8, 20);
			}
		}
		if (actionMenuOpen) {
			for (int i = 1; i <= 5; i++) {
				Painter.drawCell(g, 6, i, -1);
			}
			// Row 0 reads use on the bag tab and equip on the equipment tab, the same choice
			// updateMenu makes.
			String[] rows = { actionState[0] == 0 ? "使用" : "装备", "出售" };
			for (int i = 0; i < 2; i++) {
				short[] r = Painter.getCellRect(6, 2 + i);
				g.setColor(actionMenuCursor == i ? 15335567 : 4725504);
				g.drawString(rows[i], r[0] + r[2] / 2, r[1] + 4, 17);
			}
		} else if (sellCountOpen) {
			for (int i = 0; i <= 5; i++) {
				Painter.drawCell(g, 7, i, -1);
			}
			short[] r = Painter.getCellRect(7, 6);
			g.setColor(4725504);
			g.drawString(String.valueOf(selectedCount), r[0] + r[2] / 2, r[1] + 4, 17);
			r = Painter.getCellRect(7, 7);
			// Multiplication and division bind before string concatenation, so this prints half
			// the total price, such as 3 * 15 / 2 = 22, the same gold updateMenu pays.
			g.drawString("$" + selectedCount * player.getCurrent().getPrice() / 2, r[0] + r[2] / 2, r[1], 17);
		} else if (unequipConfirmOpen || cannotUseDialog || useFailedDialog) {
			// The unequip confirm and both failure messages share cell 1 of form 6.
			Painter.drawCell(g, 6, 1, -1);
			short[] r = Painter.getCellRect(6, 1);
			g.setColor(4725504);
			g.drawString(unequipConfirmOpen ? "卸下装备?" : "无法使用", r[0] + r[2] / 2, r[1] + r[3] / 2 - 8, 17);
		}
	}

	private static final void paintNothingBag(Graphics g) {
	}

	private static void enterScreen(int screenId) {
		// Enter hooks. Several ids prepare state that their paint and update code needs, such as
		// the quest rows for screen 8 and the cursors for screens 7 and 23.
		switch (screenId) {
		case 0:
			onEnterMain();
			break;
		case 1:
			freeMusicHandle();
			break;
		case 2:
			onEnterAux();
			break;
		case 3:
			reloadStats();
			break;
		case 5:
			resetMenu();
			break;
		case 7:
			initSkillList();
			break;
		case 8:
			buildQuestList();
			break;
		case 9:
			initPlayerPanel();
			break;
		case 12:
			initShopList();
			break;
		case 13:
			resetSelectionFlags();
			break;
		case 14:
			clearFlagX();
			break;
		case 23:
			initBagList();
			break;
		case 111:
			resetAll();
			break;
		default:
			break;
		}
	}

	private static void leaveScreen(int screenId) {
		// Leave hooks; each hook listed here has an empty body.
		switch (screenId) {
		case 5:
			onLeaveBag();
			break;
		case 7:
			onExit();
			break;
		case 12:
			onLeaveShop();
			break;
		case 14:
			onLeaveSystem();
			break;
		case 111:
			onLeaveSaveSlots();
			break;
		default:
			break;
		}
	}

	public static void learnSkill() {
		int selection;
		// While any skill message is open, only dialogResult is watched, and a positive result
		// clears all four flags at once.
		if (skillNoPointsWarn || skillMaxWarn || skillUpWarn || skillNotLearnedWarn) {
			if (dialogResult > 0) {
				skillNoPointsWarn = false;
				skillMaxWarn = false;
				skillUpWarn = false;
				skillNotLearnedWarn = false;
			}
			return;
		}
		// 按住确认键时加点数递增
		if (Input.isHeld(20480)) {
			skillPoints++;
		} else {
			skillPoints = 2;
		}
		selection = pollMenuInput(skillCursor);
		selectedSkill = skillCursor[0];
		// With confirm released, only back (-2) acts, returning to previous state 8 or to the tab
		// menu 9. The else branch runs on confirm, or on any poll while confirm is held.
		if (selection != -1 && !Input.isHeld(20480)) {
			if (selection == -2) {
				popScreen();
				if (CGame.previousState == 8) {
					CGame.setState(CGame.previousState);
					Input.clearKeys();
				} else {
					pushScreen(9);
					Input.clearKeys();
				}
			}
		} else {
			switch (selectedSkill) {
			case 0:
			case 1:
			case 2:
			case 3:
				// The checks run in order: not learned, already at the maximum, then the point
				// shortfall.
				if (!SkillTable.isLearned(selectedSkill)) {
					skillNotLearnedWarn = true;
					showDialog("技能还未学习", "确定", "", 0);
					break;
				}
				if (SkillTable.isMaxLevel(selectedSkill)) {
					skillMaxWarn = true;
					showDialog("已经到达技能上限", "确定", "", 0);
					break;
				}
				// A shortfall lowers skillPoints to the amount granted, and those points are still
				// applied below.
				int granted = deductPoints(skillPoints);
				if (skillPoints != granted) {
					skillPoints = granted;
					skillNoPointsWarn = true;
					showDialog("没有足够的技能点", "确定", "", 0);
				}

				// Progress is kept in stats[51 + skill], the value paintSkills draws as a bar.
				playerData.stats[selectedSkill + 51] += skillPoints;
				int cpoints = playerData.stats[selectedSkill + 51];
				int nvalue = SkillTable.getValue(selectedSkill, 11);
				// Reaching the threshold passes the overshoot to addSkillPoints and advances the
				// rank.
				if (cpoints >= nvalue) {
					// Example: progress 8 plus 3 points makes 11; with threshold 10, the overshoot
					// of 1 goes to addSkillPoints.
					playerData.addSkillPoints(cpoints - nvalue);
					SkillTable.advanceRank((byte) selectedSkill);
					skillUpWarn = true;
					showDialog("技能提升一级", "确定", "", 0);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Update for the status screen 3: only back acts, going to previous state 8 or to the tab menu
	 * 9.
	 */
	private static final void handleCancel() {
		if (Input.isPressed(8192)) {
			popScreen();
			if (CGame.previousState == 8) {
				CGame.setState(CGame.previousState);
				Input.clearKeys();
			} else {
				pushScreen(9);
			}
		}
	}

	private static void updateScreen(int screenId) {
		// menuTick counts 0 to 6 and wraps: from 6 it becomes 7 and then 0 in the same call.
		menuTick++;
		if (menuTick > 6) {
			menuTick = 0;
		}
		switch (screenId) {
		case 0:
			updateMain();
			break;
		case 1:
			updatePanel();
			break;
		case 2:
			updateAux();
			break;
		case 3:
			handleCancel();
			break;
		case 5:
			updateMenu();
			break;
		case 7:
			learnSkill();
			break;
		case 8:
			updateQuestMenu();
			break;
		case 9:
			updateTabMenu();
			break;
		case 12:
			updateShop();
			break;
		case 13:
			updateLoad();
			break;
		case 14:
			updateSystem();
			break;
		case 23:
			updateBag();
			break;
		case 111:
			updateSaveSlots();
			break;
		default:
			break;
		}
	}

	private static final void updateMenu() {
		// Layers in priority order: unequip confirm, cannot use, use failed, sell count, action
		// menu, then the tabs or the list; only the first open layer handles keys this tick.
		if (unequipConfirmOpen) {
			if (Input.isPressed(20480)) {
				CGame.hero.unequip(player.getCurrent());
				unequipConfirmOpen = false;
			}
			if (Input.isPressed(8192)) {
				unequipConfirmOpen = false;
			}
		} else if (cannotUseDialog) {
			if (Input.isPressed(8192)) {
				cannotUseDialog = false;
			}
		} else if (useFailedDialog) {
			if (Input.isPressed(8192)) {
				useFailedDialog = false;
			}
		} else if (sellCountOpen) {
			// The count stays between 1 and the current item's count.
			if (Input.isPressed(4)) {
				if (selectedCount > 1) {
					selectedCount--;
				} else {
					selectedCount = 1;
				}
			} else if (Input.isPressed(8)) {
				if (selectedCount < player.getCurrent().getCount()) {
					selectedCount++;
				} else {
					selectedCount = player.getCurrent().getCount();
				}
			} else if (Input.isPressed(20480)) {
				// Sells from the current tab's list and pays half the price per unit with integer
				// division; for example, 3 at price 15 pays 45 / 2 = 22. The pager then reloads.
				if (actionState[0] == 0) {
					playerData.removeBagItem(player.getCurrent(), selectedCount);
				} else {
					playerData.removeEquipItem(player.getCurrent(), selectedCount);
				}
				playerData.addGold(selectedCount * player.getCurrent().getPrice() / 2);
				sellCountOpen = false;
				player.reload();
			} else if (Input.isPressed(8192)) {
				sellCountOpen = false;
			}
		} else if (actionMenuOpen) {
			// There are only two rows, so either move key toggles between them.
			if (Input.isPressed(1) || Input.isPressed(2)) {
				actionMenuCursor = actionMenuCursor == 0 ? 1 : 0;
			}
			if (Input.isPressed(20480)) {
				switch (actionMenuCursor) {
				case 0:
					actionMenuOpen = false;
					// On the bag tab, row 0 uses the item and opens useFailedDialog when
					// useBagItem returns false; on the equipment tab it equips the item.
					if (actionState[0] == 0) {
						if (!CGame.hero.useBagItem(player.getCurrent())) {
							useFailedDialog = true;
						}
					} else {
						CGame.hero.equipItem(player.getCurrent());
					}
					player.reload();
					break;
				case 1:
					actionMenuOpen = false;
					sellCountOpen = true;
					selectedCount = 1;
					break;
				default:
					break;
				}
			}
			if (Input.isPressed(8192)) {
				actionMenuOpen = false;
			}
		} else {
			switch (menuState) {
			case 0: {
				// With focus on the tabs, -7 or -6 switches the list, and -5 (key 2 on this
				// orientation-0 cursor) moves focus into a non-empty list.
				int menuAction = pollMenuInput(actionState);
				if (menuAction != -7 && menuAction != -6) {
					if (menuAction == -5 && player.size() > 0) {
						menuState = 1;
					}
					break;
				}
				// Tab 0 shows the bag (pager mode 5) and tab 1 the equipment (mode 6); resetMenu starts on the bag.
				switch (actionState[0]) {
				case 0:
					player.setMode(5, true);
					break;
				case 1:
					player.setMode(6, true);
					break;
				default:
					break;
				}
				break;
			}
			case 1: {
				// Key 1 on the very first item hands focus back to the tabs, and this is checked
				// before moveSelectionAll.
				if (Input.isPressed(1) && player.getOffset() + player.getCursor() == 0) {
					menuState = 0;
					break;
				}
				player.moveSelectionAll();
				Item current = player.getCurrent();
				if (Input.isPressed(20480) && current != null) {
					Input.clearKeys();
					// On the equipment tab, items of type 1 open the cannot-use message.
					if (actionState[0] == 1 && current.getType() == 1) {
						cannotUseDialog = true;
						break;
					}
					if (player.size() <= 0) {
						return;
					}
					// Equipped items ask to be unequipped; any other item opens the action menu at
					// row 0.
					if (CGame.hero.isEquipped(current)) {
						unequipConfirmOpen = true;
					} else {
						actionMenuOpen = true;
						actionMenuCursor = 0;
					}
				}
				// An emptied list returns focus to the tabs.
				if (player.size() <= 0) {
					menuState = 0;
				}
				break;
			}
			default:
				break;
			}
			// Back with no overlay open leaves the bag, going to previous state 8 or to the tab
			// menu 9.
			if (Input.isPressed(8192)) {
				popScreen();
				if (CGame.previousState == 8) {
					CGame.setState(CGame.previousState);
					Input.clearKeys();
				} else {
					pushScreen(9);
				}
			}
		}
	}
}
