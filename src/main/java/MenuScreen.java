/*
 * Runs the in-game menus on a 240x320 screen: a stack of integer menu ids whose entries are set
 * up, updated, drawn and touched through switch dispatchers, plus a shared growing dialog, cursor
 * helpers and the play HUD. pushMenu and popMenu change the stack, and pushMenu calls exitMenu on
 * the previous id and enterMenu on the new one so each screen can set up its state.
 * refreshCurrentMenu runs input for the top menu only, while drawMenus paints the whole stack.
 * Screens that open a dialog set a flag and then wait until dialogResult turns positive. Touch
 * handlers turn taps into the same KeyInput bits the update code reads, so one update path serves
 * keys and touch.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

   /**
    * Set by showDialog and cleared by updateDialog when a key closes the dialog; the touch
    * handlers send taps to handleDialogTouch while it is true.
    */
   public static boolean dialogOpen;
   /**
    * Current animated size of the dialog frame; updateDialog grows these by 50 per call until they
    * reach the target size, and drawDialog draws text only once both have arrived.
    */
   private static int dialogWidth;
   private static int dialogHeight;
   public static int dialogResult;                    // 0 none, 1 left soft key, 2 right soft key, 3 select
   /**
    * Final frame size chosen by showDialog from the dialog type; handleDialogTouch also uses it to
    * build the scroll touch area.
    */
   private static int dialogTargetWidth;
   private static int dialogTargetHeight;
   private static String dialogTitle;
   private static String dialogLeftText;
   private static String dialogRightText;
   /**
    * Vertical text offset, 0 or negative; updateDialog moves it by one line (font height plus 2)
    * and drawDialog passes it to the text routines.
    */
   private static int dialogScrollY;
   /**
    * Height of the dialog text as returned by the last text draw; updateDialog compares it with
    * the visible height, the frame height minus 22, to decide whether scrolling is allowed.
    */
   private static int dialogTextHeight;
   /**
    * Type passed to showDialog: 3 blocks closing with the select keys and moves the text down by
    * 25, 4 draws wrapped left-aligned text instead of a centred label box.
    */
   public static int dialogType;
   /**
    * Centred box that stepViewOpen grows toward viewMaxWidth by viewMaxHeight; x and y keep it
    * centred on the 240x320 screen.
    */
   public static int viewX;
   public static int viewY;
   public static int viewWidth;
   public static int viewHeight;
   public static int viewMaxWidth;
   public static int viewMaxHeight;
   public static short[][] mapTiles;
   public static short[][][][] mapLayers;
   /**
    * Touch rectangle tables keyed by the decimal string of an id; loadMapLayer copies an entry
    * into shorts.
    */
   private static Hashtable mapCache;
   /**
    * Menu directly below currentMenu on the stack, or -1 when the current menu is at the bottom;
    * pushMenu hands it to exitMenu.
    */
   public static int prevMenu;
   public static int currentMenu;
   /**
    * Fixed 15-entry stack of menu ids; entries 0 to menuStackTop are live and are drawn in that
    * order.
    */
   private static int[] menuStack;
   private static int menuStackTop;
   private static PlayerHero player;
   /**
    * Rectangles from loadMapLayer for the quick slot screen; handleQuickSlotTouch reloads them on
    * every touch.
    */
   private static short[][] hitRects;
   /**
    * Scratch rectangle {x, y, w, h} shared by the draw and touch code; each use reassigns it, so
    * its value holds only until the next assignment.
    */
   private static short[] tmpRect;
   /**
    * Counter that updateMenu advances and wraps to 0 after it passes 6, so it cycles through 0 to
    * 6.
    */
   private static int menuTick;
   /**
    * Stat strings filled by refreshMenuLabels; slots 10 and 11 are not written there.
    */
   public static String[] menuLabels;
   /**
    * Two-short animation state passed to Sprite.advanceFrame; index 0 is read back as the frame to
    * draw.
    */
   private static short[] spriteRect;
   /**
    * Cursor arrays use the {index, count, orientation} layout that initCursor writes and
    * moveCursor reads.
    */
   private static byte[] shardCursor;
   private static byte[] skillCursor;
   /**
    * Index of the skill row after the latest cursor move; -1 before the first update.
    */
   private static int lastSkillIndex;
   /**
    * Points spent per confirm on the skill screen; it rises by one each frame the confirm bits
    * stay held and drops back to 1 when they are released.
    */
   public static int skillStep;
   /**
    * While any of these four flags is set, updateSkillMenu ignores input and only waits for
    * dialogResult to become positive.
    */
   private static boolean msgNoPoints;
   private static boolean msgMaxed;
   private static boolean msgUpgraded;
   private static boolean msgNotLearned;
   public static byte[][] menuCursors;
   private static byte[] systemCursor;
   private static String[] systemMenuLabels;
   public static final String[] craftMenuLabels;
   public static byte[] craftCursor;
   /**
    * Message flags of the load screen; each blocks input until the dialog it opened returns a
    * result.
    */
   public static boolean noSaveShown;
   public static boolean loadFailed;
   public static final String[] topMenuLabels;
   public static byte[] topCursor;
   /**
    * True while the return-to-main-menu question is open; it also lets the right soft key (8192)
    * close the dialog with result 2, and it hides the title overlays in drawTitle.
    */
   private static boolean confirmingExit;
   /**
    * When true, drawTitle shows cell (5,3) until that cell is tapped.
    */
   public static boolean showingTitle;
   public static boolean resumeShown;
   /**
    * Bar images loaded lazily by loadImages; drawHud and drawSkillTable read their widths, so
    * loadImages has to run before either draws.
    */
   public static Image imgHp;
   public static Image imgHpBg;
   public static Image imgMp;
   public static Image imgMpBg;
   public static Image imgRange;
   public static Image imgBRange;
   public static Image imgExp;
   /**
    * Touch areas for the dialog's left and right texts, rebuilt by showDialog; null until the
    * first dialog.
    */
   public static short[] dialogLeftRect;
   public static short[] dialogRightRect;
   /**
    * Touch areas in the bottom corners of the screen; getSoftKeyAt maps them to key bits 4096 and
    * 8192.
    */
   public static final short[] softLeftRect;
   public static final short[] softRightRect;
   /**
    * True while the bag cursor is on the tab row rather than inside a grid.
    */
   public static boolean bagPickMode;
   /**
    * Tab cursor over the grids with orientation 0, so its index picks the active row of gridState
    * and gridItems.
    */
   public static byte[] gridCursor;
   /**
    * One int array per grid: [0] cursor cell, [1] cell count, [2] cells in view, [4] cells per
    * row, [5] first cell in view, [6] 1 while a cell is carried, [7] carried cell or -1, [8] 1
    * when enabled.
    */
   public static int[][] gridState;
   /**
    * Cell contents per grid, parallel to gridState; a null entry is an empty cell.
    */
   public static Object[][] gridItems;
   /**
    * Cursor of the action list that opens on a grid cell; its labels are actionLabels.
    */
   private static byte[] listCursor;
   private static boolean listOpen;
   private static String[] actionLabels;
   private static String[] itemTabs;
   /**
    * Item under the grid cursor, or the carried item while carrying; null for an empty cell. The
    * list actions read it.
    */
   public static Object selectedItem;
   /**
    * Each message flag blocks the bag screen until its dialog returns a result; updateGridMenu
    * then clears all five together.
    */
   public static boolean msgNothingToDiscard;
   public static boolean msgEmptyCell;
   public static boolean msgNoShortcut;
   public static boolean msgNoSlot;
   public static boolean msgUnused;
   /**
    * True while the discard question is open; it also lets the right soft key close that dialog
    * with result 2.
    */
   public static boolean discardConfirm;
   /**
    * Set by setShortcut when the selected item is consumable.
    */
   public static boolean shortcutMode;
   public static int shortcutSlot;
   /**
    * Selected quick slot, 0 to 5, on menu 22.
    */
   public static byte quickSlot;
   /**
    * Position 0 to 8 in the 3x3 grid moved by updateGridMenu2.
    */
   public static int gridIndex;
   /**
    * Flags of the save screen, checked in updateSaveMenu in the order done, blocked, confirm,
    * error.
    */
   private static boolean saveConfirm;
   private static boolean saveError;
   private static boolean saveBlocked;
   private static boolean saveDone;
   /**
    * Selected slot, 0 or 1; the record ids passed to GameContext are saveSlot + 1.
    */
   private static int saveSlot;
   private static String[] slotLabels;
   public static boolean saveFlag;
   /**
    * Screen-sized image that drawBufferRows paints static cells into and that drawStatMenu and
    * drawShardMenu blit when it is not null; startTitle creates it and releaseBackBuffer clears
    * it.
    */
   public static Image backBuffer;
   public static Graphics backGraphics;

   static {
      MenuScreen.dialogType = 0;
      final short[] screenRect = { 0, 0, 240, 320 };
      MenuScreen.menuStack = new int[15];
      // -1 means the stack is empty and no menu is current.
      MenuScreen.menuStackTop = -1;
      MenuScreen.currentMenu = -1;
      // Menu 22's touch rects: 1-6 are the six quick slots, three to a row.
      MenuScreen.mapCache = new Hashtable();
      // Row 0 is an empty rect, so the touch loop starts at row 1; 68608 is the same id
      // handleQuickSlotTouch loads.
      MenuScreen.mapCache.put(String.valueOf(68608), new int[][] { { 0, 0, 0, 0 }, { 30, 110, 56, 40 }, { 92, 110, 56, 40 }, { 154, 110, 56, 40 },
            { 30, 160, 56, 40 }, { 92, 160, 56, 40 }, { 154, 160, 56, 40 } });
      // Thirteen stat strings, filled from the player's stats by refreshMenuLabels.
      MenuScreen.menuLabels = new String[13];
      MenuScreen.spriteRect = new short[2];
      final String[] bagActions = { "\u88c5\u5907", "\u6392\u5e8f", "\u9500\u6bc1" };
      final String[] skillActions = { "\u88c5\u5907", "\u5c5e\u6027", "\u4e22\u5f03" };
      final String[] useActions = { "\u5378\u4e0b", "\u5c5e\u6027", "\u4e22\u5f03" };
      final String[] mapNames = { "\u5de6\u624b", "\u53f3\u624b" };
      final String[] saveActions = { "\u66ff\u6362", "\u5378\u4e0b", "\u67e5\u770b" };
      final String[] bagItems = { "\u88c5\u5907" };
      MenuScreen.shardCursor = new byte[3];
      MenuScreen.skillCursor = new byte[3];
      MenuScreen.lastSkillIndex = -1;
      MenuScreen.skillStep = 1;
      final String[] statSkillNames = { "\u5347\u7ea7", "\u5feb\u6377\u952e" };
      MenuScreen.menuCursors = new byte[][] { new byte[9], new byte[9] };
      MenuScreen.systemMenuLabels = new String[] { "\u58f0\u97f3", "\u663e\u793a\u5c0f\u5730\u56fe", "\u8fd4\u56de\u4e3b\u83dc\u5355" };
      MenuScreen.systemCursor = new byte[3];
      // Vertical orientation: rows move with key bits 1 and 2, which leaves bits 4 and 8 free for
      // the on and off toggles in updateSystemMenu.
      initCursor(MenuScreen.systemCursor, MenuScreen.systemMenuLabels.length, 1);
      craftMenuLabels = new String[] { "\u88c5\u5907", "\u8840\u6676\u77f3", "\u7cbe\u70bc\u4e4b\u8840", "\u5408\u6210" };
      MenuScreen.craftCursor = new byte[3];
      initCursor(MenuScreen.craftCursor, MenuScreen.craftMenuLabels.length, 1);
      final String[] shopBuy = { "\u4e70\u5165", "\u5356\u51fa" };
      final String[] shopSell = { "\u4e70\u5165", "\u5356\u51fa" };
      topMenuLabels = new String[] { "\u5c5e\u6027", "\u6280\u80fd", "\u529f\u52cb", "\u7cfb\u7edf" };
      MenuScreen.topCursor = new byte[3];
      // Four title entries in vertical orientation.
      initCursor(MenuScreen.topCursor, MenuScreen.topMenuLabels.length, 1);
      MenuScreen.showingTitle = false;
      MenuScreen.resumeShown = false;
      final byte[] pairFlags = { 0, 0 };
      MenuScreen.dialogLeftRect = null;
      MenuScreen.dialogRightRect = null;
      final short[] upArrowRect = { 191, 133, 9, 9 };
      final short[] downArrowRect = { 191, 195, 9, 9 };
      // Each rect is {x, y, w, h}; the left one starts at (11, 293) and is 35 by 26, so it reaches
      // the bottom edge of the screen.
      softLeftRect = new short[] { 11, 293, 35, 26 };
      softRightRect = new short[] { 193, 293, 35, 26 };
      // The bag screen starts on the tab row.
      MenuScreen.bagPickMode = true;
      MenuScreen.itemTabs = new String[] { "\u9053 \u5177", "\u4efb\u52a1\u7269\u54c1" };
      MenuScreen.listCursor = new byte[3];
      // Three list actions; updateGridMenu sends index 0 to resetGridSelection, 1 to setShortcut
      // and 2 to confirmDiscard.
      MenuScreen.actionLabels = new String[] { "\u4f7f\u7528", "\u5feb\u6377", "\u4e22\u5f03" };
      final String[] actionFull = { "\u4f7f\u7528", "\u5408\u5e76", "\u767b\u5f55", "\u8be6\u7ec6", "\u4e22\u5f03" };
      final String[] actionMid = { "\u4f7f\u7528", "\u8be6\u7ec6", "\u4e22\u5f03" };
      final String[] actionGM = { "\u4f7f\u7528", "\u5408\u5e76", "\u8be6\u7ec6", "\u4e22\u5f03" };
      final String[] shortcutKeys = { "\u8be6\u7ec6", "\u4e22\u5f03" };
      MenuScreen.msgNothingToDiscard = false;
      MenuScreen.msgEmptyCell = false;
      MenuScreen.msgNoShortcut = false;
      MenuScreen.msgNoSlot = false;
      MenuScreen.msgUnused = false;
      MenuScreen.discardConfirm = false;
      MenuScreen.shortcutMode = false;
      MenuScreen.shortcutSlot = 0;
      MenuScreen.saveFlag = false;
   }

   // Moves the cursor inside a paged grid and returns an action code (0 when nothing happened).
   private static final int navigateGrid(final int[] array, final Object[] array2) {
      // Result codes: 3 to 6 for a move by key bit 1, 2, 4 or 8, 7 or 8 past the first or last
      // cell, 13 or 14 for the same while carrying, 11 for leaving the last column while carrying
      // or scrolling forward with bit 8, 9 pick up, 10 swap, 2 drop in place, 1 back.
      int n = 0;
      // n2 is the candidate index: bits 1 and 2 step by a whole row of array[4] cells, bits 4 and
      // 8 by one cell. Only the first pressed key in this order counts.
      int n2 = array[0];
      if (KeyInput.isPressed(1)) {
         MathUtil.pressX = (MathUtil.pressY = 0);
         n2 -= array[4];
         n = 3;
      } else if (KeyInput.isPressed(2)) {
         MathUtil.pressX = (MathUtil.pressY = 0);
         n2 += array[4];
         n = 4;
      } else if (KeyInput.isPressed(4)) {
         MathUtil.pressX = (MathUtil.pressY = 0);
         --n2;
         n = 5;
      } else if (KeyInput.isPressed(8)) {
         MathUtil.pressX = (MathUtil.pressY = 0);
         ++n2;
         n = 6;
      }
      // Above the view: below index 0 the edge is reported; otherwise the view scrolls back one
      // row and array[0] is left alone. Example with four per row: view start 4, cursor 5, bit 1
      // gives n2 = 1, so the view start becomes 0 and the cursor stays on 5.
      if (n2 < array[5]) {
         if (n2 < 0) {
            if (array[6] == 1) {
               n = 13;
            } else {
               n = 7;
            }
         } else {
            array[5] -= array[4];
         }
      } else if (n2 > array[5] + array[2] - 1) {
         if (n2 > array[1] - 1) {
            if (array[6] == 1) {
               n = 14;
            } else {
               n = 8;
            }
         } else {
            array[5] += array[4];
            if (KeyInput.isPressed(8)) {
               n = 11;
            }
         }
      } else {
         // Inside the view the move is taken, except a step from the last column to the next cell
         // while carrying, which reports 11. Example with four per row: cursor 7 and n2 8 while
         // carrying gives 11 and the cursor stays at 7. In Java -1 % 4 is -1, so the parked index
         // -1 never counts as the last column.
         if (array[0] % array[4] == array[4] - 1 && n2 - array[0] == 1 && array[6] == 1) {
            n = 11;
         } else {
            array[0] = n2;
         }
      }
      // 20480 is key bits 4096 and 16384 together, so either counts as confirm. Without a carry
      // the cursor cell is picked up; with one it is dropped on the same cell or swapped with the
      // cursor cell.
      if (KeyInput.isPressed(20480)) {
         switch (array[6]) {
         case 0: {
            array[7] = array[0];
            array[6] = 1;
            n = 9;
            break;
         }
         case 1: {
            if (array[0] == array[7]) {
               array[7] = -1;
               array[6] = 0;
               n = 2;
               break;
            }
            final Object o = array2[array[0]];
            final Object o2 = array2[array[7]];
            // Both indices are captured before [7] is reset to -1 below. Each moved Drug or
            // Equipment gets the other cell's index written into cell or slot, so its stored
            // position matches its new array cell. Objects of other types are swapped without an
            // index update.
            final int n8 = array[0];
            final int n9 = array[7];
            array2[array[0]] = o2;
            array2[array[7]] = o;
            array[7] = -1;
            array[6] = 0;
            if (o instanceof Drug) {
               ((Drug) o).cell = (short) n9;
            } else if (o instanceof Equipment) {
               ((Equipment) o).slot = (short) n9;
            }
            if (o2 instanceof Drug) {
               ((Drug) o2).cell = (short) n8;
            } else if (o2 instanceof Equipment) {
               ((Equipment) o2).slot = (short) n8;
            }
            n = 10;
            break;
         }
         }
      } else if (KeyInput.isPressed(8192)) {
         switch (array[6]) {
         case 0: {
            n = 1;
            break;
         }
         case 1: {
            array[0] = array[7];
            array[7] = -1;
            array[6] = 0;
            break;
         }
         }
         if (n != 0) {
            KeyInput.clear();
         }
      }
      return n;
   }

   /**
    * Stores 1 or 0 in slot 8 of a grid state array; updateGridMenu turns it off while the action
    * list is open and back on when the list closes.
    */
   public static final void setGridEnabled(final int[] state, final boolean b) {
      if (b) {
         state[8] = 1;
      } else {
         state[8] = 0;
      }
   }

   /**
    * Count is cast to byte, so it holds at most 127. Orientation 1 makes moveCursor step with key
    * bits 1 and 2, orientation 0 with bits 4 and 8.
    */
   public static final void initCursor(final byte[] cursor, final int count, final int orientation) {
      cursor[0] = 0;
      cursor[1] = (byte) count;
      cursor[2] = (byte) orientation;
   }

   public static final int getCursor(final byte[] cursor) {
      return cursor[0];
   }

   // Cursor layout: {index, count, orientation}. Returns -1 confirm, -2 back, -4..-7 direction, -3 nothing.
   public static final int moveCursor(final byte[] array) {
      // Movement along the axis wraps: with count 4, index 0 and orientation 1, bit 1 gives index
      // 3 and returns -4; bit 2 from index 3 gives 0 and returns -5.
      int n = -3;
      if ((array[2] == 0 && KeyInput.isPressed(4)) || (array[2] == 1 && KeyInput.isPressed(1))) {
         --array[0];
         if (array[0] < 0) {
            array[0] = (byte) (array[1] - 1);
         }
         if (array[2] == 0) {
            n = -7;
         }
         if (array[2] == 1) {
            n = -4;
         }
      }
      if ((array[2] == 0 && KeyInput.isPressed(8)) || (array[2] == 1 && KeyInput.isPressed(2))) {
         ++array[0];
         if (array[0] > array[1] - 1) {
            array[0] = 0;
         }
         if (array[2] == 0) {
            n = -6;
         }
         if (array[2] == 1) {
            n = -5;
         }
      }
      // Keys across the axis leave the index alone and only report a direction, which callers use
      // for tab switches or toggles.
      if ((array[2] == 0 && KeyInput.isPressed(1)) || (array[2] == 1 && KeyInput.isPressed(4))) {
         if (array[2] == 0) {
            n = -4;
         }
         if (array[2] == 1) {
            n = -7;
         }
      }
      if ((array[2] == 0 && KeyInput.isPressed(2)) || (array[2] == 1 && KeyInput.isPressed(8))) {
         if (array[2] == 0) {
            n = -5;
         }
         if (array[2] == 1) {
            n = -6;
         }
      }
      // Confirm (bits 4096 or 16384) is checked last and overrides any direction code; back is
      // 8192 or 32768.
      if (KeyInput.isPressed(20480)) {
         n = -1;
      } else if (KeyInput.isPressed(8192) || KeyInput.isPressed(32768)) {
         n = -2;
      }
      return n;
   }

   /**
    * Opens a dialog that updateDialog grows from 0x0 toward a target size set by type. Type 0
    * fits four lines, so a font height of 16 gives 75 px. Type 3 nearly fills the 240x320 screen.
    * Any other type keeps the previous target size.
    */
   public static final void showDialog(final String dialogTitle, final String dialogLeftText, final String dialogRightText, final int type) {
      MenuScreen.dialogTitle = dialogTitle;
      MenuScreen.dialogLeftText = dialogLeftText;
      MenuScreen.dialogRightText = dialogRightText;
      MenuScreen.dialogWidth = 0;
      MenuScreen.dialogHeight = 0;
      // dialogResult goes back to 0 so screens waiting on it see no result until the new dialog
      // closes.
      MenuScreen.dialogResult = 0;
      MenuScreen.dialogOpen = true;
      MenuScreen.dialogScrollY = 0;
      MenuScreen.dialogType = type;
      // Types 1 and 4 share the 210 by 145 size; type 3 is also the one that updateDialog will not
      // close with the select keys.
      switch (type) {
      case 4: {
         MenuScreen.dialogTargetWidth = 210;
         MenuScreen.dialogTargetHeight = 145;
         break;
      }
      case 0: {
         MenuScreen.dialogTargetWidth = 210;
         MenuScreen.dialogTargetHeight = (FontMetrics.height + 2) * 4 + 3;
         break;
      }
      case 1: {
         MenuScreen.dialogTargetWidth = 210;
         MenuScreen.dialogTargetHeight = 145;
         break;
      }
      case 3: {
         MenuScreen.dialogTargetWidth = 238;
         MenuScreen.dialogTargetHeight = 318;
         break;
      }
      }
      // The button touch rects sit at the bottom corners of the target frame, one font line above
      // its bottom, four characters wide and 320 tall so they run off the screen edge. Shifts bind
      // looser than + and -, so this is (a - b) >> 1. Example for type 1 with font height 16: x =
      // (240 - 210) >> 1 = 15, y = ((320 + 145) >> 1) - 16 = 216.
      MenuScreen.dialogLeftRect = new short[] { (short) (240 - MenuScreen.dialogTargetWidth >> 1),
            (short) ((320 + MenuScreen.dialogTargetHeight >> 1) - FontMetrics.height), (short) (FontMetrics.charWidth << 2), 320 };
      MenuScreen.dialogRightRect = new short[] {
            (short) ((240 + MenuScreen.dialogTargetWidth >> 1) - (FontMetrics.charWidth << 2)),
            (short) ((320 + MenuScreen.dialogTargetHeight >> 1) - FontMetrics.height), (short) (FontMetrics.charWidth << 2), 320 };
   }

   /**
    * Draws the frame at its current animated size centred on the screen, and the text and button
    * labels only once the frame has reached its target size.
    */
   public static final void drawDialog(final Graphics graphics) {
      final int n = 240 - MenuScreen.dialogWidth >> 1;
      final int n2 = 320 - MenuScreen.dialogHeight >> 1;
      // The fill comes first, inset by 3, then three outlines one pixel apart, so the outlines
      // stay on top of it.
      MathUtil.fillPanel(graphics, n + 3, n2 + 3, MenuScreen.dialogWidth - 4, MenuScreen.dialogHeight - 4, 1443584);
      drawBox(graphics, n, n2, MenuScreen.dialogWidth, MenuScreen.dialogHeight, 11355136);
      drawBox(graphics, n + 1, n2 + 1, MenuScreen.dialogWidth - 2, MenuScreen.dialogHeight - 2, 14920704);
      drawBox(graphics, n + 2, n2 + 2, MenuScreen.dialogWidth - 4, MenuScreen.dialogHeight - 4, 11355136);
      if (MenuScreen.dialogWidth < MenuScreen.dialogTargetWidth || MenuScreen.dialogHeight < MenuScreen.dialogTargetHeight) {
         return;
      }
      graphics.setColor(15132164);
      if (MenuScreen.dialogTitle != null) {
         int n3 = 0;
         // Type 3 moves the text down by 25; the text area is the frame height minus 22 minus that
         // offset.
         if (MenuScreen.dialogType == 3) {
            n3 += 25;
         }
         if (MenuScreen.dialogType == 4) {
            MenuScreen.dialogTextHeight = MathUtil.drawWrappedText(graphics, MenuScreen.dialogTitle, MenuScreen.dialogScrollY, n + 3, n2 + n3 + 5,
                  MenuScreen.dialogWidth - 8, MenuScreen.dialogHeight - 22 - n3, Graphics.TOP | Graphics.LEFT);
         } else {
            MenuScreen.dialogTextHeight = MathUtil.drawLabelBox(graphics, MenuScreen.dialogTitle, MenuScreen.dialogScrollY, n + 3, n2 + n3 + 5,
                  MenuScreen.dialogWidth - 8, MenuScreen.dialogHeight - 22 - n3, Graphics.TOP | Graphics.HCENTER, 6961408, 16777215);
         }
         // Scroll markers use icon 4000: one at the top while the text is scrolled below 0, one at
         // the bottom while the offset is still above frame height minus 22 minus text height.
         if (MenuScreen.dialogScrollY < 0) {
            MenuLayout.drawIconAt(graphics, 4000, n + MenuScreen.dialogWidth >> 1, n2 + 5);
         }
         if (MenuScreen.dialogScrollY > MenuScreen.dialogHeight - 22 - MenuScreen.dialogTextHeight) {
            MenuLayout.drawIconAt(graphics, 4000, n + MenuScreen.dialogWidth >> 1, n2 + MenuScreen.dialogHeight - 3);
         }
      }
      // Button labels sit at the bottom corners, 4 px inside the frame.
      if (MenuScreen.dialogLeftText != null) {
         MathUtil.drawLabel(graphics, MenuScreen.dialogLeftText, n + 4, n2 + MenuScreen.dialogHeight - 2, Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
      }
      if (MenuScreen.dialogRightText != null) {
         MathUtil.drawLabel(graphics, MenuScreen.dialogRightText, n + MenuScreen.dialogWidth - 4, n2 + MenuScreen.dialogHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
      }
   }

   /**
    * While the frame grows, each call adds 50 to each side, capped at the target, and clears keys
    * so no input reaches the dialog. Type 0 with a 210 by 75 target takes widths 50, 100, 150,
    * 200, 210, so input is read from the sixth call on.
    */
   public static final void updateDialog() {
      if (MenuScreen.dialogWidth >= MenuScreen.dialogTargetWidth && MenuScreen.dialogHeight >= MenuScreen.dialogTargetHeight) {
         // The left soft key always closes with result 1. The right soft key closes with result 2
         // only while confirmingExit, saveConfirm or discardConfirm is set, so other dialogs
         // ignore it.
         if (KeyInput.isPressed(4096)) {
            MenuScreen.dialogResult = 1;
            MenuScreen.dialogOpen = false;
            KeyInput.clear();
         } else if (KeyInput.isPressed(8192)) {
            if (MenuScreen.confirmingExit || MenuScreen.saveConfirm || MenuScreen.discardConfirm) {
               MenuScreen.dialogResult = 2;
               MenuScreen.dialogOpen = false;
               KeyInput.clear();
            }
         } else if (KeyInput.isPressed(128) || KeyInput.isPressed(16384)) {
            if (MenuScreen.dialogType != 3) {
               MenuScreen.dialogResult = 3;
               MenuScreen.dialogOpen = false;
               KeyInput.clear();
            }
         } else if (KeyInput.isPressed(1)) {
            // Scrolling works only when the text is at least as tall as the visible area. Example:
            // a 75 px frame shows 53 px; with text 120 and font height 16, bit 2 moves the offset
            // to -18, -36, -54, -72 and then stops because 72 + 53 >= 120. Bit 1 moves it back
            // toward 0 and clamps there.
            if (MenuScreen.dialogTextHeight >= MenuScreen.dialogHeight - 22) {
               MenuScreen.dialogScrollY += FontMetrics.height + 2;
               if (MenuScreen.dialogScrollY > 0) {
                  MenuScreen.dialogScrollY = 0;
               }
            }
         } else if (KeyInput.isPressed(2) && MenuScreen.dialogTextHeight >= MenuScreen.dialogHeight - 22) {
            if (Math.abs(MenuScreen.dialogScrollY) + (MenuScreen.dialogHeight - 22) < MenuScreen.dialogTextHeight) {
               MenuScreen.dialogScrollY -= FontMetrics.height + 2;
            }
         }
      } else {
         MenuScreen.dialogWidth += 50;
         if (MenuScreen.dialogWidth > MenuScreen.dialogTargetWidth) {
            MenuScreen.dialogWidth = MenuScreen.dialogTargetWidth;
         }
         MenuScreen.dialogHeight += 50;
         if (MenuScreen.dialogHeight > MenuScreen.dialogTargetHeight) {
            MenuScreen.dialogHeight = MenuScreen.dialogTargetHeight;
         }
         KeyInput.clear();
      }
   }

   /**
    * Sets the final size and collapses the box to zero so stepViewOpen grows it from the centre.
    */
   public static final void setViewTarget(final int viewMaxWidth, final int viewMaxHeight) {
      MenuScreen.viewMaxWidth = viewMaxWidth;
      MenuScreen.viewMaxHeight = viewMaxHeight;
      MenuScreen.viewWidth = (MenuScreen.viewHeight = (MenuScreen.viewX = (MenuScreen.viewY = 0)));
   }

   /**
    * Grows the box by 60 per call, capped per side, recentres it, and returns false once both
    * sides are at their maximum. Example for 200 by 150: widths 60, 120, 180, 200 and heights 60,
    * 120, 150, 150, so four calls return true and the fifth returns false.
    */
   public static final boolean stepViewOpen() {
      if (MenuScreen.viewWidth >= MenuScreen.viewMaxWidth && MenuScreen.viewHeight >= MenuScreen.viewMaxHeight) {
         return false;
      }
      MenuScreen.viewWidth += 60;
      MenuScreen.viewHeight += 60;
      if (MenuScreen.viewWidth > MenuScreen.viewMaxWidth) {
         MenuScreen.viewWidth = MenuScreen.viewMaxWidth;
      }
      if (MenuScreen.viewHeight > MenuScreen.viewMaxHeight) {
         MenuScreen.viewHeight = MenuScreen.viewMaxHeight;
      }
      MenuScreen.viewX = 240 - MenuScreen.viewWidth >> 1;
      MenuScreen.viewY = 320 - MenuScreen.viewHeight >> 1;
      return true;
   }

   /**
    * Exact equality holds once stepViewOpen has capped both sides.
    */
   public static final boolean isViewOpen() {
      return MenuScreen.viewWidth == MenuScreen.viewMaxWidth && MenuScreen.viewHeight == MenuScreen.viewMaxHeight;
   }

   public static final short[][] loadMapLayer(final int id) {
      // Looks up the key String.valueOf(id), which must be present. Every row is taken to be as
      // long as row 0. Values outside short range are truncated by the cast.
      final int[][] rects = (int[][]) MenuScreen.mapCache.get(String.valueOf(id));
      // A new array is built on each call, so callers can change the result without touching the
      // cached ints.
      final short[][] layer = new short[rects.length][rects[0].length];
      for (int i = 0; i < rects.length; ++i) {
         for (int j = 0; j < rects[0].length; ++j) {
            layer[i][j] = (short) rects[i][j];
         }
      }
      return layer;
   }

   public static final void setPlayer(final PlayerHero player) {
      MenuScreen.player = player;
   }

   /**
    * Reads player.stats directly, so setPlayer has to come first. Slots 7, 8 and 9 are "a/b" pairs
    * of stats 10/26, 4/5 and 6/7.
    */
   public static final void refreshMenuLabels() {
      MenuScreen.menuLabels[0] = String.valueOf(MenuScreen.player.stats[8]);
      MenuScreen.menuLabels[1] = String.valueOf(MenuScreen.player.stats[9]);
      MenuScreen.menuLabels[2] = String.valueOf(MenuScreen.player.stats[40]);
      MenuScreen.menuLabels[3] = String.valueOf(MenuScreen.player.stats[2]);
      MenuScreen.menuLabels[4] = String.valueOf(MenuScreen.player.stats[36]);
      MenuScreen.menuLabels[5] = String.valueOf(MenuScreen.player.stats[11]);
      MenuScreen.menuLabels[6] = String.valueOf(MenuScreen.player.stats[0]);
      MenuScreen.menuLabels[7] = String.valueOf(MenuScreen.player.stats[10]) + "/" + String.valueOf(MenuScreen.player.stats[26]);
      MenuScreen.menuLabels[8] = String.valueOf(MenuScreen.player.stats[4]) + "/" + String.valueOf(MenuScreen.player.stats[5]);
      MenuScreen.menuLabels[9] = String.valueOf(MenuScreen.player.stats[6]) + "/" + String.valueOf(MenuScreen.player.stats[7]);
      MenuScreen.menuLabels[12] = String.valueOf(MenuScreen.player.stats[17]);
   }

   /**
    * Only the menu on top of the stack gets input; lower menus are drawn but not updated.
    */
   public static final void refreshCurrentMenu() {
      updateMenu(MenuScreen.currentMenu);
   }

   /**
    * Paints the stack from bottom to top so the top menu lands over the others; when the top is
    * menu 14, the scene goes under the whole stack first.
    */
   public static final void drawMenus(final Graphics graphics) {
      if (MenuScreen.currentMenu == 14) {
         GameContext.drawScene(graphics);
      }
      for (int i = 0; i <= MenuScreen.menuStackTop; ++i) {
         drawMenu(graphics, MenuScreen.menuStack[i]);
      }
   }

   /**
    * An id already on the stack drops everything above it and becomes current; any other id is
    * pushed on top. Example: stack [14, 9] and pushMenu(14) leaves [14] with prevMenu -1, so
    * exitMenu(-1) does nothing and enterMenu(14) runs startTitle again.
    */
   public static final void pushMenu(final int currentMenu) {
      boolean b = false;
      for (int i = 0; i <= MenuScreen.menuStackTop; ++i) {
         if (MenuScreen.menuStack[i] == currentMenu) {
            b = true;
            MenuScreen.menuStackTop = i;
            MenuScreen.currentMenu = MenuScreen.menuStack[MenuScreen.menuStackTop];
            if (MenuScreen.menuStackTop > 0) {
               MenuScreen.prevMenu = MenuScreen.menuStack[MenuScreen.menuStackTop - 1];
            } else {
               MenuScreen.prevMenu = -1;
            }
            break;
         }
      }
      if (!b) {
         MenuScreen.prevMenu = MenuScreen.currentMenu;
         MenuScreen.currentMenu = currentMenu;
         ++MenuScreen.menuStackTop;
         MenuScreen.menuStack[MenuScreen.menuStackTop] = MenuScreen.currentMenu;
      }
      // exitMenu gets prevMenu, which after a push is the menu just covered and after a truncation
      // is the entry below the target, not the entries removed.
      exitMenu(MenuScreen.prevMenu);
      enterMenu(MenuScreen.currentMenu);
      MenuLayout.reset();
   }

   /**
    * Removes the top entry without calling exitMenu or enterMenu, so the revealed screen keeps the
    * state it had. Popping an empty stack leaves the top at -1 and currentMenu at -1.
    */
   public static final void popMenu() {
      --MenuScreen.menuStackTop;
      if (MenuScreen.menuStackTop >= 0) {
         MenuScreen.currentMenu = MenuScreen.menuStack[MenuScreen.menuStackTop];
         if (MenuScreen.menuStackTop > 0) {
            MenuScreen.prevMenu = MenuScreen.menuStack[MenuScreen.menuStackTop - 1];
         } else {
            MenuScreen.prevMenu = -1;
         }
      } else {
         MenuScreen.currentMenu = -1;
         if (MenuScreen.menuStackTop < -1) {
            MenuScreen.menuStackTop = -1;
         }
      }
   }

   /**
    * Draws the player's sheet attrs[6] with animation 2, keeping its frame progress in spriteRect
    * between calls.
    */
   public static final void drawHudSprite(final Graphics graphics, final short[] rect) {
      drawAnimatedSprite(graphics, rect, MenuScreen.player.attrs[6], (short) 2, MenuScreen.spriteRect,
            MenuScreen.player.frameData);
   }

   /**
    * Advances the animation once per call, so its speed follows the draw rate, then draws frame
    * state[0] centred across the rect and 8 px above its bottom edge.
    */
   public static final void drawAnimatedSprite(final Graphics graphics, final short[] rect, final short sheet, final short anim, final short[] state,
         final short[] frameData) {
      final Sprite sprite = GameContext.sprites[sheet];
      sprite.advanceFrame(anim, state);
      sprite.drawAnimation(graphics, anim, state[0], rect[0] + (rect[2] >> 1), rect[1] + rect[3] - 8, false, frameData);
   }

   /**
    * Map 13 gets a black screen instead of the scene; either way a dark panel at (34, 58), 172 by
    * 204, is filled on top.
    */
   public static final void drawBackground(final Graphics graphics) {
      if (GameContext.mapId != 13) {
         GameContext.drawScene(graphics);
      } else {
         graphics.setColor(0);
         graphics.setClip(0, 0, 240, 320);
         graphics.fillRect(0, 0, 240, 320);
      }
      graphics.setColor(592136);
      graphics.fillRect(34, 58, 172, 204);
   }

   public static final void fillRectAt(final Graphics graphics, final short[] rect, final int color) {
      fillBox(graphics, rect[0], rect[1], rect[2], rect[3], color);
   }

   /**
    * fillRect gets w+1 by h+1 so the fill covers the same pixels as drawRect(x, y, w, h), which
    * spans w+1 by h+1 in MIDP. The previous colour is restored afterwards.
    */
   public static final void fillBox(final Graphics graphics, final int x, final int y, final int w, final int h, final int color) {
      final int previous = graphics.getColor();
      graphics.setColor(color);
      graphics.fillRect(x, y, w + 1, h + 1);
      graphics.setColor(previous);
   }

   /**
    * Restores the previous colour so the caller's colour state is kept.
    */
   public static final void drawBox(final Graphics graphics, final int x, final int y, final int w, final int h, final int color) {
      final int previous = graphics.getColor();
      graphics.setColor(color);
      graphics.drawRect(x, y, w, h);
      graphics.setColor(previous);
   }

   /**
    * Pauses the current music; entering menu 1 calls it.
    */
   private static final void stopMusic() {
      MathUtil.pauseMedia(GameContext.music);
   }

   /**
    * Paints layout 8 cells 0 to 20 into the back buffer once on entry, so drawStatMenu only blits
    * them and adds the live values. It draws through backGraphics, which createBackBuffer sets.
    */
   private static final void enterStatMenu() {
      drawBufferRows(8, 0, 20);
      refreshStats();
   }

   /**
    * Points the menu at GameContext.hero before building labels, so the strings come from the
    * current hero.
    */
   private static void refreshStats() {
      setPlayer(GameContext.hero);
      refreshMenuLabels();
   }

   /**
    * The left soft key leaves the stat screen: it pops it, then pushMenu(14) reuses a title entry
    * lower on the stack or pushes a new one.
    */
   private static final void handleBackKey() {
      if (KeyInput.isPressed(4096)) {
         popMenu();
         pushMenu(14);
      }
   }

   /**
    * Blits the buffered cells, draws the hero sprite in cell 1, then one label slot per cell 21 to
    * 28; for example cell 22 shows slot 7, stats 10/26.
    */
   private static final void drawStatMenu(final Graphics graphics) {
      if (MenuScreen.backBuffer != null) {
         graphics.drawImage(MenuScreen.backBuffer, 0, 0, 0);
      }
      drawHudSprite(graphics, MenuLayout.rectOf(8, 1));
      for (int i = 21; i <= 28; ++i) {
         MenuScreen.tmpRect = MenuLayout.rectOf(8, i);
         String s = null;
         switch (i) {
         case 21: {
            s = MenuScreen.menuLabels[6];
            break;
         }
         case 22: {
            s = MenuScreen.menuLabels[7];
            break;
         }
         case 23: {
            s = MenuScreen.menuLabels[5];
            break;
         }
         case 24: {
            s = MenuScreen.menuLabels[8];
            break;
         }
         case 25: {
            s = MenuScreen.menuLabels[9];
            break;
         }
         case 26: {
            s = MenuScreen.menuLabels[0];
            break;
         }
         case 27: {
            s = MenuScreen.menuLabels[1];
            break;
         }
         case 28: {
            s = MenuScreen.menuLabels[4];
            break;
         }
         default: {
            System.out.println("warning>> draw gamemenu property warning");
            break;
         }
         }
         MenuLayout.drawText(graphics, s, MenuScreen.tmpRect, 2);
      }
      // Reads the odd entry for the current stage. Stage 2 reads index 5.
      MenuLayout.drawCellText(graphics, GameContext.stageTexts[(GameContext.stage << 1) + 1], 8, 29, 6961408, 16777215);
   }

   /**
    * Buffers layout 9 cells 0 to 8 and starts a vertical cursor over four rows.
    */
   private static final void enterShardMenu() {
      drawBufferRows(9, 0, 8);
      initCursor(MenuScreen.shardCursor, 4, 1);
   }

   /**
    * Moves along the cursor axis (-4 or -5) reset MenuLayout; other codes do not. The left soft
    * key returns to the title.
    */
   private static final void updateShardMenu() {
      final int moveCursor = moveCursor(MenuScreen.shardCursor);
      if (moveCursor == -4 || moveCursor == -5) {
         MenuLayout.reset();
      }
      if (KeyInput.isPressed(4096)) {
         popMenu();
         pushMenu(14);
      }
   }

   /**
    * Shows two counters out of 4 with icons 500 + stats[46] and 0 + stats[47], the highlight on
    * row 9 plus the cursor, and four skill levels out of 3.
    */
   private static final void drawShardMenu(final Graphics graphics) {
      if (MenuScreen.backBuffer != null) {
         graphics.drawImage(MenuScreen.backBuffer, 0, 0, 0);
      }
      MenuScreen.tmpRect = MenuLayout.rectOf(9, 5);
      MenuLayout.drawIconAt(graphics, 500 + GameContext.hero.stats[46], MenuScreen.tmpRect[0] + (MenuScreen.tmpRect[2] >> 1),
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] >> 1));
      MenuScreen.tmpRect = MenuLayout.rectOf(9, 36);
      MenuLayout.drawText(graphics,
            String.valueOf(GameContext.hero.stats[46]) + "/" + String.valueOf(4), MenuScreen.tmpRect, 2);
      MenuScreen.tmpRect = MenuLayout.rectOf(9, 8);
      MenuLayout.drawIconAt(graphics, 0 + GameContext.hero.stats[47], MenuScreen.tmpRect[0] + (MenuScreen.tmpRect[2] >> 1),
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] >> 1));
      MenuScreen.tmpRect = MenuLayout.rectOf(9, 37);
      MenuLayout.drawText(graphics,
            String.valueOf(GameContext.hero.stats[47]) + "/" + String.valueOf(4), MenuScreen.tmpRect, 2);
      MenuLayout.drawRowFrame(graphics, 9, 9 + MenuScreen.shardCursor[0]);
      for (int i = 13; i <= 30; ++i) {
         MenuLayout.drawCell(graphics, 9, i);
      }
      // j from 31 to 34 maps to skill ids 1, 2, 3, 0, so the last row wraps to id 0. The shown
      // level is skillLevel plus 1 when learned: level 1 and learned shows 2/3.
      for (int j = 31; j <= 34; ++j) {
         int n;
         if ((n = j - 31) == 3) {
            n = 0;
         } else {
            ++n;
         }
         MenuScreen.tmpRect = MenuLayout.rectOf(9, j);
         int n2 = DataTables.skillLevel(n);
         if (DataTables.isLearned(n)) {
            ++n2;
         }
         final String s = String.valueOf(n2) + "/" + String.valueOf(3);
         MenuLayout.drawText(graphics, s, MenuScreen.tmpRect, 2);
      }
      // Description text for the row under the cursor.
      MenuLayout.drawCellText(graphics, DataTables.categoryName(MenuScreen.shardCursor[0]), 9, 35, 6961408, 16777215);
   }

   /**
    * Six rows: rows 0 and 1 use upgradeHp and upgradeMp, rows 2 to 5 the skills in
    * PlayerHero.quickKeys.
    */
   private static void enterSkillMenu() {
      setPlayer(GameContext.hero);
      initCursor(MenuScreen.skillCursor, 6, 1);
   }

   /**
    * Takes up to n points: reads player.getGold(), writes what is left to stats[11] and returns
    * what was taken. Example: 3 held and 5 asked leaves 0 and returns 3; 10 held and 5 asked
    * leaves 5 and returns 5.
    */
   private static int takeSkillPoints(int n) {
      final int gold = MenuScreen.player.getGold();
      final int n2;
      if ((n2 = gold - n) < 0) {
         MenuScreen.player.stats[11] = 0;
         n = gold;
      } else {
         MenuScreen.player.stats[11] = n2;
      }
      return n;
   }

   /**
    * Spends skillStep points on the selected row per confirm, or on every frame while the confirm
    * bits are held, so holding spends faster and faster. Each message dialog it opens sets a flag
    * that freezes input until the dialog closes.
    */
   private static void updateSkillMenu() {
      if (!MenuScreen.msgNoPoints && !MenuScreen.msgMaxed && !MenuScreen.msgUpgraded && !MenuScreen.msgNotLearned) {
         if (KeyInput.isHeld(20480)) {
            ++MenuScreen.skillStep;
         } else {
            MenuScreen.skillStep = 1;
         }
         final int moveCursor = moveCursor(MenuScreen.skillCursor);
         MenuScreen.lastSkillIndex = MenuScreen.skillCursor[0];
         // Back returns to the title before anything is spent.
         if (moveCursor == -2) {
            popMenu();
            pushMenu(14);
            return;
         }
         if (moveCursor == -1 || KeyInput.isHeld(20480)) {
            switch (MenuScreen.lastSkillIndex) {
            // Rows 0 and 1 stop at their cap, stats 48 against 49 and 50 against 51. If fewer
            // points are held than asked, the step shrinks to what was taken and a message opens,
            // but the upgrade still runs with the smaller amount; a later showDialog in the same
            // call replaces that message.
            case 0: {
               if (MenuScreen.player.stats[48] >= MenuScreen.player.stats[49]) {
                  MenuScreen.msgMaxed = true;
                  showDialog("\u5df2\u7ecf\u5230\u8fbe\u6280\u80fd\u4e0a\u9650", "\u786e\u5b9a", "", 0);
                  return;
               }
               final int takeSkillPoints = takeSkillPoints(MenuScreen.skillStep);
               if (MenuScreen.skillStep != takeSkillPoints) {
                  MenuScreen.skillStep = takeSkillPoints;
                  MenuScreen.msgNoPoints = true;
                  showDialog("\u6ca1\u6709\u8db3\u591f\u7684\u6280\u80fd\u70b9", "\u786e\u5b9a", "", 0);
               }
               if (MenuScreen.player.upgradeHp(MenuScreen.skillStep)) {
                  MenuScreen.msgUpgraded = true;
                  showDialog("\u6280\u80fd\u63d0\u5347\u4e00\u7ea7", "\u786e\u5b9a", "", 0);
                  return;
               }
               break;
            }
            case 1: {
               if (MenuScreen.player.stats[50] >= MenuScreen.player.stats[51]) {
                  MenuScreen.msgMaxed = true;
                  showDialog("\u5df2\u7ecf\u5230\u8fbe\u6280\u80fd\u4e0a\u9650", "\u786e\u5b9a", "", 0);
                  return;
               }
               final int takeSkillPoints2 = takeSkillPoints(MenuScreen.skillStep);
               if (MenuScreen.skillStep != takeSkillPoints2) {
                  MenuScreen.skillStep = takeSkillPoints2;
                  MenuScreen.msgNoPoints = true;
                  showDialog("\u6ca1\u6709\u8db3\u591f\u7684\u6280\u80fd\u70b9", "\u786e\u5b9a", "", 0);
               }
               if (MenuScreen.player.upgradeMp(MenuScreen.skillStep)) {
                  MenuScreen.msgUpgraded = true;
                  showDialog("\u6280\u80fd\u63d0\u5347\u4e00\u7ea7", "\u786e\u5b9a", "", 0);
                  return;
               }
               break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
               int n;
               // Maps rows 2 to 5 onto quickKeys slots 2, 3, 0, 1. Example: row 4 gives n = 2,
               // which is neither 3 nor below 2, so slot 0.
               if ((n = MenuScreen.lastSkillIndex - 2) == 3) {
                  n = 1;
               } else if (n < 2) {
                  n += 2;
               } else {
                  n = 0;
               }
               final int n2 = PlayerHero.quickKeys[n];
               if (!DataTables.isLearned(n2)) {
                  MenuScreen.msgNotLearned = true;
                  showDialog("\u6280\u80fd\u8fd8\u672a\u5b66\u4e60", "\u786e\u5b9a", "", 0);
                  return;
               }
               if (DataTables.isMaxed(n2)) {
                  MenuScreen.msgMaxed = true;
                  showDialog("\u5df2\u7ecf\u5230\u8fbe\u6280\u80fd\u4e0a\u9650", "\u786e\u5b9a", "", 0);
                  return;
               }
               final int takeSkillPoints3 = takeSkillPoints(MenuScreen.skillStep);
               if (MenuScreen.skillStep != takeSkillPoints3) {
                  MenuScreen.skillStep = takeSkillPoints3;
                  MenuScreen.msgNoPoints = true;
                  showDialog("\u6ca1\u6709\u8db3\u591f\u7684\u6280\u80fd\u70b9", "\u786e\u5b9a", "", 0);
               }
               // Points build up in stats[54 + id]. Once they reach lookupValue(id, 16), the
               // surplus goes to changeGold and the skill levels up. For example, with 10 required
               // and 13 held, 3 is passed.
               MenuScreen.player.stats[54 + n2] += MenuScreen.skillStep;
               final int n4 = MenuScreen.player.stats[54 + n2];
               final int required = DataTables.lookupValue(n2, 16);
               if (n4 >= required) {
                  MenuScreen.player.changeGold(n4 - required);
                  DataTables.levelUp(n2);
                  MenuScreen.msgUpgraded = true;
                  showDialog("\u6280\u80fd\u63d0\u5347\u4e00\u7ea7", "\u786e\u5b9a", "", 0);
               }
               break;
            }
            }
         }
      } else if (MenuScreen.dialogResult > 0) {
         MenuScreen.msgNoPoints = false;
         MenuScreen.msgMaxed = false;
         MenuScreen.msgUpgraded = false;
         MenuScreen.msgNotLearned = false;
      }
   }

   /**
    * Draws the points from stats[11], the row highlight, and per row the level, a
    * "progress/required" string and an experience bar.
    */
   private static void drawSkillTable(final Graphics graphics) {
      MenuLayout.drawCell(graphics, 10, 0);
      MenuLayout.drawCell(graphics, 10, 1);
      MenuScreen.tmpRect = MenuLayout.rectOf(10, 46);
      MenuLayout.drawText(graphics, String.valueOf(MenuScreen.player.stats[11]), MenuScreen.tmpRect, 2);
      MenuLayout.drawRowFrame(graphics, 10, 2 + MenuScreen.skillCursor[0]);
      for (int i = 8; i <= 45; ++i) {
         MenuLayout.drawCell(graphics, 10, i);
      }
      int n = 1;
      int n2 = 1;
      int n3 = 0;
      for (int j = 0; j < 6; ++j) {
         switch (j) {
         case 0: {
            n3 = MenuScreen.player.stats[48];
            if (MenuScreen.player.hpUpgradeCost() != -1) {
               n = MenuScreen.player.stats[52];
               n2 = MenuScreen.player.hpUpgradeCost();
               break;
            }
            // When hpUpgradeCost returns -1, the row shows a full bar at 500 + 1000 * (cap - 1),
            // cap being stats[49] and the factor never below 0. Example: cap 3 gives 2500/2500.
            n2 = (n = 500 + 1000 * ((MenuScreen.player.stats[49] >= 1) ? (MenuScreen.player.stats[49] - 1) : 0));
            break;
         }
         case 1: {
            n3 = MenuScreen.player.stats[50];
            if (MenuScreen.player.mpUpgradeCost() != -1) {
               n = MenuScreen.player.stats[53];
               n2 = MenuScreen.player.mpUpgradeCost();
               break;
            }
            // The second row does the same with 800 + 700 * (cap - 1); cap 2 gives 1500/1500.
            n2 = (n = 800 + 700 * ((MenuScreen.player.stats[51] >= 1) ? (MenuScreen.player.stats[51] - 1) : 0));
            break;
         }
         case 2:
         case 3:
         case 4:
         case 5: {
            int n4;
            // Same row-to-slot mapping as updateSkillMenu: rows 2, 3, 4, 5 read quickKeys 2, 3, 0,
            // 1.
            if ((n4 = j - 2) == 3) {
               n4 = 1;
            } else if (n4 < 2) {
               n4 += 2;
            } else {
               n4 = 0;
            }
            final int n5 = PlayerHero.quickKeys[n4];
            n3 = DataTables.skillLevel(n5);
            if (DataTables.isLearned(n5)) {
               ++n3;
            }
            n = MenuScreen.player.stats[54 + n5];
            n2 = DataTables.lookupValue(n5, 16);
            // A required value of 0 falls back to skillValueAt(id, 1, 16) for both sides, so the
            // bar is drawn full.
            if (n2 == 0) {
               n2 = (n = DataTables.skillValueAt(n5, 1, 16));
               break;
            }
            break;
         }
         }
         MenuScreen.tmpRect = MenuLayout.rectOf(10, 47 + j);
         MenuLayout.drawText(graphics, String.valueOf(n3), MenuScreen.tmpRect, 2);
         final String s = String.valueOf(n) + "/" + String.valueOf(n2);
         MenuScreen.tmpRect = MenuLayout.rectOf(10, 53 + j);
         MenuLayout.drawText(graphics, s, MenuScreen.tmpRect, 2);
         MenuScreen.tmpRect = MenuLayout.rectOf(10, 59 + j);
         // Bar length is progress * cell width / required. Example: 30 of 120 in an 80 px cell
         // gives 20 px.
         final int n6 = n * MenuScreen.tmpRect[2] / n2;
         GameContext.drawRegion(graphics, MenuScreen.imgExp, 0, 0, n6, MenuScreen.imgExp.getHeight(), MenuScreen.tmpRect[0], MenuScreen.tmpRect[1], Graphics.TOP | Graphics.LEFT, 0);
      }
   }

   /**
    * Only the index resets; count and orientation stay as the static setup left them.
    */
   private static final void resetSystemCursor() {
      MenuScreen.systemCursor[0] = 0;
   }

   /**
    * While the exit question is open only dialogResult matters: 1 or 3 clears the world, pops the
    * menu and switches to scene 2; 2 drops the question.
    */
   private static final void updateSystemMenu() {
      if (MenuScreen.confirmingExit) {
         if (MenuScreen.dialogResult != 1 && MenuScreen.dialogResult != 3) {
            if (MenuScreen.dialogResult == 2) {
               MenuScreen.confirmingExit = false;
            }
            return;
         }
         GameContext.clearWorld();
         popMenu();
         GameContext.setScene((byte) 2);
         MenuScreen.confirmingExit = false;
         return;
      } else {
         // Back pops two levels and shows the title.
         if (KeyInput.isPressed(8192) || KeyInput.isPressed(32768)) {
            popMenu();
            popMenu();
            pushMenu(14);
            KeyInput.clear();
         }
         moveCursor(MenuScreen.systemCursor);
         final byte b = MenuScreen.systemCursor[0];
         // Row 0 turns music off with bit 8, pausing the media only when a track id is set, and on
         // with bit 4. Row 1 turns the minimap on with bit 4 and off with bit 8.
         if (b == 0) {
            if (KeyInput.isPressed(8)) {
               GameContext.musicOn = false;
               if (GameContext.musicId != -1) {
                  MathUtil.pauseMedia(GameContext.music);
               }
               KeyInput.clear();
            }
            if (KeyInput.isPressed(4)) {
               GameContext.musicOn = true;
               KeyInput.clear();
            }
         } else if (b == 1) {
            if (KeyInput.isPressed(4)) {
               GameContext.minimapOn = true;
            } else if (KeyInput.isPressed(8)) {
               GameContext.minimapOn = false;
            }
         } else if (b == 2 && (KeyInput.isPressed(20480) || KeyInput.isPressed(4096))) {
            // Music pauses while the question is open. musicPending = 1 is set only if music was
            // on.
            showDialog("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f&(\u672a\u4fdd\u5b58\u7684\u6e38\u620f\u5c06\u4e22\u5931)", "\u786e\u5b9a", "\u53d6\u6d88", 0);
            if (GameContext.musicOn && GameContext.music != null) {
               MathUtil.pauseMedia(GameContext.music);
            }
            MenuScreen.confirmingExit = true;
            if (GameContext.musicOn) {
               GameContext.musicPending = 1;
            }
         }
         return;
      }
   }

   /**
    * Draws three rows; the selected one gets a filled background and swapped label colours. On the
    * toggle rows icon 4000 sits 15 px left of the one-third mark when on and of the two-thirds
    * mark when off.
    */
   private static final void drawSystemMenu(final Graphics graphics) {
      MenuLayout.drawCell(graphics, 0, 0);
      MenuLayout.drawCell(graphics, 0, 15);
      MenuLayout.drawCell(graphics, 0, 16);
      graphics.setColor(16768390);
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 1);
      int n;
      int n2;
      if (MenuScreen.systemCursor[0] == 0) {
         n = 6961408;
         n2 = 16777215;
         fillRectAt(graphics, MenuScreen.tmpRect, 3821195);
      } else {
         n = 16777215;
         n2 = 0;
      }
      drawPanelBorder(graphics, MenuScreen.tmpRect);
      MathUtil.drawLabel(graphics, MenuScreen.systemMenuLabels[0], MenuScreen.tmpRect[0] + 10, MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.LEFT, n, n2);
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 9);
      if (GameContext.musicOn) {
         MenuLayout.drawIconAt(graphics, 4000, MenuScreen.tmpRect[0] + MenuScreen.tmpRect[2] / 3 - 15,
               MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] >> 1));
      } else {
         MenuLayout.drawIconAt(graphics, 4000, MenuScreen.tmpRect[0] + MenuScreen.tmpRect[2] / 3 * 2 - 15,
               MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] >> 1));
      }
      graphics.setColor(16777215);
      graphics.drawString("\u5f00", MenuScreen.tmpRect[0] + MenuScreen.tmpRect[2] / 3,
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("\u5173", MenuScreen.tmpRect[0] + MenuScreen.tmpRect[2] / 3 * 2,
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.HCENTER);
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 10);
      int n3;
      int n4;
      if (MenuScreen.systemCursor[0] == 1) {
         n3 = 6961408;
         n4 = 16777215;
         fillRectAt(graphics, MenuScreen.tmpRect, 3821195);
      } else {
         n3 = 16777215;
         n4 = 0;
      }
      drawPanelBorder(graphics, MenuScreen.tmpRect);
      MathUtil.drawLabel(graphics, MenuScreen.systemMenuLabels[1], MenuScreen.tmpRect[0] + 10, MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.LEFT, n3, n4);
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 12);
      if (GameContext.minimapOn) {
         MenuLayout.drawIconAt(graphics, 4000, MenuScreen.tmpRect[0] + MenuScreen.tmpRect[2] / 3 - 15,
               MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] >> 1));
      } else {
         MenuLayout.drawIconAt(graphics, 4000, MenuScreen.tmpRect[0] + MenuScreen.tmpRect[2] / 3 * 2 - 15,
               MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] >> 1));
      }
      graphics.setColor(16777215);
      graphics.drawString("\u5f00", MenuScreen.tmpRect[0] + MenuScreen.tmpRect[2] / 3,
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("\u5173", MenuScreen.tmpRect[0] + MenuScreen.tmpRect[2] / 3 * 2,
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.HCENTER);
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 2);
      int n5;
      int n6;
      if (MenuScreen.systemCursor[0] == 2) {
         n5 = 6961408;
         n6 = 16777215;
         fillRectAt(graphics, MenuScreen.tmpRect, 3821195);
      } else {
         n5 = 16777215;
         n6 = 0;
      }
      drawPanelBorder(graphics, MenuScreen.tmpRect);
      // The last row centres its label with the font's string width.
      MathUtil.drawLabel(graphics, MenuScreen.systemMenuLabels[2],
            MenuScreen.tmpRect[0] + (MenuScreen.tmpRect[2] - graphics.getFont().stringWidth(MenuScreen.systemMenuLabels[2]) >> 1),
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.LEFT, n5, n6);
   }

   /**
    * Starts on slot 0 with no messages, rescans the save slots and keeps their labels for
    * drawLoadMenu.
    */
   public static final void initLoadMenu() {
      MenuScreen.noSaveShown = false;
      MenuScreen.loadFailed = false;
      MenuScreen.saveSlot = 0;
      GameContext.scanSlots();
      MenuScreen.slotLabels = GameContext.getSlotLabels();
   }

   /**
    * Either message flag makes the screen wait for its dialog's result and then clear.
    */
   public static final void updateLoadMenu() {
      if (MenuScreen.noSaveShown) {
         if (MenuScreen.dialogResult > 0) {
            MenuScreen.noSaveShown = false;
         }
         return;
      }
      if (MenuScreen.loadFailed) {
         if (MenuScreen.dialogResult > 0) {
            MenuScreen.loadFailed = false;
         }
         return;
      }
      // Confirm loads record saveSlot + 1 if that slot is marked used; on success the load menu is
      // popped, music resumes when enabled and the saved stage starts.
      if (KeyInput.isPressed(20480)) {
         if (GameContext.slotUsed[MenuScreen.saveSlot]) {
            if (!GameContext.loadRecord("LW_RMS_GAME", MenuScreen.saveSlot + 1)) {
               MenuScreen.loadFailed = true;
               showDialog("\u5b58\u6863\u8bfb\u53d6\u9519\u8bef\uff01", "\u786e\u8ba4", null, 0);
            } else {
               popMenu();
               if (GameContext.musicOn && GameContext.music != null) {
                  MathUtil.playMedia(GameContext.music);
               }
               GameContext.enterStage(GameContext.stage);
            }
         } else {
            MenuScreen.noSaveShown = true;
            showDialog("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863\uff01", "\u786e\u8ba4", null, 0);
         }
         KeyInput.clear();
         return;
      }
      // Back goes to scene 2; bits 8 and 4 pick slot 1 and slot 0 directly, with no wrap.
      if (KeyInput.isPressed(8192)) {
         popMenu();
         GameContext.setScene((byte) 2);
         KeyInput.clear();
      } else if (KeyInput.isPressed(8)) {
         MenuScreen.saveSlot = 1;
         KeyInput.clear();
         MathUtil.pressX = (MathUtil.pressY = 0);
      } else if (KeyInput.isPressed(4)) {
         MathUtil.pressX = (MathUtil.pressY = 0);
         MenuScreen.saveSlot = 0;
         KeyInput.clear();
      }
   }

   /**
    * Header label centred in cell 1, then two slots in cells 2 and 3 with labels in cells 4 and 5.
    * The selected slot gets a fill and a different label style, both labels shifted 3 px up and
    * left.
    */
   public static final void drawLoadMenu(final Graphics graphics) {
      drawBackground(graphics);
      MenuLayout.drawCell(graphics, 1, 0);
      MenuLayout.drawCell(graphics, 1, 6);
      MenuLayout.drawCell(graphics, 1, 7);
      MenuScreen.tmpRect = MenuLayout.rectOf(1, 1);
      fillRectAt(graphics, MenuScreen.tmpRect, 3487777);
      drawPanelBorder(graphics, MenuScreen.tmpRect);
      MathUtil.drawLabel(graphics, "\u8bfb\u53d6\u8bb0\u5f55",
            MenuScreen.tmpRect[0] + (MenuScreen.tmpRect[2] - graphics.getFont().stringWidth("\u8bfb\u53d6\u8bb0\u5f55") >> 1),
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.LEFT, 16777215, 0);
      for (int i = 0; i <= 1; ++i) {
         MenuScreen.tmpRect = MenuLayout.rectOf(1, 2 + i);
         if (i == MenuScreen.saveSlot) {
            fillRectAt(graphics, MenuScreen.tmpRect, 3821195);
         }
         drawPanelBorder(graphics, MenuScreen.tmpRect);
         MenuScreen.tmpRect = MenuLayout.rectOf(1, 4 + i);
         graphics.setColor(16777215);
         if (i == MenuScreen.saveSlot) {
            graphics.setColor(16711680);
            MathUtil.drawLabelRect(graphics, MenuScreen.slotLabels[i],
                  new short[] { (short) (MenuScreen.tmpRect[0] - 3), (short) (MenuScreen.tmpRect[1] - 3), MenuScreen.tmpRect[2],
                        MenuScreen.tmpRect[3] }, Graphics.TOP | Graphics.HCENTER, 16777215, 16711680);
         } else {
            MathUtil.drawLabelBox(graphics, MenuScreen.slotLabels[i], 0, MenuScreen.tmpRect[0] - 3, MenuScreen.tmpRect[1] - 3,
                  MenuScreen.tmpRect[2], MenuScreen.tmpRect[3], Graphics.TOP | Graphics.HCENTER, 6961408, 16777215);
         }
      }
   }

   /**
    * Creates a new back buffer and resets the title flags so the title cell shows first.
    */
   public static final void startTitle() {
      createBackBuffer();
      MenuScreen.showingTitle = true;
      MenuScreen.resumeShown = false;
      MenuScreen.confirmingExit = false;
   }

   /**
    * Drops the back buffer; leaving menu 14 calls it through exitMenu.
    */
   public static final void disposeTitle() {
      releaseBackBuffer();
   }

   public static final void updateTitle() {
      // While resumeShown, a tap on cell (5,4) goes to scene 4 and releases the back buffer. The
      // cursor handling below still runs in the same call.
      if (MenuScreen.resumeShown && MenuLayout.isCellTapped(5, 4)) {
         MenuScreen.resumeShown = false;
         popMenu();
         GameContext.setScene((byte) 4);
         KeyInput.clear();
         disposeTitle();
      }
      final int moveCursor = moveCursor(MenuScreen.topCursor);
      if (moveCursor == -1) {
         // Each entry pops the title first so the chosen screen replaces it: index 0 opens menu 3,
         // 1 menu 23, 2 menu 24 and 3 menu 9.
         switch (MenuScreen.topCursor[0]) {
         case 0: {
            popMenu();
            pushMenu(3);
            break;
         }
         case 1: {
            popMenu();
            pushMenu(23);
            break;
         }
         case 2: {
            popMenu();
            pushMenu(24);
            break;
         }
         case 3: {
            popMenu();
            pushMenu(9);
            break;
         }
         }
         KeyInput.clear();
      } else if (moveCursor == -2) {
         // Back shows the resume cell and rewinds the music. If setMediaTime throws, the
         // exception is swallowed so playback still starts.
         MenuScreen.resumeShown = true;
         if (GameContext.musicOn && GameContext.music != null) {
            try {
               GameContext.music.setMediaTime(0L);
            } catch (Exception ex) {
            }
            MathUtil.playMedia(GameContext.music);
         }
      }
   }

   /**
    * Checks run in this order: the exit confirmation hides everything, then the title cell shows
    * until tapped, then the resume cell, and otherwise the menu art for icon 3500 + cursor index.
    */
   public static final void drawTitle(final Graphics graphics) {
      GameContext.drawScene(graphics);
      if (MenuScreen.confirmingExit) {
         return;
      }
      if (MenuScreen.showingTitle) {
         MenuLayout.drawCell(graphics, 5, 3);
         // The tap is checked while drawing, so showingTitle changes in the draw step rather than
         // in updateTitle.
         if (MenuLayout.isCellTapped(5, 3)) {
            MenuScreen.showingTitle = false;
         }
         return;
      }
      if (MenuScreen.resumeShown) {
         MenuLayout.drawCell(graphics, 5, 4);
         return;
      }
      final byte b = MenuScreen.topCursor[0];
      MenuScreen.tmpRect = MenuLayout.rectOf(5, 3);
      MenuLayout.drawIcon(graphics, 3500 + b, MenuScreen.tmpRect);
   }

   /**
    * Each image loads only while its field is null, so calls after the first do no loading.
    */
   public static final void loadImages() {
      if (MenuScreen.imgHp == null) {
         MenuScreen.imgHp = MathUtil.loadImage("hp");
      }
      if (MenuScreen.imgHpBg == null) {
         MenuScreen.imgHpBg = MathUtil.loadImage("hpbg");
      }
      if (MenuScreen.imgMp == null) {
         MenuScreen.imgMp = MathUtil.loadImage("mp");
      }
      if (MenuScreen.imgMpBg == null) {
         MenuScreen.imgMpBg = MathUtil.loadImage("mpbg");
      }
      if (MenuScreen.imgRange == null) {
         MenuScreen.imgRange = MathUtil.loadImage("range");
      }
      if (MenuScreen.imgBRange == null) {
         MenuScreen.imgBRange = MathUtil.loadImage("brange");
      }
      if (MenuScreen.imgExp == null) {
         MenuScreen.imgExp = MathUtil.loadImage("exp");
      }
   }

   /**
    * Draws stats[0] in cell 13, the two image bars, the range bar, the sliding minimap, the key
    * bindings, stats[11] in cell 10 and the experience bar.
    */
   public static final void drawHud(final Graphics graphics, final int n) {
      MenuLayout.drawCell(graphics, 3, 2);
      MenuLayout.drawCell(graphics, 3, 15);
      MenuScreen.tmpRect = MenuLayout.rectOf(3, 13);
      MenuLayout.drawText(graphics, String.valueOf(GameContext.hero.stats[0]), MenuScreen.tmpRect, 3);
      MenuScreen.tmpRect = MenuLayout.rectOf(3, 4);
      // Bar length scales stats[5] against 1000, and the images are cut from their right end by
      // the remaining width. Past stats[4] * n2 / stats[5] the bar is painted black. Example:
      // image 100 wide and stats[5] 600 give 60 px and offset 40; stats[4] 300 gives 30, so the
      // right 30 px go black.
      final int n2 = MenuScreen.imgHp.getWidth() * GameContext.hero.stats[5] / 1000;
      final int width = MenuScreen.imgHp.getWidth() - n2;
      GameContext.drawRegion(graphics, MenuScreen.imgHpBg, width, 0, MenuScreen.imgHpBg.getWidth() - width, MenuScreen.imgHpBg.getHeight(),
            MenuScreen.tmpRect[0], MenuScreen.tmpRect[1], Graphics.TOP | Graphics.LEFT, 0);
      GameContext.drawRegion(graphics, MenuScreen.imgHp, width, 0, n2, MenuScreen.imgHp.getHeight(), MenuScreen.tmpRect[0],
            MenuScreen.tmpRect[1] + 5, Graphics.TOP | Graphics.LEFT, 0);
      final int n3 = GameContext.hero.stats[4] * n2 / GameContext.hero.stats[5];
      graphics.setColor(0);
      graphics.fillRect(MenuScreen.tmpRect[0] + n3, MenuScreen.tmpRect[1] + 5, n2 - n3, MenuScreen.imgHp.getHeight());
      MenuScreen.tmpRect = MenuLayout.rectOf(3, 5);
      // The second bar works the same with stats[7] against 800 and stats[6] for the filled part,
      // drawn 2 px down instead of 5.
      final int n4 = MenuScreen.imgMp.getWidth() * GameContext.hero.stats[7] / 800;
      final int width2 = MenuScreen.imgMp.getWidth() - n4;
      GameContext.drawRegion(graphics, MenuScreen.imgMpBg, width2, 0, MenuScreen.imgMpBg.getWidth() - width2, MenuScreen.imgMpBg.getHeight(),
            MenuScreen.tmpRect[0], MenuScreen.tmpRect[1], Graphics.TOP | Graphics.LEFT, 0);
      GameContext.drawRegion(graphics, MenuScreen.imgMp, width2, 0, n4, MenuScreen.imgMp.getHeight(), MenuScreen.tmpRect[0],
            MenuScreen.tmpRect[1] + 2, Graphics.TOP | Graphics.LEFT, 0);
      final int n5 = GameContext.hero.stats[6] * n4 / GameContext.hero.stats[7];
      graphics.setColor(0);
      graphics.fillRect(MenuScreen.tmpRect[0] + n5, MenuScreen.tmpRect[1] + 2, n4 - n5, MenuScreen.imgMp.getHeight());
      MenuScreen.tmpRect = MenuLayout.rectOf(3, 11);
      // Fills stats[44] / stats[45] of the image width; when the two are equal the overlay image
      // is drawn on every third blink tick.
      final int n6 = GameContext.hero.stats[44] * MenuScreen.imgRange.getWidth() / GameContext.hero.stats[45];
      GameContext.drawRegion(graphics, MenuScreen.imgRange, 0, 0, n6, MenuScreen.imgRange.getHeight(), MenuScreen.tmpRect[0],
            MenuScreen.tmpRect[1], Graphics.TOP | Graphics.LEFT, 0);
      if (GameContext.hero.stats[44] == GameContext.hero.stats[45]) {
         if (GameContext.blinkTick % 3 == 0) {
            GameContext.drawRegion(graphics, MenuScreen.imgBRange, 0, 0, n6, MenuScreen.imgBRange.getHeight(), MenuScreen.tmpRect[0],
                  MenuScreen.tmpRect[1], Graphics.TOP | Graphics.LEFT, 0);
         }
      }
      // While minimapOn is false, the minimap slides 2 px right and 2 px up per frame until minimapShiftX
      // reaches the cell width. When it is true, the minimap slides back until minimapShiftX reaches 0.
      MenuScreen.tmpRect = MenuLayout.rectOf(3, 3);
      if (!GameContext.minimapOn) {
         if (GameContext.minimapShiftX < MenuScreen.tmpRect[2]) {
            GameContext.minimapShiftX += 2;
            GameContext.minimapShiftY -= 2;
         }
         graphics.translate(GameContext.minimapShiftX, GameContext.minimapShiftY);
      } else {
         if (GameContext.minimapShiftX > 0) {
            GameContext.minimapShiftX -= 2;
            GameContext.minimapShiftY += 2;
         }
         graphics.translate(GameContext.minimapShiftX, GameContext.minimapShiftY);
      }
      drawMinimap(graphics, MenuScreen.tmpRect);
      // Translating back by the current offset returns the origin to (0, 0) whatever shift was
      // applied.
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      GameContext.hero.drawBindings(graphics);
      MenuLayout.drawCell(graphics, 3, 1);
      MenuScreen.tmpRect = MenuLayout.rectOf(3, 10);
      MenuLayout.drawText(graphics, String.valueOf(GameContext.hero.stats[11]), MenuScreen.tmpRect, 1);
      MenuScreen.tmpRect = MenuLayout.rectOf(3, 12);
      // Fills stats[10] / stats[26] of cell 12's width.
      final int n7 = GameContext.hero.stats[10] * MenuScreen.tmpRect[2] / GameContext.hero.stats[26];
      GameContext.drawRegion(graphics, MenuScreen.imgExp, 0, 0, n7, MenuScreen.imgExp.getHeight(), MenuScreen.tmpRect[0], MenuScreen.tmpRect[1], Graphics.TOP | Graphics.LEFT, 0);
   }

   private static void drawMinimap(final Graphics graphics, final short[] array) {
      // The frame uses the same colour as class 5 markers.
      graphics.setColor(15975757);
      graphics.drawRect(array[0], array[1], array[2], array[3]);
      graphics.setFont(FontMetrics.font);
      int n = 0;
      int n2 = 0;
      // An actor is drawn only if it has flags 8 and 16, lacks 256, and is neither an Item nor a
      // Mount. Flag 32 gives class 4 (green). Flags 4 or 2 give class 1 (a five-pixel cross).
      // Otherwise kinds[attrs[0]] decides: 1 gives class 3, and 33 with attrs[3] != 2 gives
      // class 5. All other actors are skipped.
      for (int i = 0; i < GameContext.actors.length; ++i) {
         int n3 = -1;
         Actor actor;
         if ((actor = GameContext.actors[i]) != null && actor.hasFlag(8) && actor.hasFlag(16) && !actor.hasFlag(256)
               && !(actor instanceof Item) && !(actor instanceof Mount)) {
            if (actor.hasFlag(32)) {
               n3 = 4;
            } else if (!actor.hasFlag(4) && !actor.hasFlag(2)) {
               if (GameContext.kinds[actor.attrs[0]] == 1) {
                  n3 = 3;
               } else if (GameContext.kinds[actor.attrs[0]] == 33 && actor.attrs[3] != 2) {
                  n3 = 5;
               }
            } else {
               n3 = 1;
            }
            if (n3 >= 0) {
               // Map coordinates scale into the rect: x = left + actorX * width / map width.
               // Example: map 960 wide, rect 60 wide at x 170, actor at 480 gives 200.
               n = array[0] + actor.getX() * array[2] / CollisionMap.getWidth();
               n2 = array[1] + actor.getY() * array[3] / CollisionMap.getHeight();
            }
            switch (n3) {
            case 1: {
               graphics.setColor(16711680);
               graphics.drawLine(n - 1, n2 - 1, n - 1, n2 - 1);
               graphics.drawLine(n + 1, n2 - 1, n + 1, n2 - 1);
               graphics.drawLine(n - 1, n2 + 1, n - 1, n2 + 1);
               graphics.drawLine(n + 1, n2 + 1, n + 1, n2 + 1);
               graphics.drawLine(n, n2, n, n2);
               break;
            }
            case 2: {
               graphics.setColor(16777215);
               graphics.fillRect(n - 1, n2 - 1, 2, 2);
               break;
            }
            case 3: {
               graphics.setColor(16777215);
               graphics.fillRect(n - 1, n2 - 1, 2, 2);
               break;
            }
            case 4: {
               graphics.setColor(65280);
               graphics.fillRect(n - 1, n2 - 1, 2, 2);
               break;
            }
            case 5: {
               graphics.setColor(15975757);
               graphics.fillRect(n - 1, n2 - 1, 2, 2);
               break;
            }
            default:
               break;
            }
         }
      }
      // Bullets with flags 8 and 16 show as a small plus of three-pixel lines.
      for (int j = 0; j < GameContext.bullets.length; ++j) {
         Actor actor;
         if ((actor = GameContext.bullets[j]) != null && actor.hasFlag(8) && actor.hasFlag(16)) {
            n = array[0] + actor.getX() * array[2] / CollisionMap.getWidth();
            n2 = array[1] + actor.getY() * array[3] / CollisionMap.getHeight();
            graphics.setColor(16777011);
            graphics.drawLine(n - 1, n2, n + 1, n2);
            graphics.drawLine(n, n2 - 1, n, n2 + 1);
         }
      }
   }

   /**
    * Picks the two soft key cells of layout 2 from a code: 131584 and 131585 change the left cell
    * to 8 or 4, 131587 and 131586 change the right cell to 10 or 12; any other value keeps cells 0
    * and 2.
    */
   public static final void drawSoftKeys(final Graphics graphics, final int n) {
      int n2 = 0;
      int n6 = 2;
      if (n == 131584) {
         n2 = 8;
      } else if (n == 131585) {
         n2 = 4;
      } else if (n == 131587) {
         n6 = 10;
      } else if (n == 131586) {
         n6 = 12;
      }
      MenuLayout.drawCell(graphics, 2, n2);
      MenuLayout.drawCell(graphics, 2, n6);
   }

   /**
    * Per-menu setup run by pushMenu. Ids with an empty case or no case need none; menu 1 pauses
    * the music.
    */
   private static void enterMenu(final int menu) {
      switch (menu) {
      case 3: {
         enterStatMenu();
         break;
      }
      case 23: {
         enterShardMenu();
         break;
      }
      case 24: {
         enterSkillMenu();
         break;
      }
      case 13: {
         initLoadMenu();
         break;
      }
      case 9: {
         resetSystemCursor();
         break;
      }
      case 14: {
         startTitle();
         break;
      }
      case 22: {
         break;
      }
      case 1: {
         stopMusic();
         break;
      }
      case 111: {
         resetSaveMenu();
         break;
      }
      case 21: {
         enterGridMenu();
         break;
      }
      case 0: {
         break;
      }
      case 4: {
         break;
      }
      case 2: {
         break;
      }
      case 7: {
         break;
      }
      case 10: {
         break;
      }
      case 11: {
         break;
      }
      }
   }

   /**
    * Per-menu teardown; only leaving menu 14 does anything, releasing the back buffer through
    * disposeTitle.
    */
   private static void exitMenu(final int menu) {
      switch (menu) {
      case 3: {
         break;
      }
      case 23: {
         break;
      }
      case 24: {
         break;
      }
      case 13: {
         break;
      }
      case 9: {
         break;
      }
      case 14: {
         disposeTitle();
         break;
      }
      case 21: {
         break;
      }
      case 1: {
         break;
      }
      case 111: {
         break;
      }
      case 0: {
         break;
      }
      case 4: {
         break;
      }
      case 2: {
         break;
      }
      case 7: {
         break;
      }
      case 10: {
         break;
      }
      case 11: {
         break;
      }
      case 12: {
         break;
      }
      }
   }

   /**
    * Runs the update of one menu id; ids with an empty case read no input here.
    */
   private static void updateMenu(final int menu) {
      if (++MenuScreen.menuTick > 6) {
         MenuScreen.menuTick = 0;
      }
      switch (menu) {
      case 3: {
         handleBackKey();
         return;
      }
      case 23: {
         updateShardMenu();
         return;
      }
      case 24: {
         updateSkillMenu();
         return;
      }
      case 13: {
         updateLoadMenu();
         return;
      }
      case 9: {
         updateSystemMenu();
         return;
      }
      case 14: {
         updateTitle();
         return;
      }
      case 1: {
         break;
      }
      case 111: {
         updateSaveMenu();
         return;
      }
      case 21: {
         updateGridMenu();
         break;
      }
      case 0: {
         break;
      }
      case 4: {
         break;
      }
      case 2: {
         break;
      }
      case 7: {
         updateGridMenu2();
         return;
      }
      case 10: {
         break;
      }
      case 11: {
         break;
      }
      }
   }

   /**
    * Draw dispatcher; menus 8, 0, 4, 2, 7 and 10 draw nothing here.
    */
   private static void drawMenu(final Graphics graphics, final int menu) {
      switch (menu) {
      case 3: {
         drawStatMenu(graphics);
         return;
      }
      case 8: {
         break;
      }
      case 23: {
         drawShardMenu(graphics);
         return;
      }
      case 24: {
         drawSkillTable(graphics);
         return;
      }
      case 13: {
         drawLoadMenu(graphics);
         return;
      }
      case 9: {
         drawSystemMenu(graphics);
         return;
      }
      case 14: {
         drawTitle(graphics);
         return;
      }
      case 111: {
         drawSaveMenu(graphics);
         return;
      }
      case 21: {
         drawGridMenu(graphics);
         return;
      }
      case 0: {
         break;
      }
      case 4: {
         break;
      }
      case 2: {
         break;
      }
      case 7: {
         break;
      }
      case 10: {
         break;
      }
      }
   }

   public static final int getCurrentMenu() {
      return MenuScreen.currentMenu;
   }

   /**
    * Reloads the six slot rects and ORs in any soft key bit, then checks slots 1 to 6: a first tap
    * selects slot i - 1, and a tap on the selected slot adds 0x1000, the same bit as the left soft
    * key.
    */
   public static final void handleQuickSlotTouch(final int x, final int y) {
      MenuScreen.hitRects = loadMapLayer(68608);
      final int softKeyAt;
      if ((softKeyAt = getSoftKeyAt(x, y)) != -1) {
         KeyInput.keyState |= softKeyAt;
      }
      for (int i = 1; i <= 6; ++i) {
         if (MathUtil.inRect(x, y, MenuScreen.hitRects[i])) {
            if (MenuScreen.quickSlot == i - 1) {
               KeyInput.keyState |= 0x1000;
            } else {
               MenuScreen.quickSlot = (byte) (i - 1);
            }
         }
      }
   }

   /**
    * Sends a touch to the current menu's handler; menus without a case ignore touches here.
    */
   public static final void handleTouch(final int x, final int y) {
      switch (getCurrentMenu()) {
      case 3: {
         handleStatTouch(x, y);
         return;
      }
      case 4: {
         break;
      }
      case 9: {
         handleSystemTouch(x, y);
         return;
      }
      case 10: {
         break;
      }
      case 14: {
         handleListTouch(x, y, MenuScreen.topCursor);
         return;
      }
      case 22: {
         handleQuickSlotTouch(x, y);
         return;
      }
      case 23: {
         break;
      }
      case 24: {
         break;
      }
      case 111: {
         break;
      }
      }
   }

   /**
    * The soft key bit is assigned rather than ORed, so any other bits already set are replaced.
    */
   public static final void handleStatTouch(final int x, final int y) {
      final int softKeyAt;
      if ((softKeyAt = getSoftKeyAt(x, y)) != -1) {
         KeyInput.keyState = softKeyAt;
      }
   }

   /**
    * Acts only while menu 13 is current, and an open dialog takes the tap first. A tap on the
    * selected slot sends 0x4000, part of the 20480 confirm mask; a tap on the other slot sends bit
    * 4 or 8, which updateLoadMenu turns into slot 0 or 1.
    */
   public static final void handleLoadTouch(final int x, final int y) {
      if (MenuScreen.currentMenu == 13) {
         if (MenuScreen.dialogOpen) {
            handleDialogTouch(x, y);
            return;
         }
         for (int i = 2; i <= 3; ++i) {
            MenuScreen.tmpRect = MenuLayout.rectOf(1, i);
            if (MathUtil.inRect(x, y, MenuScreen.tmpRect)) {
               if (i == 2) {
                  if (MenuScreen.saveSlot == 0) {
                     KeyInput.keyState |= 0x4000;
                  } else {
                     KeyInput.keyState |= 0x4;
                  }
               } else if (i == 3) {
                  if (MenuScreen.saveSlot == 1) {
                     KeyInput.keyState |= 0x4000;
                  } else {
                     KeyInput.keyState |= 0x8;
                  }
               }
            }
         }
         final int softKeyAt;
         if ((softKeyAt = getSoftKeyAt(x, y)) != -1) {
            KeyInput.keyState |= softKeyAt;
         }
      }
   }

   /**
    * Each toggle row splits at its middle: a tap in the right half turns the option off, in the
    * left half on.
    */
   public static final void handleSystemTouch(final int x, final int y) {
      if (MenuScreen.dialogOpen) {
         handleDialogTouch(x, y);
         return;
      }
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 9);
      if (MathUtil.inRect(x, y, MenuScreen.tmpRect)) {
         if (x > MenuScreen.tmpRect[0] + (MenuScreen.tmpRect[2] >> 1)) {
            GameContext.musicOn = false;
            if (GameContext.musicId != -1) {
               MathUtil.pauseMedia(GameContext.music);
            }
            return;
         }
         final boolean musicOn = GameContext.musicOn;
         GameContext.musicOn = true;
         // Restart the music only when it was switched off before.
         if (!musicOn && GameContext.musicId >= 0) {
            GameContext.playMusic(GameContext.musicId, MenuScreen.backGraphics);
         }
         return;
      }
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 11);
      // Row 11 sets vibrateOn by the same halves rule.
      if (MathUtil.inRect(x, y, MenuScreen.tmpRect)) {
         if (x > MenuScreen.tmpRect[0] + (MenuScreen.tmpRect[2] >> 1)) {
            GameContext.vibrateOn = false;
            return;
         }
         GameContext.vibrateOn = true;
         return;
      }
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 12);
      if (MathUtil.inRect(x, y, MenuScreen.tmpRect)) {
         if (x > MenuScreen.tmpRect[0] + (MenuScreen.tmpRect[2] >> 1)) {
            GameContext.minimapOn = false;
            return;
         }
         GameContext.minimapOn = true;
         return;
      }
      MenuScreen.tmpRect = MenuLayout.rectOf(0, 2);
      if (MathUtil.inRect(x, y, MenuScreen.tmpRect)) {
         // The first touch selects row 2. A second touch sends 4096, which updateSystemMenu accepts
         // as confirm on that row.
         if (MenuScreen.systemCursor[0] == 2) {
            KeyInput.keyState |= 0x1000;
         } else {
            MenuScreen.systemCursor[0] = 2;
         }
      }
      final int softKeyAt;
      if ((softKeyAt = getSoftKeyAt(x, y)) != -1) {
         KeyInput.keyState |= softKeyAt;
      }
   }

   /**
    * Taps outside cell (5,4) send the back bit 0x2000. Inside, cells 5 to 10 map to indices 0 to
    * 5: a first tap moves the cursor, a tap on the current index sends 0x4000 to confirm.
    */
   public static final void handleListTouch(final int x, final int y, final byte[] cursor) {
      MenuScreen.tmpRect = MenuLayout.rectOf(5, 4);
      if (!MathUtil.inRect(x, y, MenuScreen.tmpRect)) {
         KeyInput.keyState |= 0x2000;
         return;
      }
      for (int i = 5; i <= 10; ++i) {
         MenuScreen.tmpRect = MenuLayout.rectOf(5, i);
         if (MathUtil.inRect(x, y, MenuScreen.tmpRect)) {
            if (cursor[0] == i - 5) {
               KeyInput.keyState |= 0x4000;
            } else {
               cursor[0] = (byte) (i - 5);
            }
         }
      }
   }

   /**
    * The left rect is checked first; -1 means the point is in neither.
    */
   public static final int getSoftKeyAt(final int x, final int y) {
      if (MathUtil.inRect(x, y, MenuScreen.softLeftRect)) {
         return 4096;
      }
      if (MathUtil.inRect(x, y, MenuScreen.softRightRect)) {
         return 8192;
      }
      return -1;
   }

   /**
    * The dialog's target frame, minus one font line at the bottom, is a scroll area: a tap above y
    * 160 sends bit 1, below it bit 2, and exactly 160 nothing. The button rects then send 0x1000
    * or 0x2000, and a left button hit returns early.
    */
   public static final void handleDialogTouch(final int x, final int y) {
      if (MathUtil.inRect(x, y, new short[] { (short) (240 - MenuScreen.dialogTargetWidth >> 1),
            (short) (320 - MenuScreen.dialogTargetHeight >> 1), (short) MenuScreen.dialogTargetWidth,
            (short) (MenuScreen.dialogTargetHeight - FontMetrics.height) })) {
         if (y < 160) {
            KeyInput.keyState |= 0x1;
         } else if (y > 160) {
            KeyInput.keyState |= 0x2;
         }
      }
      if (MathUtil.inRect(x, y, MenuScreen.dialogLeftRect)) {
         KeyInput.keyState |= 0x1000;
         return;
      }
      if (MathUtil.inRect(x, y, MenuScreen.dialogRightRect)) {
         KeyInput.keyState |= 0x2000;
      }
   }

   /**
    * Builds two rects, two characters wide and one line high, at the bottom left and bottom right
    * of a box. Example: box {10, 20, 100, 50}, char width 12 and height 16 give {10, 54, 24, 16}
    * and {86, 54, 24, 16}.
    */
   public static final short[][] getButtonRects(final short[] array) {
      final int charWidth = FontMetrics.charWidth;
      final int height = FontMetrics.height;
      final short[] array2 = { array[0], (short) (array[1] + array[3] - height), (short) (charWidth * 2), (short) height };
      final short[] array3 = { (short) (array[0] + array[2] - charWidth * 2), (short) (array[1] + array[3] - height), (short) (charWidth * 2), (short) height };
      return new short[][] { array2, array3 };
   }

   /**
    * States are checked in a fixed order and each returns early: message dialogs, the discard
    * question, shortcut slot choice, the tab row, the action list, and last grid navigation.
    */
   private static final void updateGridMenu() {
      if (MenuScreen.msgUnused || MenuScreen.msgNoSlot || MenuScreen.msgNoShortcut || MenuScreen.msgEmptyCell || MenuScreen.msgNothingToDiscard) {
         if (MenuScreen.dialogResult > 0) {
            MenuScreen.msgNothingToDiscard = false;
            MenuScreen.msgEmptyCell = false;
            MenuScreen.msgNoShortcut = false;
            MenuScreen.msgNoSlot = false;
            MenuScreen.msgUnused = false;
         }
         return;
      }
      if (MenuScreen.discardConfirm) {
         if (MenuScreen.dialogResult != 3 && MenuScreen.dialogResult != 1) {
            if (MenuScreen.dialogResult == 2) {
               MenuScreen.discardConfirm = false;
            }
            return;
         }
         // On yes the selected item is removed from the active grid's array through the player,
         // the list closes and the grid is enabled again.
         MenuScreen.discardConfirm = false;
         MenuScreen.player.removeFromSlots(MenuScreen.gridItems[MenuScreen.gridCursor[0]], MenuScreen.selectedItem);
         MenuScreen.listOpen = false;
         setGridEnabled(MenuScreen.gridState[MenuScreen.gridCursor[0]], true);
         return;
      }
      // While choosing a shortcut, bits 4 and 8 step shortcutSlot through 0 to 3 with wraparound
      // and back (8192) leaves the mode.
      if (MenuScreen.shortcutMode) {
         if (KeyInput.isPressed(4)) {
            --MenuScreen.shortcutSlot;
            if (MenuScreen.shortcutSlot < 0) {
               MenuScreen.shortcutSlot = 3;
            }
         } else if (KeyInput.isPressed(8)) {
            ++MenuScreen.shortcutSlot;
            if (MenuScreen.shortcutSlot >= 4) {
               MenuScreen.shortcutSlot = 0;
            }
         } else {
            if (KeyInput.isPressed(20480)) {
               return;
            }
            if (KeyInput.isPressed(8192)) {
               MenuScreen.shortcutMode = false;
            }
         }
         return;
      }
      // On the tab row selectedItem is cleared; bit 2 enters the active grid with every grid
      // cursor at cell 0, and back returns to the title.
      if (MenuScreen.bagPickMode) {
         final int moveCursor = moveCursor(MenuScreen.gridCursor);
         MenuScreen.selectedItem = null;
         if (KeyInput.isPressed(2)) {
            MenuScreen.bagPickMode = false;
            for (int i = 0; i < MenuScreen.gridState.length; ++i) {
               MenuScreen.gridState[i][0] = 0;
            }
         } else if (moveCursor == -2) {
            popMenu();
            pushMenu(14);
         }
         return;
      }
      if (MenuScreen.listOpen) {
         final int moveCursor = moveCursor(MenuScreen.listCursor);
         // Bit 4 (-7) or back closes the list and re-enables the grid; confirm runs the action for
         // the list index.
         if (moveCursor != -7 && moveCursor != -2) {
            if (moveCursor == -1) {
               switch (getCursor(MenuScreen.listCursor)) {
               case 0: {
                  resetGridSelection();
                  break;
               }
               case 1: {
                  setShortcut();
                  break;
               }
               case 2: {
                  confirmDiscard();
                  break;
               }
               }
            }
         } else {
            MenuScreen.listOpen = false;
            setGridEnabled(MenuScreen.gridState[MenuScreen.gridCursor[0]], true);
         }
         return;
      }
      // A tap event (16384) on the item grid cancels any carry and closes the list.
      if (KeyInput.isTapped(16384) && MenuScreen.gridCursor[0] == 0) {
         resetGridSelection();
         MenuScreen.gridState[0][6] = 0;
         MenuScreen.gridState[0][7] = -1;
         return;
      }
      final int n5 = navigateGrid(MenuScreen.gridState[MenuScreen.gridCursor[0]], MenuScreen.gridItems[MenuScreen.gridCursor[0]]);
      final byte b = MenuScreen.gridCursor[0];
      final int n6 = MenuScreen.gridState[b][0];
      // While carrying, the selected item is the carried cell's content rather than the cursor
      // cell's.
      if (MenuScreen.gridState[b][6] == 1) {
         MenuScreen.selectedItem = MenuScreen.gridItems[b][MenuScreen.gridState[b][7]];
      } else {
         MenuScreen.selectedItem = MenuScreen.gridItems[b][n6];
      }
      // Bits 16, 1024 and 2048 run the three list actions directly, only on grid 0.
      if (MenuScreen.gridCursor[0] == 0) {
         if (KeyInput.isPressed(16)) {
            resetGridSelection();
         } else if (KeyInput.isPressed(1024)) {
            setShortcut();
         } else if (KeyInput.isPressed(2048)) {
            confirmDiscard();
         }
      }
      // Code 7, leaving the grid past cell 0, returns to the tab row and parks every cursor at -1;
      // 11 opens the action list on grid 0; 1 returns to the title.
      if (n5 == 7) {
         MenuScreen.bagPickMode = true;
         for (int j = 0; j < MenuScreen.gridState.length; ++j) {
            MenuScreen.gridState[j][0] = -1;
         }
      } else if (n5 != 2) {
         if (n5 == 11) {
            if (MenuScreen.gridCursor[0] == 0) {
               MenuScreen.listOpen = true;
               setGridEnabled(MenuScreen.gridState[MenuScreen.gridCursor[0]], false);
               initCursor(MenuScreen.listCursor, MenuScreen.actionLabels.length, 1);
            }
         } else if (n5 == 1) {
            popMenu();
            pushMenu(14);
         }
      }
      if (n5 != 0) {
         MathUtil.pressX = (MathUtil.pressY = 0);
      }
   }

   /**
    * Menu 21, the bag: grid 0 is the item bag and grid 1 the quest items, four cells to a row and
    * sixteen in view. It opens on the tab row, with every cursor parked at -1.
    */
   private static final void enterGridMenu() {
      setPlayer(GameContext.hero);
      MenuScreen.gridItems = new Object[][] { PlayerHero.itemBag, PlayerHero.miscBag };
      MenuScreen.gridState = new int[][] { { -1, PlayerHero.itemBagSize, 16, 0, 4, 0, 0, -1, 1 }, { -1, PlayerHero.miscBagSize, 16, 0, 4, 0, 0, -1, 1 } };
      MenuScreen.gridCursor = new byte[3];
      initCursor(MenuScreen.gridCursor, MenuScreen.gridItems.length, 0);
      MenuScreen.bagPickMode = true;
      MenuScreen.listOpen = false;
      MenuScreen.shortcutMode = false;
   }

   /**
    * The tabs, the cells in view with their item names and stack sizes, the cursor, the carried
    * cell, and the action list or the shortcut slots while they are open.
    */
   private static final void drawGridMenu(final Graphics graphics) {
      fillBox(graphics, 0, 0, 240, 320, 3155992);
      for (int i = 0; i < MenuScreen.itemTabs.length; ++i) {
         // Tabs are 96 wide at 104 px spacing, at x 20 and 124; the border marks the active tab
         // only while on the tab row.
         MenuScreen.tmpRect = new short[] { (short) (20 + i * 104), 20, 96, 26 };
         fillRectAt(graphics, MenuScreen.tmpRect, i == MenuScreen.gridCursor[0] ? 3821195 : 1056528);
         if (MenuScreen.bagPickMode && i == MenuScreen.gridCursor[0]) {
            drawPanelBorder(graphics, MenuScreen.tmpRect);
         }
         MenuLayout.drawText(graphics, MenuScreen.itemTabs[i], MenuScreen.tmpRect, 2);
      }
      final int[] state = MenuScreen.gridState[MenuScreen.gridCursor[0]];
      final Object[] cells = MenuScreen.gridItems[MenuScreen.gridCursor[0]];
      for (int i = 0; i < state[2]; ++i) {
         final int index = state[5] + i;
         // Cells are 48 px on a 50 px pitch from (20, 56). Example: view slot 5 with four per row
         // sits at (70, 106). The carried cell gets its own fill, the cursor cell the border.
         MenuScreen.tmpRect = new short[] { (short) (20 + i % state[4] * 50), (short) (56 + i / state[4] * 50), 48, 48 };
         fillRectAt(graphics, MenuScreen.tmpRect, index == state[7] ? 9442072 : 1056528);
         drawPanelFrame(graphics, MenuScreen.tmpRect);
         if (index == state[0]) {
            drawPanelBorder(graphics, MenuScreen.tmpRect);
         }
         // Only Drug items are labelled, with their name and, in the lower 16 px, their price.
         if (cells[index] instanceof Drug) {
            final Drug drug = (Drug) cells[index];
            MathUtil.drawLabelBoxRect(graphics, DataTables.drugNames[drug.index], 0, MenuScreen.tmpRect, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            MenuScreen.tmpRect[1] += 32;
            MenuScreen.tmpRect[3] = 16;
            MenuLayout.drawText(graphics, String.valueOf(drug.price), MenuScreen.tmpRect, 3);
         }
      }
      if (MenuScreen.listOpen) {
         for (int i = 0; i < MenuScreen.actionLabels.length; ++i) {
            // Action list at x 150, one 28 px row per label from y 120.
            MenuLayout.drawEntry(graphics, MenuScreen.actionLabels[i], new short[] { 150, (short) (120 + i * 28), 70, 26 }, i == MenuScreen.listCursor[0]);
         }
      }
      if (MenuScreen.shortcutMode) {
         for (int i = 0; i < 4; ++i) {
            // Four shortcut boxes from x 40 at 42 px spacing, labelled 1 to 4.
            MenuScreen.tmpRect = new short[] { (short) (40 + i * 42), 262, 36, 26 };
            fillRectAt(graphics, MenuScreen.tmpRect, i == MenuScreen.shortcutSlot ? 3821195 : 1056528);
            MenuLayout.drawText(graphics, String.valueOf(i + 1), MenuScreen.tmpRect, 2);
         }
      }
   }

   /**
    * List action 0 only closes the list and re-enables the grid; nothing else changes.
    */
   private static final void resetGridSelection() {
      MenuScreen.listOpen = false;
      setGridEnabled(MenuScreen.gridState[MenuScreen.gridCursor[0]], true);
   }

   /**
    * A non-null selection is cast to Drug, and only consumables enter shortcut mode; a
    * non-consumable or an empty cell opens a message and sets its flag instead.
    */
   private static final void setShortcut() {
      if (MenuScreen.selectedItem != null) {
         if (((Drug) MenuScreen.selectedItem).isConsumable()) {
            MenuScreen.shortcutMode = true;
         } else {
            MenuScreen.msgNoShortcut = true;
            showDialog("\u8fd9\u4e2d\u7269\u54c1\u4e0d\u80fd\u8bbe\u7f6e\u5feb\u6377\u952e\uff01", "\u786e\u5b9a", "", 0);
         }
      } else {
         MenuScreen.msgEmptyCell = true;
         showDialog("\u4f60\u9009\u4e2d\u7684\u8fd9\u4e2a\u683c\u5b50\u662f\u7a7a\u7684\u4e0d\u80fd\u8bbe\u7f6e\u5feb\u6377\u952e\uff01", "\u786e\u5b9a", "", 0);
      }
   }

   /**
    * An empty cell gets a message; otherwise the question opens and updateGridMenu finishes the
    * discard on result 1 or 3.
    */
   private static final void confirmDiscard() {
      if (MenuScreen.selectedItem == null) {
         MenuScreen.msgNothingToDiscard = true;
         showDialog("\u8fd9\u4e2a\u683c\u5b50\u6ca1\u6709\u7269\u54c1\u53ef\u4ee5\u4e22\u5f03\uff01", "\u786e\u5b9a", "", 0);
      } else {
         MenuScreen.discardConfirm = true;
         showDialog("\u786e\u8ba4\u4e22\u5f03\u8fd9\u4e2a\u7269\u54c1\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", 0);
      }
   }

   /**
    * Moves gridIndex around a 3 by 3 grid with wraparound: bits 1 and 2 by a row, 4 and 8 by one
    * cell through the whole 0 to 8 range. Example: 1 with bit 1 gives 9 + 1 - 3 = 7; 7 with bit 2
    * gives (3 + 7) % 9 = 1. Back pops two levels and shows the title.
    */
   public static final void updateGridMenu2() {
      if (KeyInput.isPressed(1)) {
         if (MenuScreen.gridIndex - 3 >= 0) {
            MenuScreen.gridIndex -= 3;
         } else {
            MenuScreen.gridIndex = (byte) (9 + MenuScreen.gridIndex - 3);
         }
      } else if (KeyInput.isPressed(2)) {
         if (MenuScreen.gridIndex < 6) {
            MenuScreen.gridIndex += 3;
         } else {
            MenuScreen.gridIndex = (byte) ((3 + MenuScreen.gridIndex) % 9);
         }
      } else if (KeyInput.isPressed(4)) {
         if (MenuScreen.gridIndex > 0) {
            MenuScreen.gridIndex--;
         } else {
            MenuScreen.gridIndex = 8;
         }
      } else if (KeyInput.isPressed(8)) {
         if (MenuScreen.gridIndex < 8) {
            MenuScreen.gridIndex++;
         } else {
            MenuScreen.gridIndex = 0;
         }
      }
      if (KeyInput.isPressed(8192)) {
         popMenu();
         popMenu();
         pushMenu(14);
         KeyInput.clear();
      }
   }

   /**
    * Clears all save flags, selects slot 0 and refreshes the labels of records 1 and 2.
    */
   public static final void resetSaveMenu() {
      MenuScreen.saveSlot = 0;
      MenuScreen.saveConfirm = false;
      MenuScreen.saveError = false;
      MenuScreen.saveBlocked = false;
      MenuScreen.saveDone = false;
      refreshSlotLabels(1);
      refreshSlotLabels(2);
   }

   /**
    * Refreshes one record id, counted from 1, then copies all labels again.
    */
   public static final void refreshSlotLabels(final int n) {
      GameContext.refreshSlot(n);
      MenuScreen.slotLabels = GameContext.getSlotLabels();
   }

   /**
    * The flag checks come first, so an open message takes all input until its dialog returns.
    */
   public static final void updateSaveMenu() {
      if (MenuScreen.saveDone) {
         if (MenuScreen.dialogResult > 0) {
            MenuScreen.saveDone = false;
         }
         return;
      }
      if (MenuScreen.saveBlocked) {
         if (MenuScreen.dialogResult > 0) {
            MenuScreen.saveBlocked = false;
         }
         return;
      }
      if (MenuScreen.saveConfirm) {
         if (MenuScreen.dialogResult != 1 && MenuScreen.dialogResult != 3) {
            if (MenuScreen.dialogResult == 2) {
               MenuScreen.saveConfirm = false;
            }
            return;
         }
         // After yes on the overwrite question the record goes to id saveSlot + 1, and only that
         // slot's label is refreshed.
         if (GameContext.saveRecord("LW_RMS_GAME", MenuScreen.saveSlot + 1)) {
            refreshSlotLabels(MenuScreen.saveSlot + 1);
            MenuScreen.saveConfirm = false;
            MenuScreen.saveDone = true;
            showDialog("\u4fdd\u5b58\u6210\u529f\uff01", "\u786e\u5b9a", null, 0);
         } else {
            MenuScreen.saveConfirm = false;
            MenuScreen.saveError = true;
            showDialog("\u4fdd\u5b58\u65f6\u51fa\u73b0\u9519\u8bef\uff01", "\u786e\u8ba4", null, 0);
         }
         return;
      } else {
         if (MenuScreen.saveError) {
            if (MenuScreen.dialogResult > 0) {
               MenuScreen.saveError = false;
            }
            return;
         }
         if (KeyInput.isPressed(8)) {
            MathUtil.pressX = (MathUtil.pressY = 0);
            MenuScreen.saveSlot = 1;
            KeyInput.clear();
         }
         if (KeyInput.isPressed(4)) {
            MathUtil.pressX = (MathUtil.pressY = 0);
            MenuScreen.saveSlot = 0;
            KeyInput.clear();
         }
         if (KeyInput.isPressed(20480)) {
            // A non-zero flags[60] blocks saving with a message. An empty slot is saved at once; a
            // used one asks before overwriting.
            if (GameContext.flags[60] == 0) {
               if (GameContext.slotUsed[MenuScreen.saveSlot]) {
                  MenuScreen.saveConfirm = true;
                  showDialog("\u662f\u5426\u8986\u76d6\u5b58\u6863\uff1f", "\u8986\u76d6", "\u53d6\u6d88", 0);
               } else if (GameContext.saveRecord("LW_RMS_GAME", MenuScreen.saveSlot + 1)) {
                  refreshSlotLabels(MenuScreen.saveSlot + 1);
                  MenuScreen.saveDone = true;
                  showDialog("\u4fdd\u5b58\u6210\u529f\uff01", "\u786e\u5b9a", null, 0);
               } else {
                  MenuScreen.saveError = true;
                  showDialog("\u4fdd\u5b58\u65f6\u51fa\u73b0\u9519\u8bef\uff01", "\u786e\u8ba4", null, 0);
               }
            } else {
               MenuScreen.saveBlocked = true;
               showDialog("\u5f53\u524d\u65e0\u6cd5\u4fdd\u5b58\u8bb0\u5f55\uff01", "\u786e\u8ba4", null, 0);
            }
            KeyInput.clear();
            return;
         }
         if (KeyInput.isPressed(8192) || KeyInput.isPressed(32768)) {
            popMenu();
            // Back returns to the scene stored in saveReturnScene.
            GameContext.setScene(GameContext.saveReturnScene);
         }
         return;
      }
   }

   /**
    * Same shape as the load screen: title in cell 2, slots in cells 3 and 4 with labels in cells 5
    * and 6, and a border and different label style on the selected slot.
    */
   public static final void drawSaveMenu(final Graphics graphics) {
      MenuLayout.drawCell(graphics, 7, 0);
      MenuLayout.drawCell(graphics, 7, 7);
      MenuLayout.drawCell(graphics, 7, 8);
      MenuScreen.tmpRect = MenuLayout.rectOf(7, 2);
      fillRectAt(graphics, MenuScreen.tmpRect, 3821195);
      drawPanelBorder(graphics, MenuScreen.tmpRect);
      MathUtil.drawLabel(graphics, "\u5b58\u6863",
            MenuScreen.tmpRect[0] + (MenuScreen.tmpRect[2] - graphics.getFont().stringWidth("\u5b58\u6863") >> 1),
            MenuScreen.tmpRect[1] + (MenuScreen.tmpRect[3] - FontMetrics.height >> 1), Graphics.TOP | Graphics.LEFT, 16777215, 0);
      for (int i = 3; i <= 4; ++i) {
         MenuScreen.tmpRect = MenuLayout.rectOf(7, i);
         fillRectAt(graphics, MenuScreen.tmpRect, 1056528);
         drawPanelFrame(graphics, MenuScreen.tmpRect);
         if (MenuScreen.saveSlot == i - 3) {
            drawPanelBorder(graphics, MenuScreen.tmpRect);
         }
         MenuScreen.tmpRect = MenuLayout.rectOf(7, i + 2);
         graphics.setColor(16777215);
         if (MenuScreen.saveSlot == i - 3) {
            MathUtil.drawLabelRect(graphics, MenuScreen.slotLabels[i - 3], MenuScreen.tmpRect, Graphics.TOP | Graphics.HCENTER, 16777215, 16711680);
         } else {
            MathUtil.drawLabelBoxRect(graphics, MenuScreen.slotLabels[i - 3], 0, MenuScreen.tmpRect, Graphics.TOP | Graphics.HCENTER, 6961408, 16777215);
         }
      }
   }

   /**
    * Four nested outlines, each 1 px further in and 2 px smaller; the inner two share a colour.
    */
   public static final void drawPanelFrame(final Graphics graphics, final short[] array) {
      graphics.setColor(4004106);
      graphics.drawRect(array[0], array[1], array[2], array[3]);
      graphics.setColor(2952963);
      graphics.drawRect(array[0] + 1, array[1] + 1, array[2] - 2, array[3] - 2);
      graphics.setColor(1049600);
      graphics.drawRect(array[0] + 2, array[1] + 2, array[2] - 4, array[3] - 4);
      graphics.setColor(1049600);
      graphics.drawRect(array[0] + 3, array[1] + 3, array[2] - 6, array[3] - 6);
   }

   /**
    * Two nested outlines that mark the selected row or tab.
    */
   public static final void drawPanelBorder(final Graphics graphics, final short[] array) {
      graphics.setColor(11620884);
      graphics.drawRect(array[0], array[1], array[2], array[3]);
      graphics.setColor(9390866);
      graphics.drawRect(array[0] + 1, array[1] + 1, array[2] - 2, array[3] - 2);
   }

   /**
    * Mutable image the size of the screen; its Graphics is kept for drawBufferRows and is also
    * passed to playMusic.
    */
   public static final void createBackBuffer() {
      MenuScreen.backBuffer = Image.createImage(240, 320);
      MenuScreen.backGraphics = MenuScreen.backBuffer.getGraphics();
   }

   public static final void drawBufferRows(final int layout, final int first, final int last) {
      // Draws cells first to last inclusive into the back buffer.
      for (int i = first; i <= last; ++i) {
         MenuLayout.drawCell(MenuScreen.backGraphics, layout, i);
      }
   }

   /**
    * Drops both references, so drawStatMenu and drawShardMenu skip their blit.
    */
   public static final void releaseBackBuffer() {
      MenuScreen.backBuffer = null;
      MenuScreen.backGraphics = null;
   }

}
