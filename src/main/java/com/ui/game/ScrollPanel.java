/*
 * Lays out and scrolls a touch-driven list or paged grid without drawing the items itself:
 * layoutItems returns cell rectangles and indexes for the caller to draw, and paint adds only a
 * scroll bar or page markers from images[0] and images[1]. Scroll modes move one cell at a time
 * along a single row or column, while selector modes move a whole page. A touch runs press, drag,
 * release: press records the start, drag moves the pixel offset scrollX or scrollY, and release
 * snaps it and, for a tap, returns the touched item's index. bounds is read as x, y, width,
 * height.
 */
package com.ui.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollPanel {
	private short[] bounds;
	private int originX;
	private int originY;
	private int cellSpacingX = 60;
	private int cellSpacingY = 60;
	private int itemWidth = 60;
	private int itemHeight = 60;
	private int itemCount;
	private int pageSize;
	private int pages = 1;
	private int lastPageCount;
	private int rowCount;
	private int columnCount;
	private int offset = 0;
	private int scroll = 0;
	public int mode;
	public static final int MODE_HSCROLL = 0;
	public static final int MODE_VSCROLL = 1;
	public static final int MODE_HSELECTOR = 2;
	public static final int MODE_VSELECTOR = 3;
	private int selected = 0;
	private Image[] images = null;
	private String[] labels = null;
	private boolean dragging = false;
	private int touchX;
	private int touchY;
	private int scrollX;
	private int scrollY;
	private int delta;
	private int lastX;
	private int lastY;

	private ScrollPanel() {
	}

	/**
	 * Mode and itemCount must be set before initLayout, which branches on mode and counts pages
	 * from itemCount; calling setMode later does not redo the layout.
	 */
	public static ScrollPanel create(int mode, short[] bounds, int itemCount,
			int rowCount, int columnCount) {
		ScrollPanel panel = new ScrollPanel();
		panel.setMode(mode);
		panel.offset = 0;
		panel.scroll = 0;
		panel.setBounds(bounds);
		panel.itemCount = itemCount;
		panel.initLayout(rowCount, columnCount);
		return panel;
	}

	private void paintVerticalScrollBar(Graphics g) {
		if (images == null) {
			return;
		}
		if (itemCount <= pageSize) {
			return;
		}
		// The second image slides within the difference between the two images' getHeight() values.
		int range = images[0].getHeight() - images[1].getHeight();
		int offsetY = bounds[1] + (bounds[3] - range) / 2;
		// The thumb offset is scroll out of itemCount - pageSize, scaled to range and capped at
		// range. Example: range 100, scroll 3 and 6 hidden items give 3000 / 6 = 500, then / 10 =
		// 50.
		int delta = scroll * range * 10 / (itemCount - pageSize) / 10;
		delta = delta <= range ? delta : range;
		g.drawImage(images[0], bounds[0] + bounds[2] - images[1].getWidth() / 2, bounds[1] + bounds[3] / 2, 0x1 | 0x2);
		g.drawImage(images[1], bounds[0] + bounds[2] - images[1].getWidth() / 2, offsetY + delta, 0x1 | 0x2);
	}

	private void paintHorizontalScrollBar(Graphics g) {
		if (images == null) {
			return;
		}
		if (itemCount <= pageSize) {
			return;
		}
		// Works like the vertical bar turned on its side: the track is centered on bounds along x
		// and runs along the bottom edge.
		int range = images[0].getWidth() - images[1].getWidth();
		int offsetX = bounds[0] + (bounds[2] - range) / 2;
		int delta = scroll * range * 10 / (itemCount - pageSize) / 10;
		delta = delta <= range ? delta : range;
		g.drawImage(images[0], bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] - images[1].getHeight() / 2, 0x1 | 0x2);
		g.drawImage(images[1], offsetX + delta, bounds[1] + bounds[3] - images[1].getHeight() / 2, 0x1 | 0x2);
	}

	private void paintHorizontalSelector(Graphics g) {
		if (images == null) {
			return;
		}
		if (pages <= 1) {
			return;
		}
		int markerWidth = images[0].getWidth();
		// offsetX centers the row of markers on bounds: 3 markers 10 wide sit at -10, 0 and +10
		// from the center, and 4 sit at -15, -5, 5 and 15.
		int offsetX = (pages % 2 == 0) ? (-pages / 2 * markerWidth + markerWidth / 2) : -(pages - 1) / 2 * markerWidth;
		int page = 0;
		while (page < pages) {
			// images[1] marks the selected page and the rest use images[0], each bottom-anchored 2
			// pixels above the lower edge of bounds.
			if (selected == page) {
				g.drawImage(images[1], bounds[0] + bounds[2] / 2 + page * markerWidth + offsetX, bounds[1] + bounds[3] - 2, 0x1 | 0x20);
			} else {
				g.drawImage(images[0], bounds[0] + bounds[2] / 2 + page * markerWidth + offsetX, bounds[1] + bounds[3] - 2, 0x1 | 0x20);
			}
			page++;
		}
	}

	private void paintVerticalSelector(Graphics g) {
		if (images == null) {
			return;
		}
		if (pages <= 1) {
			return;
		}
		int markerHeight = images[0].getHeight();
		// Same centering along y, with markers right-anchored 2 pixels inside the right edge.
		int offsetY = (pages % 2 == 0) ? (-pages / 2 * markerHeight + markerHeight / 2) : -(pages - 1) / 2 * markerHeight;
		int page = 0;
		while (page < pages) {
			if (selected == page) {
				g.drawImage(images[1], bounds[0] + bounds[2] - 2, bounds[1] + bounds[3] / 2 + page * markerHeight + offsetY, 0x2 | 0x8);
			} else {
				g.drawImage(images[0], bounds[0] + bounds[2] - 2, bounds[1] + bounds[3] / 2 + page * markerHeight + offsetY, 0x2 | 0x8);
			}
			page++;
		}
	}

	/**
	 * Scroll modes collapse the grid into one row or one column of pageSize cells. Selector modes
	 * round the page count up: 10 items at 2 by 2 give pageSize 4, 3 pages and lastPageCount 2. A
	 * pageSize of 0 throws ArithmeticException in selector modes; scroll modes leave pages at 1.
	 */
	private void initLayout(int rowCount, int columnCount) {
		selected = 0;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		pageSize = this.columnCount * this.rowCount;
		switch (mode) {
			case MODE_HSCROLL:
				this.rowCount = 1;
				this.columnCount = pageSize;
				break;
			case MODE_VSCROLL:
				this.rowCount = pageSize;
				this.columnCount = 1;
				break;
			case MODE_HSELECTOR:
			case MODE_VSELECTOR:
				pages = itemCount / pageSize;
				pages = itemCount % pageSize == 0 ? pages : pages + 1;
				lastPageCount = itemCount % pageSize;
				break;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
	}

	public void paint(Graphics g) {
		switch (mode) {
			case MODE_HSCROLL:
				paintHorizontalScrollBar(g);
				break;
			case MODE_VSCROLL:
				paintVerticalScrollBar(g);
				break;
			case MODE_HSELECTOR:
				paintHorizontalSelector(g);
				break;
			case MODE_VSELECTOR:
				paintVerticalSelector(g);
				break;
		}
	}

	public void setImages(Image[] images) {
		this.images = images;
	}

	public void setBounds(short[] bounds) {
		this.bounds = bounds;
	}

	public short[] getBounds() {
		return bounds;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setCellSpacing(int x, int y) {
		this.cellSpacingX = x;
		this.cellSpacingY = y;
	}

	/**
	 * selected changes only in selector modes and scroll only in scroll modes, so this is scroll +
	 * offset or page * pageSize + offset; page 2 with pageSize 4 and offset 1 gives 9.
	 */
	public int getSelectedIndex() {
		return selected * pageSize + scroll + offset;
	}

	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
	}

	// Each entry is {x, y, width, height, item index}
	public Vector layoutItems() {
		int item;
		Vector itemList;
		itemList = new Vector();
		switch (mode) {
			case MODE_HSCROLL:
				// Starts up to two cells before scroll and stops two past the page end, so cells
				// sliding in or out during a drag are placed too. scrollX is negative when
				// scrolled, so at rest item scroll lands on originX: with spacing 60, scroll 3 and
				// scrollX -180, item 3's x is originX.
				if (scroll - 2 < 0) {
					if (scroll - 1 < 0) {
						item = 0;
					} else {
						item = scroll - 1;
					}
				} else {
					item = scroll - 2;
				}
			for (; item < scroll + pageSize + 2 && item < itemCount; ++item) {
				itemList.addElement(new int[]{
					originX + cellSpacingX * item + scrollX,
					originY,
					itemWidth,
					itemHeight,
					item
				});
			}
				break;
			case MODE_VSCROLL:
				if (scroll - 1 < 0) {
					item = 0;
				} else {
					item = scroll - 1;
				}
			for (; item < scroll + pageSize + 1 && item < itemCount; ++item) {
				itemList.addElement(new int[]{
					originX,
					originY + cellSpacingY * item + scrollY,
					itemWidth,
					itemHeight,
					item
				});
			}
				break;
			// Lists the selected page and one page on each side so neighbours are already placed
			// while dragging. Cells wrap every columnCount entries along x.
			case MODE_HSELECTOR:
				if (selected - 1 < 0) {
					item = 0;
				} else {
					item = selected - 1;
				}
			for (; item <= selected + 1 && item < pages; ++item) {
			for ( int j= 0; j < pageSize && pageSize * item + j < itemCount; ++j) {
				// Example: with 2 columns, spacing 60 and page width 240, cell 5 of page 1 sits at
				// originX + 240 + 60 + scrollX, originY + 120.
				itemList.addElement(new int[]{
							originX + bounds[2] * item + j % columnCount * cellSpacingX + scrollX,
							originY + j / columnCount * cellSpacingY,
							itemWidth,
							itemHeight,
					pageSize * item + j
				});
			}
			}
				break;
			// Pages stack every bounds[3] pixels along y and follow scrollY, while cells still
			// wrap every columnCount along x.
			case MODE_VSELECTOR:
				if (selected - 1 < 0) {
					item = 0;
				} else {
					item = selected - 1;
				}
			for (; item <= selected + 1 && item < pages; ++item) {
			for (int j = 0; j < pageSize && pageSize * item + j < itemCount; ++j) {
				itemList.addElement(new int[]{
							originX + j % columnCount * cellSpacingX,
							originY + bounds[3] * item + j / columnCount * cellSpacingY + scrollY,
							itemWidth,
							itemHeight,
					pageSize * item + j
				});
			}
			}
				break;
		}
		return itemList;
	}

	/**
	 * A press outside bounds leaves dragging false, so drag ignores the gesture and release
	 * returns -1, though the start point is still recorded.
	 */
	public void press(int x, int y) {
		dragging = true;
		if (!GameUtils.isPointInRect(x, y, bounds)) {
			dragging = false;
		}
		touchX = x;
		touchY = y;
		lastX = x;
		lastY = y;
	}

	public void drag(int x, int y) {
		if (!dragging) {
			return;
		}
		switch (mode) {
			case MODE_HSCROLL:
				// Movement of 10 pixels or less from the press point is ignored, as is any drag
				// when all items fit. Because lastX updates only past that dead zone, the first
				// counted move adds the whole travel since the press.
				if (Math.abs(x - touchX) <= 10) {
					break;
				}
				if (itemCount <= pageSize) {
					break;
				}
				delta = x - lastX;
				lastX = x;
				scrollX += delta;
				// scrollX may overshoot by half the bounds width at either end; release pulls it
				// back.
				if (scrollX > bounds[2] / 2) {
					scrollX = bounds[2] / 2;
				}
				int minScrollX = (itemCount - pageSize) * cellSpacingX * -1;
				if (scrollX < minScrollX - bounds[2] / 2) {
					scrollX = minScrollX - bounds[2] / 2;
				}
				// Division truncates toward zero, so a leftward drag counts one more cell: spacing
				// 60 and scrollX -130 give -2, then -3, so scroll 3. An overshot positive value
				// becomes scroll 0.
				scroll = scrollX / cellSpacingX;
				if (x < touchX) {
					scroll--;
					if (scroll <= (itemCount - pageSize) * -1) {
						scroll = (itemCount - pageSize) * -1;
					}
				}
				scroll = scroll <= 0 ? Math.abs(scroll) : 0;
				break;
			case MODE_VSCROLL:
				if (Math.abs(y - touchY) <= 10) {
					break;
				}
				if (itemCount <= pageSize) {
					break;
				}
				delta = y - lastY;
				lastY = y;
				scrollY += delta;
				if (scrollY > bounds[3] / 2) {
					scrollY = bounds[3] / 2;
				}
				int minScrollY = (itemCount - pageSize) * cellSpacingY * -1;
				if (scrollY < minScrollY - bounds[3] / 2) {
					scrollY = minScrollY - bounds[3] / 2;
				}
				// The vertical list adds no cell for direction: scrollY -130 with spacing 60 gives
				// scroll 2.
				scroll = scrollY / cellSpacingY;
				scroll = scroll <= 0 ? Math.abs(scroll) : 0;
				break;
			case MODE_HSELECTOR:
				if (Math.abs(x - touchX) <= 10) {
					break;
				}
				if (itemCount <= pageSize) {
					break;
				}
				delta = x - lastX;
				lastX = x;
				// Selector drags only move the pixel offset, from half a page before the first
				// page to half a page past the last; 3 pages 240 wide allow 120 down to -600. The
				// page changes on release.
				scrollX += delta;
				if (scrollX > bounds[2] / 2) {
					scrollX = bounds[2] / 2;
				}
				int minPageOffset = (pages - 1) * bounds[2] * -1;
				if (scrollX < minPageOffset - bounds[2] / 2) {
					scrollX = minPageOffset - bounds[2] / 2;
				}
				break;
			case MODE_VSELECTOR:
				if (Math.abs(y - touchY) <= 10) {
					break;
				}
				if (itemCount <= pageSize) {
					break;
				}
				delta = y - lastY;
				lastY = y;
				scrollY += delta;
				if (scrollY > bounds[3] / 2) {
					scrollY = bounds[3] / 2;
				}
				minPageOffset = (pages - 1) * bounds[3] * -1;
				if (scrollY < minPageOffset - bounds[3] / 2) {
					scrollY = minPageOffset - bounds[3] / 2;
				}
				break;
		}
	}

	/**
	 * Returns the tapped item's index, or -1 for a swipe, a tap on no cell, or a gesture that
	 * began outside bounds.
	 */
	public int release(int x, int y) {
		if (!dragging) {
			return -1;
		}
		switch (mode) {
			case MODE_HSCROLL:
				if (itemCount > pageSize) {
					int minScrollOffset = (itemCount - pageSize) * cellSpacingX * -1;
					// Snaps to a cell boundary: past either end it clamps, a leftward drag rounds
					// away from zero (-130 becomes -180 with spacing 60) and a rightward one
					// toward zero (-130 becomes -120).
					if (scrollX > 0) {
						scrollX = 0;
						scroll = 0;
					} else if (scrollX < minScrollOffset) {
						scrollX = minScrollOffset;
					} else if (x < touchX) {
						scrollX = (scrollX / cellSpacingX - 1) * cellSpacingX;
						if (scrollX < minScrollOffset) {
							scrollX = minScrollOffset;
						}
					} else {
						scrollX = scrollX / cellSpacingX * cellSpacingX;
					}
					scroll = Math.abs(scrollX / cellSpacingX);
				}
				// Only movement under 10 pixels counts as a tap. Slots are hit-tested at rest
				// positions from the origin, since after snapping item scroll sits there; a hit in
				// slot 1 with scroll 3 gives index 4.
				if (Math.abs(x - touchX) >= 10) {
					break;
				}
				for (int item = 0; item < pageSize && item < itemCount - scroll; ++item) {
					short[] off = new short[2];
					off[0] = (short) (originX + cellSpacingX * item);
					off[1] = (short) originY;
					if (GameUtils.isPointInRect(x, y, new short[]{off[0], off[1], (short) itemWidth, (short) itemHeight})) {
						setOffset(item);
						return getSelectedIndex();
					}
				}
				break;
			case MODE_VSCROLL:
				if (itemCount > pageSize) {
					int minScrollOffset = (itemCount - pageSize) * cellSpacingY * -1;
					if (scrollY > 0) {
						scrollY = 0;
					} else if (scrollY < minScrollOffset) {
						scrollY = minScrollOffset;
					} else {
						scrollY = scrollY / cellSpacingY * cellSpacingY;
					}
					scroll = Math.abs(scrollY / cellSpacingY);
				}
				if (Math.abs(y - touchY) >= 10) {
					break;
				}
				for (int item = 0; item < pageSize && item < itemCount - scroll; ++item) {
					short[] off = new short[2];
					off[0] = (short) originX;
					off[1] = (short) (originY + cellSpacingY * item);
					if (GameUtils.isPointInRect(x, y, new short[]{off[0], off[1], (short) itemWidth, (short) itemHeight})) {
						setOffset(item);
						return getSelectedIndex();
					}
				}
				break;
			case MODE_HSELECTOR:
				// A swipe of 10 or more pixels right goes back a page and more than 10 left goes
				// forward, each clamped to the page range. scrollX then snaps to the chosen page,
				// e.g. page 2 at width 240 gives -480.
				if (x - touchX >= 10) {
					selected--;
					selected = selected < 0 ? 0 : selected;
				} else if (x - touchX < -10) {
					selected++;
					selected = selected > pages - 1 ? pages - 1 : selected;
					// On a part-filled last page, an offset at or past lastPageCount is pulled to
					// lastPageCount - 1. Example: with 10 items at 4 per page, offset 3 becomes 1,
					// giving index 9; a full last page keeps the offset.
					if (selected == pages - 1 && lastPageCount > 0 && getOffset() >= lastPageCount) {
						setOffset(lastPageCount - 1);
					}
				}
				scrollX = selected * bounds[2] * -1;
				if (Math.abs(x - touchX) >= 10) {
					break;
				}
				for (int item = 0; item < pageSize && selected * pageSize + item < itemCount; ++item) {
					short[] off = new short[2];
					off[0] = (short) (originX + item % columnCount * cellSpacingX);
					off[1] = (short) (originY + item / columnCount * cellSpacingY);
					if (GameUtils.isPointInRect(x, y, new short[]{off[0], off[1], (short) itemWidth, (short) itemHeight})) {
						setOffset(item);
						return getSelectedIndex();
					}
				}
				break;
			case MODE_VSELECTOR:
				if (y - touchY >= 10) {
					selected--;
					selected = selected < 0 ? 0 : selected;
				} else if (y - touchY < -10) {
					selected++;
					selected = selected > pages - 1 ? pages - 1 : selected;
					if (selected == pages - 1 && lastPageCount > 0 && getOffset() >= lastPageCount) {
						setOffset(lastPageCount - 1);
					}
				}
				scrollY = selected * bounds[3] * -1;
				if (Math.abs(y - touchY) >= 10) {
					break;
				}
				for (int item = 0; item < pageSize && selected * pageSize + item < itemCount; ++item) {
					short[] off = new short[2];
					off[0] = (short) (originX + item % columnCount * cellSpacingX);
					off[1] = (short) (originY + item / columnCount * cellSpacingY);
					if (GameUtils.isPointInRect(x, y, new short[]{off[0], off[1], (short) itemWidth, (short) itemHeight})) {
						setOffset(item);
						return getSelectedIndex();
					}
				}
				break;
		}
		return -1;
	}
}
