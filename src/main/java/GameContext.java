import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game's full-screen Canvas and its world. Each frame takes the keys and touches, then runs
 * the open dialog, the open menu, or else the scene: 2 the main menu, 4 play. actors holds [0]
 * the hero, [1] the camera mount, then the monsters.
 */
public final class GameContext extends Canvas implements Runnable {
    private static final String store = "LW_RMS_GAME";
    // Bits of the keys 0 to 9: 2, 4, 6 and 8 are the directions.
    private static final int[] digitBits = { 16, 32, 1, 64, 4, 128, 8, 256, 2, 512 };
    public static PlayerHero hero;
    public static final Actor[] actors = new Actor[24];
    /**
     * Indices of the live actors, the highest on the screen first: the order they are drawn in.
     */
    public static final int[] actorOrder = new int[24];
    public static int actorCount;
    /**
     * Per actor type (0 hero, 1 monster, 2 mount, 3 item): bit 1, the hero's hits reach it.
     */
    public static final int[] actorFlags = { 0, 1, 0, 0 };
    /**
     * Per actor type: how the minimap marks it.
     */
    public static final int[] kinds = { 33, 1, 0, 0 };
    public static final Item[] items = new Item[16];
    public static final Actor[] bullets = new Actor[0];
    public static Sprite[] sprites;
    public static int frameRate = 20;
    public static int blinkTick;
    public static int minimapShiftX;
    public static int minimapShiftY;
    public static boolean interactionLocked;
    public static int tipToggle;
    public static boolean tipShown;
    public static boolean tipVisible;
    /**
     * 13 while no stage is loaded.
     */
    public static int mapId = 13;
    /**
     * The current stage.
     */
    public static int stage;
    /**
     * Per stage: its name, then its tip.
     */
    public static final String[] stageTexts = { "\u9752\u77f3\u5be8", "\u5c71\u8d3c\u5360\u4e86\u9752\u77f3\u5be8\u3002&\u51fb\u8d25\u4ed6\u4eec\uff0c\u8d70\u8fc7\u6389\u843d\u7684\u7269\u54c1\u5373\u53ef\u62fe\u53d6\u3002" };
    /**
     * World flags, saved with the game. flags[60] != 0 forbids saving.
     */
    public static short[] flags = new short[64];
    /**
     * The scene the save menu returns to.
     */
    public static byte saveReturnScene;
    public static final boolean[] slotUsed = new boolean[2];
    private static final String[] slotLabels = new String[2];
    public static Player music;
    public static int musicId = -1;
    public static boolean musicOn = true;
    /**
     * 1 while the music waits for the open dialog to close, to play on.
     */
    public static int musicPending;
    /**
     * The minimap is shown.
     */
    public static boolean minimapOn = true;
    public static boolean vibrateOn;
    /**
     * The lines of Actor.showMessage, newest last, shown until messageTicks runs out.
     */
    public static final String[] messages = new String[3];
    public static int messageTicks;
    private static byte scene;
    private static final byte[] sceneCursor = new byte[3];
    private static final String[] sceneLabels = { "\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u8bb0\u5f55" };
    private static short startX;
    private static short startY;
    private Thread thread;

    public GameContext() {
        this.setFullScreenMode(true);
        MenuScreen.loadImages();
        PlayerHero.loadHudRects();
        sprites = new Sprite[] { new Sprite(0), new Sprite(1), new Sprite(2) };
        setScene((byte) 2);
        playMusic(0, null);
    }

    public final void start() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void stop() {
        this.thread = null;
    }

    public final void run() {
        final Thread current = Thread.currentThread();
        while (this.thread == current) {
            final long begin = System.currentTimeMillis();
            update();
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(Math.max(1, 1000 / frameRate - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame of the game.
     */
    public static final void update() {
        if (KeyInput.nextFrame()) {
            MenuScreen.handleTouch(MathUtil.pressX, MathUtil.pressY);
            MenuScreen.handleLoadTouch(MathUtil.pressX, MathUtil.pressY);
        }
        ++blinkTick;
        if (MenuScreen.dialogOpen) {
            MenuScreen.updateDialog();
        }
        if (MenuScreen.currentMenu != -1) {
            MenuScreen.refreshCurrentMenu();
        } else if (scene == 2) {
            updateMenuScene();
        } else if (scene == 4) {
            updatePlay();
        }
        if (musicPending == 1 && !MenuScreen.dialogOpen) {
            musicPending = 0;
            MathUtil.playMedia(music);
        }
    }

    protected final void paint(final Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (MenuScreen.currentMenu != -1) {
            MenuScreen.drawMenus(g);
        } else if (scene == 2) {
            drawMenuScene(g);
        } else if (scene == 4) {
            drawPlay(g);
        }
        if (MenuScreen.dialogOpen) {
            MenuScreen.drawDialog(g);
        }
    }

    protected final void keyPressed(final int keyCode) {
        KeyInput.keyDown(this.keyBits(keyCode));
    }

    protected final void keyReleased(final int keyCode) {
        KeyInput.keyUp(this.keyBits(keyCode));
    }

    protected final void pointerPressed(final int x, final int y) {
        KeyInput.touch(x, y);
    }

    private int keyBits(final int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return digitBits[keyCode - Canvas.KEY_NUM0];
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return 1024;
            case Canvas.KEY_POUND:
                return 2048;
            case -6:
                return 4096;
            case -7:
                return 8192;
            case -8:
                return 32768;
        }
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 2;
            case Canvas.LEFT:
                return 4;
            case Canvas.RIGHT:
                return 8;
            case Canvas.FIRE:
                return 16384;
        }
        return 0;
    }

    public static final void setScene(final byte next) {
        scene = next;
        if (next == 2) {
            MenuScreen.initCursor(sceneCursor, sceneLabels.length, 1);
        }
    }

    /**
     * The main menu: start a new game, or open the load menu.
     */
    private static void updateMenuScene() {
        if (MenuScreen.moveCursor(sceneCursor) == -1) {
            if (sceneCursor[0] == 0) {
                newGame();
            } else {
                MenuScreen.pushMenu(13);
            }
            KeyInput.clear();
        }
    }

    private static void drawMenuScene(final Graphics g) {
        for (int i = 0; i < sceneLabels.length; ++i) {
            MenuLayout.drawEntry(g, sceneLabels[i], new short[] { 60, (short) (140 + i * 40), 120, 30 }, i == sceneCursor[0]);
        }
    }

    /**
     * A new hero at the stage's start, with stats from initStats.
     */
    private static void newGame() {
        clearWorld();
        hero = new PlayerHero();
        hero.attrs = new short[21];
        hero.attrs[2] = 8 | 16;
        hero.attrs[6] = 1;
        hero.attrs[15] = 3;
        // Base values initStats copies: attrs[16] into stats[2], attrs[19] into the speed stats[37].
        hero.attrs[16] = 5;
        hero.initStats();
        hero.resetSummons();
        enterStage(0);
        hero.setPosition(startX, startY);
        hero.changeState((short) 0);
    }

    /**
     * Builds the stage around the hero: the camera, and the monsters of the stage's grid. The hero
     * keeps its place, so a loaded game goes on where it was saved.
     */
    public static final void enterStage(final int stage) {
        GameContext.stage = stage;
        mapId = stage;
        emptyStage();
        actors[0] = hero;
        actors[1] = new Mount();
        int next = 2;
        for (int r = 0; r < CollisionMap.rows.length; ++r) {
            for (int c = 0; c < CollisionMap.rows[r].length(); ++c) {
                final char tile = CollisionMap.rows[r].charAt(c);
                // Actors stand on the bottom middle of their tile.
                final int x = c * CollisionMap.tileSize + (CollisionMap.tileSize >> 1);
                final int y = (r + 1) * CollisionMap.tileSize - 1;
                if (tile == 'H') {
                    startX = (short) x;
                    startY = (short) y;
                } else if (tile >= '1' && tile <= '9') {
                    actors[next] = new Monster(tile - '1', next, x, y);
                    ++next;
                }
            }
        }
        sortActors();
        setScene((byte) 4);
    }

    /**
     * Empties the stage, the hero's bags and skills, and the world flags.
     */
    public static final void clearWorld() {
        emptyStage();
        for (int i = 0; i < PlayerHero.itemBag.length; ++i) {
            PlayerHero.itemBag[i] = null;
            PlayerHero.miscBag[i] = null;
            PlayerHero.skillBook[i] = null;
        }
        for (int i = 0; i < DataTables.skillLevels.length; ++i) {
            DataTables.skillLevels[i][0] = 0;
            DataTables.skillLevels[i][1] = 1;
        }
        flags = new short[64];
        mapId = 13;
    }

    private static void emptyStage() {
        for (int i = 0; i < actors.length; ++i) {
            actors[i] = null;
        }
        for (int i = 0; i < items.length; ++i) {
            items[i] = null;
        }
        actorCount = 0;
    }

    private static void updatePlay() {
        if (KeyInput.isPressed(4096)) {
            MenuScreen.pushMenu(14);
            return;
        }
        if (KeyInput.isPressed(8192)) {
            MenuScreen.pushMenu(21);
            return;
        }
        if (KeyInput.isPressed(1024)) {
            saveReturnScene = 4;
            MenuScreen.pushMenu(111);
            return;
        }
        hero.tickUpdate();
        // Once the fallen hero's animation has played through, play ends as the system menu's
        // return to the main menu ends it.
        if (hero.hasFlag(128) && hero.isReady()) {
            clearWorld();
            setScene((byte) 2);
            return;
        }
        hero.tickSummons();
        for (int i = 2; i < actors.length; ++i) {
            if (actors[i] != null) {
                actors[i].tickUpdate();
            }
        }
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                items[i].update();
            }
        }
        actors[1].tickUpdate();
        sortActors();
        if (messageTicks > 0 && --messageTicks == 0) {
            for (int i = 0; i < messages.length; ++i) {
                messages[i] = null;
            }
        }
    }

    private static void sortActors() {
        actorCount = 0;
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i] != null) {
                // Insertion by the feet, so an actor lower on the screen is drawn over one above.
                int j = actorCount++;
                while (j > 0 && actors[actorOrder[j - 1]].attrs[9] > actors[i].attrs[9]) {
                    actorOrder[j] = actorOrder[j - 1];
                    --j;
                }
                actorOrder[j] = i;
            }
        }
    }

    private static void drawPlay(final Graphics g) {
        drawScene(g);
        for (int i = 0; i < messages.length; ++i) {
            if (messages[i] != null) {
                MathUtil.drawLabel(g, messages[i], 120, 90 + i * (FontMetrics.height + 2), Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            }
        }
        if (tipVisible) {
            MathUtil.drawLabelBox(g, stageTexts[(stage << 1) + 1], 0, 10, 200, 220, 80, Graphics.TOP | Graphics.LEFT, 16777215, 0);
        }
        MenuScreen.drawHud(g, 0);
        MenuScreen.drawSoftKeys(g, 0);
    }

    /**
     * The map in view, then the items and the actors on it.
     */
    public static final void drawScene(final Graphics g) {
        if (mapId == 13) {
            return;
        }
        final int camX = Mount.cameraX();
        final int camY = Mount.cameraY();
        final int size = CollisionMap.tileSize;
        for (int y = camY / size * size; y < camY + 320; y += size) {
            for (int x = camX / size * size; x < camX + 240; x += size) {
                g.setColor(CollisionMap.blockAt(x, y) != 0 ? 5263440 : 3364906);
                g.fillRect(x - camX, y - camY, size, size);
            }
        }
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                items[i].paint(g, camX, camY);
            }
        }
        for (int k = 0; k < actorCount; ++k) {
            actors[actorOrder[k]].paint(g, camX, camY);
        }
    }

    /**
     * Like Graphics.drawRegion, drawing only what of the region lies in the image: an empty
     * region draws nothing.
     */
    public static final void drawRegion(final Graphics g, final Image image, final int sx, final int sy, final int w, final int h, final int dx, final int dy,
            final int anchor, final int transform) {
        final int width = Math.min(w, image.getWidth() - sx);
        final int height = Math.min(h, image.getHeight() - sy);
        if (width > 0 && height > 0) {
            g.drawRegion(image, sx, sy, width, height, transform, dx, dy, anchor);
        }
    }

    /**
     * The first free cell of items, or -1 when all are taken.
     */
    public static final int findFreeItemSlot() {
        for (int i = 0; i < items.length; ++i) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Saves the game to the record: its label, the stage, the world flags, the hero and its key
     * bindings. Records 1 and 2 are the two slots; an empty record is an empty slot.
     */
    public static final boolean saveRecord(final String name, final int record) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(hero.stats[0] + "\u7ea7 " + stageTexts[stage << 1]);
            out.writeByte(stage);
            MathUtil.writeShorts(flags, out);
            hero.saveState(out);
            hero.saveBindings(out);
            final byte[] data = bytes.toByteArray();
            final RecordStore records = RecordStore.openRecordStore(name, true);
            try {
                while (records.getNextRecordID() <= record) {
                    records.addRecord(null, 0, 0);
                }
                records.setRecord(record, data, 0, data.length);
            } finally {
                records.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the game the record holds into a new hero; false when it cannot be read. The caller
     * enters the stage.
     */
    public static final boolean loadRecord(final String name, final int record) {
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(name, record)));
            in.readUTF();
            final int savedStage = in.readByte();
            final short[] worldFlags = MathUtil.readShorts(in);
            clearWorld();
            hero = new PlayerHero();
            hero.loadState(in);
            hero.loadBindings(in);
            stage = savedStage;
            flags = worldFlags;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] readRecord(final String name, final int record) throws Exception {
        final RecordStore records = RecordStore.openRecordStore(name, false);
        try {
            return records.getRecord(record);
        } finally {
            records.closeRecordStore();
        }
    }

    public static final void scanSlots() {
        refreshSlot(1);
        refreshSlot(2);
    }

    /**
     * Reads whether record n holds a game, and its label.
     */
    public static final void refreshSlot(final int n) {
        slotUsed[n - 1] = false;
        slotLabels[n - 1] = "\u7a7a\u5b58\u6863";
        try {
            final byte[] data = readRecord(store, n);
            if (data != null && data.length > 0) {
                slotUsed[n - 1] = true;
                slotLabels[n - 1] = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
            }
        } catch (Exception e) {
        }
    }

    public static final String[] getSlotLabels() {
        return slotLabels;
    }

    /**
     * Loads track id (/musicN.mid) and plays it in a loop while music is on.
     */
    public static final void playMusic(final int id, final Graphics g) {
        if (music != null) {
            music.close();
        }
        music = null;
        musicId = id;
        try {
            music = Manager.createPlayer(GameContext.class.getResourceAsStream("/music" + id + ".mid"), "audio/midi");
            music.setLoopCount(-1);
            if (musicOn) {
                music.start();
            }
        } catch (Exception e) {
            music = null;
        }
    }
}
