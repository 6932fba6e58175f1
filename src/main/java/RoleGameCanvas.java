/*
 * Runs a game's screen flow as a state machine. The static screenState picks what each call to a
 * draws and how key presses (b) and key releases (c) are handled. changeScreen switches screens,
 * remembers the previous one for back navigation and resets stateTimer. Most drawing is queued
 * into SpriteQueue and then flushed at the end of a, sorted by depth. Two record stores hold
 * persistent data. "save" holds the 401-byte saveData block, split into one slot region per game
 * mode. "shushan" holds per-slot scores, times, names, saved flags and three glyph codes each.
 * Screen 7 hands update, render and key input to a GameEngine, which the constructor creates after
 * loading both stores and the first images.
 */
import com.a.a.a.h;
import com.a.a.a.i;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

/**
 * Nearly all of its state is static and shared between the draw and key handlers, so a handler can
 * change what the next call to a shows just by setting screenState, menuIndex or stateTimer.
 */
public final class RoleGameCanvas extends com.a.a.a.b {
    public static final byte KEY_POUND = 35;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    protected static final byte KEY_FIRE_ALT = -5;
    protected static final byte KEY_RIGHT_ALT = -4;
    protected static final byte KEY_LEFT_ALT = -3;
    protected static final byte KEY_DOWN_ALT = -2;
    protected static final byte KEY_SOFT_LEFT_ALT = -6;
    protected static final byte SCREEN_0 = 0;
    public static final int KEY_STAR = 42;
    protected static final byte SCREEN_1 = 1;
    protected static final byte SCREEN_2 = 2;
    protected static final byte SCREEN_3 = 3;
    protected static final byte SCREEN_4 = 4;
    protected static final byte SCREEN_5 = 5;
    protected static final byte SCREEN_6 = 6;
    protected static final byte SCREEN_7 = 7;
    protected static final byte SCREEN_8 = 8;
    protected static final byte SCREEN_9 = 9;
    protected static final byte SCREEN_10 = 10;
    protected static final byte SCREEN_11 = 11;
    protected static final byte SCREEN_12 = 12;
    protected static final byte SCREEN_13 = 13;
    protected static final byte SCREEN_14 = 14;
    protected static final byte SCREEN_15 = 15;
    protected static final byte SCREEN_17 = 17;
    protected static final byte SCREEN_18 = 18;
    protected static final byte SCREEN_19 = 19;
    protected static final byte SCREEN_20 = 20;
    protected static final byte SCREEN_21 = 21;
    protected static final byte SCREEN_22 = 22;
    protected static final byte SCREEN_23 = 23;
    protected static final byte SCREEN_24 = 24;
    protected static final byte SCREEN_25 = 25;
    protected static final byte SCREEN_26 = 26;
    protected static final byte SCREEN_27 = 27;
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;
    public static final int KEY_BACK = -11;
    public static final int KEY_CLEAR = -8;
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    /**
     * All three fonts are built with the same arguments to g.d, so they differ only by name.
     */
    protected static final com.a.a.a.g fontLarge = com.a.a.a.g.d(0, 0, 8);
    protected static final com.a.a.a.g defaultFont = com.a.a.a.g.d(0, 0, 8);
    protected static final com.a.a.a.g fontSmall = com.a.a.a.g.d(0, 0, 8);
    /**
     * Read in pairs: an entry at index n is used together with n + 1 for outlined text. Index 0 is
     * the normal pair, 2 and 4 are the highlighted pairs, and 6 is the pair for locked entries.
     */
    protected static final int[] colorPalette = new int[]{3809798, 11708813, 3809798, 16766720, 3809798, 16744448, 2105376, 8421504};
    /**
     * Set by the constructor, so it is null until the first RoleGameCanvas is built.
     */
    static RoleGameCanvas instance;
    public static final String[] helpLines = new String[]{"",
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
                                                          "",
                                                          "",
                                                          "",
                                                          ""};
    private static final String[] creditsLines = new String[]{"                        ",
                                                              "\u638c\u4e0a\u6781\u6d69\u4ee3\u7406\u53d1\u884c",
                                                              "",
                                                              "                                             ",
                                                              ""};
    public static int lastScore;
    /**
     * Four save slots with three glyph codes each. Code 0 means an empty position. Any other code
     * n selects cell n - 1 of a glyph sheet that is seven cells wide.
     */
    public static byte[][] slotData;
    public static boolean inputLocked;
    public static int tickCount;
    static int maxLevel;
    static com.a.a.c.b saveStore;
    public static String dialogText;
    public static short dialogX;
    public static short dialogY;
    public static byte storyIndex;
    /**
     * Per-slot values, drawn as four digits by drawNumber and stored in the "shushan" record
     * together with times.
     */
    static int[] scores;
    static int[] times;
    public static int textOffsetX;
    public static int textOffsetY;
    static int selectedSaveSlot;
    static int lastSlotR;
    static int lastSlotS;
    public static short charIndex;
    public static boolean paused;
    public static boolean stopped;
    /**
     * Pending on/off choices for the three settings columns. They are only copied into soundOn,
     * vibrateOn and shadowOn when the player confirms on screen 4.
     */
    private boolean[] optionChecks;
    private i logoImage;
    private i splashImage;
    private i titleImage;
    private i menuFrame;
    private i menuText;
    private i pointImage;
    private i setupRim;
    private i setupWord;
    private i menuBackground;
    private i setupImage;
    private i modeImage;
    private i modeWord;
    private i modeRim;
    private i scoreWord;
    private i startImage;
    private i numberImage;
    private i beijingImage;
    private i dialogImage;
    int frameIndex;
    /**
     * X offsets of the menuText strip for the five entries of screen 3, one 18-pixel step per
     * entry.
     */
    int[] offsets;
    /**
     * Per-slot flag. Screen 26 uses it to decide whether to show the slot's name and whether
     * confirming skips name entry.
     */
    boolean[] saved;
    /**
     * Ten rows of seven entries, indexed by charRow and charCol on the name-entry screen 27.
     */
    String[][] charTable;
    int charCol;
    int charRow;
    String[] slotNames;
    boolean exitRequested;
    /**
     * Mirror of the "save" store. Byte 0 is read as maxLevel. Mode 2 slots occupy bytes 1 to 48,
     * mode 0 slots 49 to 228 and mode 1 slots 229 to 400. For example, 49 + 4 * 45 = 229 and 229 +
     * 4 * 43 = 401, which is the array length.
     */
    public byte[] saveData;
    /**
     * Set to 1 by several key-press branches and cleared on every key release. Draw code
     * multiplies it into sprite offsets and palette indices to show a held-down look.
     */
    byte pressed;
    /**
     * Negative values are the intro and title screens. Each positive value is a menu, settings,
     * help, play or save screen handled by the switches in a, b and c.
     */
    static byte screenState;
    static byte lastScreen;
    /**
     * Shared counter with two roles. On animated screens it counts calls to a. On screens 4, 5 and
     * 8 it is the selected column, page or entry, which is why changeScreen resets it.
     */
    static int stateTimer;
    static int menuIndex;
    /**
     * Game mode chosen on screen 20. It selects which saveData region the save, copy and delete
     * code works on.
     */
    static byte modeIndex;
    static int levelIndex;
    static byte softKeyPressed;
    /**
     * Yes/no choice in the copy and delete confirmation. 0 carries out the action; 1, the value it
     * is reset to after each use, cancels it.
     */
    static byte copyMode;
    /**
     * 4 means no slot has been picked yet. Valid slots are 0 to 3, so 4 doubles as the "unset"
     * marker for targetSlot as well.
     */
    static byte sourceSlot;
    static byte targetSlot;
    /**
     * Slot that in-game saves write to. Screen 26 sets it when a slot is confirmed.
     */
    static byte defaultSlot;
    static boolean optionOn;
    static boolean hintsOn;
    static boolean soundOn;
    static boolean vibrateOn;
    static boolean shadowOn;
    public static boolean dialogShowing;
    private int pageCount;
    byte scrollRow;
    byte scrollCol;
    /**
     * Cycles 0, 1, 2 with one step per drawArrows call, giving a three-frame arrow animation.
     */
    int arrowStep;
    Calendar calendar;
    GameEngine engine;

    /**
     * The load order matters. The "shushan" record fills scores, times, names, saved flags and
     * slotData. The images come next, then the "save" store is opened and created if needed. The
     * GameEngine is built last, once instance is already set.
     */
    public RoleGameCanvas() {
        this.optionChecks = new boolean[]{true, true, true};
        this.logoImage = null;
        this.splashImage = null;
        this.titleImage = null;
        this.menuFrame = null;
        this.menuText = null;
        this.pointImage = null;
        this.setupRim = null;
        this.setupWord = null;
        this.menuBackground = null;
        this.setupImage = null;
        this.modeImage = null;
        this.modeWord = null;
        this.modeRim = null;
        this.scoreWord = null;
        this.startImage = null;
        this.numberImage = null;
        this.beijingImage = null;
        this.dialogImage = null;
        this.frameIndex = 0;
        this.offsets = new int[]{0, -18, -36, -54, -72};
        this.saved = new boolean[]{false, false, false, false};
        this.charTable = new String[][]{{"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""},
                                        {"",
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         ""}};
        this.charCol = 0;
        this.charRow = 0;
        this.slotNames = new String[]{"", "", "", ""};
        this.exitRequested = false;
        // 401 bytes, all zero at construction. This is what gets stored when the "save" record
        // does not yet exist.
        this.saveData = new byte[401];
        this.pressed = 0;
        this.scrollRow = 0;
        this.scrollCol = 0;
        // The read order must match saveRole: four blocks of int score, int time, UTF name and
        // boolean flag, followed by twelve glyph bytes in slot-major order.
        try {
            com.a.a.c.b record = com.a.a.c.b.a("shushan", true);
            System.out.println(1);
            // Skipped when record.X() returns zero or less, in which case the static defaults stay
            // in place.
            if(record.X() > 0) {
                ByteArrayInputStream input = new ByteArrayInputStream(record.t(1));
                DataInputStream dataIn = new DataInputStream(input);
                System.out.println(2);

                int i;
                for(i = 0; i <= 3; ++i) {
                    scores[i] = dataIn.readInt();
                    times[i] = dataIn.readInt();
                    this.slotNames[i] = dataIn.readUTF();
                    this.saved[i] = dataIn.readBoolean();
                }

                System.out.println(3);

                // Glyph bytes come after all four name blocks, slot 0 first: slotData[0][0..2],
                // then slotData[1][0..2], and so on.
                for(i = 0; i < 4; ++i) {
                    System.out.println(i * 5);

                    for(int j = 0; j < 3; ++j) {
                        System.out.println(j * 6);
                        slotData[i][j] = dataIn.readByte();
                        System.out.println((new StringBuffer()).append("load=").append(slotData[i][j]).toString());
                    }
                }

                dataIn.close();
                input.close();
            }

            record.W();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Can't load Role RMS");
        }

        try {
            this.logoImage = i.k("/images/game_logo.png");
            this.splashImage = i.k("/images/game_sp.png");
            this.titleImage = i.k("/images/menu.png");
        } catch (Exception e) {
            System.out.println("");
        }

        // Set before openSaveStore and the GameEngine constructor run, so code reached from them
        // can use instance.
        instance = this;
        openSaveStore();

        // This read is only a probe: its result is thrown away, and an exception here is what
        // leads to creating the record.
        try {
            saveStore.t(1);
            saveStore.W();
        } catch (Exception e) {
            try {
                // No save record yet: create it and write the empty save data
                saveStore.e(this.saveData, 0, 1);
                this.writeSaveData();
            } catch (Exception ignored) {
            }
        }

        // Created after all persistent state is loaded, so the engine starts with the loaded slot
        // data in place.
        this.engine = new GameEngine();
    }

    /**
     * Each intro screen counts calls in menuIndex, shows its sprites while under a limit, then
     * calls b(KEY_0) to step to the next screen. The limits are 5 for -5, 8 for -3, and 15 for -4
     * and -6. Through b, the chain runs -5, -3, -4, -6 and then -2.
     */
    private void drawIntro(h g, int screen) {
        switch(screen) {
        case -6:
            ++menuIndex;
            if(menuIndex < 15) {
                clearScreen(g, 16777215);
                SpriteQueue.addSpriteById(71, 88, 104, 33, (byte)0, 20);
            } else {
                // menuIndex is reset after b returns, because changeScreen leaves menuIndex alone
                // and the next intro screen counts from it.
                this.b(KEY_0);
                menuIndex = 0;
            }
            break;
        case -5:
            ++menuIndex;
            if(menuIndex < 5) {
                clearScreen(g, 16777215);
                SpriteQueue.addSpriteById(55, 23, 30, 20, (byte)0, 20);
            } else {
                this.b(KEY_0);
                menuIndex = 0;
            }
            break;
        case -4:
            ++menuIndex;
            if(menuIndex < 15) {
                clearScreen(g, 16777215);
                SpriteQueue.addSpriteById(55, 25, 25, 20, (byte)0, 20);
                SpriteQueue.addSpriteById(73, 5, 114, 20, (byte)0, 20);
                // Slides the sprite in from the right. For example, menuIndex 1 gives x = 5 * 15 +
                // 83 = 158, menuIndex 5 gives 98, and from 6 onward it stays at 83.
                SpriteQueue.addSpriteById(26, menuIndex < 6?(6 - menuIndex) * 15 + 83:83, 115, 20, (byte)0, 20);
            } else {
                this.b(KEY_0);
                menuIndex = 0;
            }
            break;
        case -3:
            ++menuIndex;
            if(menuIndex < 8) {
                clearScreen(g, 16777215);
                SpriteQueue.addSpriteById(55, 25, 25, 20, (byte)0, 20);
                SpriteQueue.addSpriteById(73, 5, 114, 20, (byte)0, 20);
            } else {
                this.b(KEY_0);
                menuIndex = 0;
            }
            break;
        default:
            break;
        }

    }

    /**
     * Each call draws the top and bottom arrows with one of three modeRim offsets and advances
     * arrowStep. Calls in a row therefore cycle the frames, for example top offsets 0, -14 and -26
     * relative to topY.
     */
    private void drawArrows(h g, int x, int topY, int bottomY) {
        switch(this.arrowStep) {
        case 0:
            g.d(x, topY, 11, 7);
            g.a(this.modeRim, x, topY, 0);
            g.d(x, bottomY, 11, 7);
            g.a(this.modeRim, x, bottomY - 7, 0);
            this.arrowStep = 1;
            break;
        case 1:
            g.d(x, topY, 11, 5);
            g.a(this.modeRim, x, topY - 14, 0);
            g.d(x, bottomY, 11, 5);
            g.a(this.modeRim, x, bottomY - 21, 0);
            this.arrowStep = 2;
            break;
        case 2:
            g.d(x, topY, 11, 5);
            g.a(this.modeRim, x, topY - 26, 0);
            g.d(x, bottomY, 11, 5);
            g.a(this.modeRim, x, bottomY - 35, 0);
            this.arrowStep = 0;
            break;
        default:
            break;
        }

    }

    /**
     * Only sets state. The text is typed out by the dialog block at the end of a, which starts at
     * the current charIndex; that index is reset only when a dialog reaches its end.
     */
    private static void showDialog(String text) {
        dialogShowing = true;
        dialogText = text;
        dialogX = 20;
        dialogY = 56;
    }

    /**
     * Insertion-sorts the queued entry indices by drawDepth before rendering, so lower depths are
     * drawn first and end up underneath. For example, entries with depths 2, 0 and 1 are drawn in
     * the order 0, 1, 2.
     */
    private void drawSprites(h g) {
        for(int i = 1; i < SpriteQueue.drawOrderCount; ++i) {
            // The strict less-than keeps entries with equal depth in the order they were queued.
            if(SpriteQueue.drawDepth[SpriteQueue.drawOrder[i]] < SpriteQueue.drawDepth[SpriteQueue.drawOrder[i - 1]]) {
                int entry = SpriteQueue.drawOrder[i];
                int j = i - 1;

                do {
                    SpriteQueue.drawOrder[j + 1] = SpriteQueue.drawOrder[j];
                    --j;
                } while(j >= 0 && SpriteQueue.drawDepth[entry] < SpriteQueue.drawDepth[SpriteQueue.drawOrder[j]]);

                ++j;
                SpriteQueue.drawOrder[j] = entry;
            }
        }

        for(int i = 0; i < SpriteQueue.drawOrderCount; ++i) {
            SpriteQueue.render(g, SpriteQueue.drawOrder[i]);
        }

        // Emptying the order list means each call to a must queue everything it wants shown again.
        SpriteQueue.drawOrderCount = 0;
    }

    private static void clearScreen(h g, int color) {
        g.setColor(16777215);
        g.c(0, 0, 240, 320);
    }

    /**
     * Splits value into thousands, hundreds, tens and units. Each digit is picked by shifting
     * numberImage left 7 pixels per digit value, so 1234 draws 1, 2, 3, 4. The first digit is
     * value / 1000, so values of 10000 or more give a digit above 9.
     */
    private void drawNumber(h g, int value, int x, int y) {
        for(int digit = 0; digit < 4; ++digit) {
            g.d(digit * 10 + x, y, 7, 11);
            int digitValue = digit == 0?value / 1000:(digit == 1?value % 1000 / 100:(digit == 2?value % 100 / 10:value % 10));
            // Digit d is drawn from numberImage moved left by d * 7, so that d's 7-pixel-wide cell
            // falls at the digit's position.
            g.a(this.numberImage, x + digit * 10 - digitValue * 7, y, 0);
        }

    }

    // Save data layout: mode 0 slots start at 49 (45 bytes each), mode 1 at 229 (43 bytes each), mode 2 at 1 (12 bytes each)
    private void drawSaveMenu() {
        SpriteQueue.addSpriteById(49, 0, 0, 20, (byte)0, 0);
        SpriteQueue.addSpriteById(24, 20, 23, 20, (byte)0, 0);
        SpriteQueue.addClippedSprite(25, 32, menuIndex * 24 + 53, 0, this.pressed * 23, 42, 23, 20, (byte)0, 0);
        // The three confirmation sprites appear only once a target slot is chosen. copyMode * 32 +
        // 63 places the highlight on the first button for 0 and on the second for 1.
        if(targetSlot < 4) {
            SpriteQueue.addClippedSprite(84, 69, 63, (1 - this.pressed) * 38, 25, 38, 25, 20, (byte)0, 1);
            SpriteQueue.addClippedSprite(84, 69, 95, (1 - this.pressed) * 38, 0, 38, 25, 20, (byte)0, 1);
            SpriteQueue.addClippedSprite(84, 69, copyMode * 32 + 63, (1 - this.pressed) * 38, 50, 38, 25, 20, (byte)0, 1);
        }

        boolean valid = false;
        String[] stats = new String[3];
        switch(modeIndex) {
        case 0:
            // A slot counts as empty when its first byte, the first glyph code, is zero or
            // negative. Deleting a slot relies on this by zeroing just that byte.
            if(this.saveData[menuIndex * 45 + 49] <= 0) {
                valid = false;
                break;
            }

            valid = true;
            // The date fields hold a two-digit year and Calendar's zero-based month, hence the +
            // 1. A stored month byte of 0 prints as 1.
            stats[0] = (new StringBuffer()).append("0").append(this.saveData[menuIndex * 45 + 88]).append("").append(this.saveData[menuIndex * 45 + 89] + 1).append("").toString();
            stats[1] = (new StringBuffer()).append(this.saveData[menuIndex * 45 + 90]).append("").append(this.saveData[menuIndex * 45 + 91]).append("").toString();
            stats[2] = (new StringBuffer()).append(this.saveData[menuIndex * 45 + 92]).append("").append(this.saveData[menuIndex * 45 + 93]).append("").toString();
            // Side effect: slotData for the selected save slot is overwritten with this slot's
            // glyph codes, and reset to zeros for an empty slot. This repeats every time the menu
            // is drawn.
            slotData[selectedSaveSlot][0] = this.saveData[menuIndex * 45 + 49];
            slotData[selectedSaveSlot][1] = this.saveData[menuIndex * 45 + 50];
            slotData[selectedSaveSlot][2] = this.saveData[menuIndex * 45 + 51];
            break;
        case 1:
            if(this.saveData[menuIndex * 43 + 229] <= 0) {
                valid = false;
                break;
            }

            valid = true;
            stats[0] = (new StringBuffer()).append("0").append(this.saveData[menuIndex * 43 + 266]).append("").append(this.saveData[menuIndex * 43 + 267] + 1).append("").toString();
            stats[1] = (new StringBuffer()).append(this.saveData[menuIndex * 43 + 268]).append("").append(this.saveData[menuIndex * 43 + 269]).append("").toString();
            stats[2] = (new StringBuffer()).append(this.saveData[menuIndex * 43 + 270]).append("").append(this.saveData[menuIndex * 43 + 271]).append("").toString();
            slotData[selectedSaveSlot][0] = this.saveData[menuIndex * 43 + 229];
            slotData[selectedSaveSlot][1] = this.saveData[menuIndex * 43 + 230];
            slotData[selectedSaveSlot][2] = this.saveData[menuIndex * 43 + 231];
            break;
        case 2:
            if(this.saveData[menuIndex * 12 + 1] <= 0) {
                valid = false;
                break;
            }

            valid = true;
            stats[0] = (new StringBuffer()).append("0").append(this.saveData[menuIndex * 12 + 7]).append("").append(this.saveData[menuIndex * 12 + 8] + 1).append("").toString();
            stats[1] = (new StringBuffer()).append(this.saveData[menuIndex * 12 + 9]).append("").append(this.saveData[menuIndex * 12 + 10]).append("").toString();
            stats[2] = (new StringBuffer()).append(this.saveData[menuIndex * 12 + 11]).append("").append(this.saveData[menuIndex * 12 + 12]).append("").toString();
            slotData[selectedSaveSlot][0] = this.saveData[menuIndex * 12 + 1];
            slotData[selectedSaveSlot][1] = this.saveData[menuIndex * 12 + 2];
            slotData[selectedSaveSlot][2] = this.saveData[menuIndex * 12 + 3];
            break;
        default:
            break;
        }

        if(valid) {
            for(int i = 0; i < slotData[selectedSaveSlot].length; ++i) {
                // Glyph code n maps to sheet column (n - 1) % 7 and row (n - 1) / 7, each 13
                // pixels. For example, code 9 reads the cell at (13, 13).
                SpriteQueue.addClippedSprite(56, i * 15 + 88, 61, (slotData[selectedSaveSlot][i] - 1) % 7 * 13, (slotData[selectedSaveSlot][i] - 1) / 7 * 13, 13, 13, 20, (byte)0, 0);
            }

            for(int i = 0; i < stats.length; ++i) {
                SpriteQueue.addOutlinedText((byte)4, stats[i], 88, i * 20 + 81, 20, 3809798, 11708813, 0);
            }
        } else {
            slotData[selectedSaveSlot][0] = 0;
            slotData[selectedSaveSlot][1] = 0;
            slotData[selectedSaveSlot][2] = 0;
            SpriteQueue.addOutlinedText((byte)4, "", 88, 63, 20, 3809798, 11708813, 0);
        }

        String[] modeLabels = new String[]{"",
                                           "",
                                           "",
                                           ""};

        for(int i = 0; i < 4; ++i) {
            SpriteQueue.addOutlinedText((byte)4, modeLabels[i], 52, i * 24 + 56, 17, 3809798, 11708813, 0);
        }

    }

    /**
     * Only one previous screen is kept, so screens that go back through lastScreen return exactly
     * one step.
     */
    public static void changeScreen(byte screen) {
        stateTimer = 0;
        lastScreen = screenState;
        screenState = screen;
    }

    /**
     * Reloads the store first so that other slots and modes keep their stored bytes, then writes
     * the 12-byte mode 2 record for slot. Slot 0 covers bytes 1 to 12 and slot 3 covers bytes 37
     * to 48.
     */
    private void saveSlot(int slot) {
        this.readSaveData();
        this.calendar = Calendar.getInstance();
        // Offsets +1 to +3 hold the glyph codes, +4 the story index, and +5 and +6 the sound and
        // hints flags as 1 or 0.
        this.saveData[slot * 12 + 1] = slotData[selectedSaveSlot][0];
        this.saveData[slot * 12 + 2] = slotData[selectedSaveSlot][1];
        this.saveData[slot * 12 + 3] = slotData[selectedSaveSlot][2];
        this.saveData[slot * 12 + 4] = storyIndex;
        this.saveData[slot * 12 + 5] = soundOn ?(byte)1:(byte)0;
        this.saveData[slot * 12 + 6] = hintsOn ?(byte)1:(byte)0;
        // Calendar fields 1, 2, 5, 11, 12 and 13 are year, month, day of month, hour of day,
        // minute and second. Only the last two digits of the year are kept, so each value fits in
        // a byte.
        this.saveData[slot * 12 + 7] = (byte)(this.calendar.get(1) % 100);
        this.saveData[slot * 12 + 8] = (byte)this.calendar.get(2);
        this.saveData[slot * 12 + 9] = (byte)this.calendar.get(5);
        this.saveData[slot * 12 + 10] = (byte)this.calendar.get(11);
        this.saveData[slot * 12 + 11] = (byte)this.calendar.get(12);
        this.saveData[slot * 12 + 12] = (byte)this.calendar.get(13);
        this.writeSaveData();
    }

    /**
     * Marks the selected slot as saved before writing, so the flag is part of the data stored. The
     * layout must stay in step with the constructor's reader.
     */
    private void saveRole() {
        this.saved[selectedSaveSlot] = true;

        try {
            com.a.a.c.b record = com.a.a.c.b.a("shushan", true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(output);

            int i;
            for(i = 0; i <= 3; ++i) {
                dataOut.writeInt(scores[i]);
                dataOut.writeInt(times[i]);
                dataOut.writeUTF(this.slotNames[i]);
                dataOut.writeBoolean(this.saved[i]);
            }

            for(i = 0; i < 4; ++i) {
                for(int j = 0; j < 3; ++j) {
                    dataOut.writeByte(slotData[i][j]);
                    System.out.println((new StringBuffer()).append("save=").append(slotData[i][j]).toString());
                }
            }

            byte[] data = output.toByteArray();
            // Record 1 is written through record.a when X() is positive and added through record.e
            // otherwise, the same split the constructor uses before reading.
            if(record.X() > 0) {
                record.a(1, data, 0, data.length);
            } else {
                record.e(data, 0, data.length);
            }

            output.close();
            record.W();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Can't save Role RMS");
        }

    }

    /**
     * A failure here is silent and leaves saveStore as it was before the call.
     */
    private static void openSaveStore() {
        try {
            saveStore = com.a.a.c.b.a("save", true);
        } catch (Exception ignored) {
        }

    }

    /**
     * Opens the store on every call and calls W on both the success and failure paths. Callers can
     * therefore call it at any time without opening the store first. Errors are swallowed.
     */
    void writeSaveData() {
        openSaveStore();

        try {
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(record);

            // Writes every byte of saveData in array order, so the stored record is always the
            // full 401-byte block.
            for(int i = 0; i < this.saveData.length; ++i) {
                output.writeByte(this.saveData[i]);
            }

            byte[] data = record.toByteArray();
            record.close();
            output.close();
            saveStore.a(1, data, 0, data.length);
            saveStore.W();
        } catch (Exception e) {
            try {
                saveStore.W();
            } catch (com.a.a.c.c ignored) {
            }
        }

    }

    /**
     * Replaces saveData from record 1 byte by byte. If the stored record is shorter, the read
     * fails partway, and the bytes already read have been replaced while the rest keep their old
     * values.
     */
    private void readSaveData() {
        openSaveStore();

        try {
            ByteArrayInputStream input = new ByteArrayInputStream(saveStore.t(1));
            DataInputStream dataIn = new DataInputStream(input);

            for(int i = 0; i < this.saveData.length; ++i) {
                this.saveData[i] = dataIn.readByte();
            }

            input.close();
            dataIn.close();
            saveStore.W();
        } catch (Exception e) {
            try {
                saveStore.W();
            } catch (com.a.a.c.c ignored) {
            }

            e.printStackTrace();
            System.out.println("READ ERROR!");
        }

    }

    /**
     * Each call runs four steps. It first loads the images the current screen needs, then drops
     * references to images it no longer needs. It then draws or advances the current screen, adds
     * the in-game HUD and the typewriter dialog, and finally flushes SpriteQueue.
     */
    @Override
    protected final void a(h g) {
        switch(screenState) {
        case 1:
            if(this.dialogImage == null) {
                this.dialogImage = SpriteQueue.loadImage("");
            }
            break;
        case 2:
        case 3:
            if(this.menuFrame == null) {
                this.menuFrame = SpriteQueue.loadImage("menu1");
            }

            if(this.menuText == null) {
                this.menuText = SpriteQueue.loadImage("menustr");
            }

            if(this.pointImage == null) {
                this.pointImage = SpriteQueue.loadImage("point1");
            }

            if(this.menuBackground == null) {
                this.menuBackground = SpriteQueue.loadImage("menubg");
            }

            if(this.beijingImage == null) {
                this.beijingImage = SpriteQueue.loadImage("beijing");
            }
            break;
        case 4:
            if(this.setupRim == null) {
                this.setupRim = SpriteQueue.loadImage("setuprim");
            }

            if(this.setupWord == null) {
                this.setupWord = SpriteQueue.loadImage("setupword");
            }

            if(this.setupImage == null) {
                this.setupImage = SpriteQueue.loadImage("setup");
            }
            break;
        case 20:
            if(this.modeImage == null) {
                this.modeImage = SpriteQueue.loadImage("gamemode");
            }

            if(this.modeWord == null) {
                this.modeWord = SpriteQueue.loadImage("modeword");
            }

            if(this.modeRim == null) {
                this.modeRim = SpriteQueue.loadImage("moderim");
            }
            break;
        case 23:
        case 26:
            if(this.startImage == null) {
                this.startImage = SpriteQueue.loadImage("start");
            }

            if(this.numberImage == null) {
                this.numberImage = SpriteQueue.loadImage("number");
            }

            if(this.scoreWord == null) {
                this.scoreWord = SpriteQueue.loadImage("saveword");
            }
            break;
        default:
            break;
        }

        // Dropping these references lets images from earlier screens go once a later screen no
        // longer draws them.
        switch(screenState) {
        case 2:
        case 3:
            if(this.titleImage != null) {
                this.titleImage = null;
            }

            if(this.logoImage != null) {
                this.logoImage = null;
            }

            if(this.splashImage != null) {
                this.splashImage = null;
            }

            if(this.setupRim != null) {
                this.setupRim = null;
            }

            if(this.setupWord != null) {
                this.setupWord = null;
            }
            break;
        case 7:
            if(this.pointImage == null) {
                this.pointImage = null;
            }

            if(this.menuText != null) {
                this.menuText = null;
            }

            if(this.menuBackground != null) {
                this.menuBackground = null;
            }

            if(this.modeImage == null) {
                this.modeImage = null;
            }

            if(this.modeWord != null) {
                this.modeWord = null;
            }

            if(this.modeRim != null) {
                this.modeRim = null;
            }
            break;
        default:
            break;
        }

        // tickCount drives the blinking prompt on the title screen, the blinking prompt colours on
        // screens 24 and 25, the arrow animation on screen 27 and the speed of the dialog text.
        ++tickCount;
        g.a(defaultFont);

        switch(screenState) {
        case -6:
            g.translate(32, 56);
            this.drawIntro(g, -6);
            break;
        case -5:
            g.translate(32, 56);
            this.drawIntro(g, -5);
            break;
        case -4:
            g.translate(32, 56);
            this.drawIntro(g, -4);
            break;
        case -3:
            g.translate(32, 56);
            this.drawIntro(g, -3);
            break;
        case -2:
            SpriteQueue.drawBackground(g, 0);
            // stateTimer starts at 10, so the logo shows for 22 calls (10 to 31), the splash for
            // 30 calls (32 to 61), and the title after that. A key release moves on once
            // stateTimer passes 57, which can already happen near the end of the splash.
            if(stateTimer < 32) {
                g.e(255, 255, 255);
                g.c(0, 0, this.getWidth(), this.getHeight());
                g.a(this.logoImage, this.getWidth() / 2 - this.logoImage.getWidth() / 2, this.getHeight() / 2 - this.logoImage.getHeight() / 2, 0);
            } else if(stateTimer < 62) {
                g.e(255, 255, 255);
                g.c(0, 0, this.getWidth(), this.getHeight());
                g.a(this.splashImage, this.getWidth() / 2 - this.splashImage.getWidth() / 2, this.getHeight() / 2 - this.splashImage.getHeight() / 2, 0);
            } else {
                g.e(255, 255, 255);
                g.c(0, 0, this.getWidth(), this.getHeight());
                g.a(this.titleImage, this.getWidth() / 2 - this.titleImage.getWidth() / 2, this.getHeight() / 2 - this.titleImage.getHeight() / 2, 0);
                // Shows the prompt on two of every four calls, for example when tickCount is 2 or
                // 3 but not 0 or 1.
                if(tickCount % 4 > 1) {
                    g.a("", 120, 280, 17);
                }
            }

            ++stateTimer;
            break;
        // Passes through in one call: it clears every cached SpriteQueue image and goes straight
        // to the mode menu, screen 20.
        case 0:
            SpriteQueue.drawBackground(g, 0);
            g.translate(32, 56);
            for(int i = 0; i < SpriteQueue.imageNames.length; ++i) {
                SpriteQueue.clearImage(i);
            }

            stateTimer = 0;
            changeScreen((byte)20);
            break;
        case 1:
            SpriteQueue.drawBackground(g, 0);
            g.translate(32, 56);
            // Counts in steps of 2, starting at 2 on the first call. The shutter bars shrink while
            // stateTimer is 20 or less. For example, at 10 each bar is (20 - 10) * 4 = 40 pixels
            // tall. The first label appears after 20 and the second after 39.
            stateTimer += 2;
            SpriteQueue.addSpriteById(33, 0, 169, 36, (byte)0, 2);
            SpriteQueue.addSpriteById(34, 7, 165, 36, (byte)0, 3);
            SpriteQueue.addSpriteById(35, 60, 114, 36, (byte)0, 2);
            if(stateTimer > 39) {
                SpriteQueue.addSpriteFromBytes(32, 15, 154, new byte[]{0, 0, 57, 10}, 36, (byte)0, 4);
                SpriteQueue.addSpriteFromBytes(32, 72, 154, new byte[]{57, 0, 57, 10}, 36, (byte)0, 4);
            } else if(stateTimer > 20) {
                SpriteQueue.addSpriteFromBytes(32, 15, 154, new byte[]{0, 0, 57, 10}, 36, (byte)0, 4);
            } else {
                SpriteQueue.addFillRect((byte)1, 0, 0, 240, (20 - stateTimer) * 4, true, 20, 0, 200);
                SpriteQueue.addFillRect((byte)1, 0, 194 - (20 - stateTimer) * 4, 240, (20 - stateTimer) * 4, true, 20, 0, 200);
            }

            // The first value at or above 69 is 70, reached on the 35th call. From there the
            // images are cleared, the level is started, mode 2 saves to defaultSlot, and music is
            // released before moving to screen 17.
            if(stateTimer >= 69) {
                for(int i = 0; i < SpriteQueue.imageNames.length; ++i) {
                    SpriteQueue.clearImage(i);
                }

                this.engine.startLevel();
                stateTimer = 0;
                if(modeIndex == 2) {
                    this.saveSlot(defaultSlot);
                }

                if(this.engine.musicPlayer != null) {
                    this.engine.musicPlayer.release();
                    this.engine.musicPlayer = null;
                }

                changeScreen((byte)17);
            }
            break;
        case 2: {
            SpriteQueue.drawBackground(g, 0);
            g.a(this.menuFrame, this.getWidth() / 2 - this.menuFrame.getWidth() / 2, this.getHeight() / 2 - this.menuFrame.getHeight() / 2, 0);
            g.d(188, 91, 18, 58);
            // The visible entry moves 18 pixels per menuIndex step. For example, menuIndex 2 draws
            // menuText at x = 188 - 36 = 152.
            g.a(this.menuText, menuIndex * -18 + 136 + 52, 91, 0);
            g.d(0, 0, 240, 320);
            ++this.frameIndex;
            // frameIndex cycles 0 to 4 and nudges the pointer sprites a pixel per call to animate
            // them.
            if(this.frameIndex > 4) {
                this.frameIndex = 0;
            }

            g.a(this.pointImage, this.pointImage.getWidth() + 177 + this.frameIndex, 75, 0);
            g.a(this.pointImage, this.pointImage.getWidth() + 177 + this.frameIndex, 153, 0);
            g.a(this.pointImage, 0, 0, this.pointImage.getWidth(), this.pointImage.getHeight(), 2, 125 - this.frameIndex + 52, 75, 0);
            g.a(this.pointImage, 0, 0, this.pointImage.getWidth(), this.pointImage.getHeight(), 2, 125 - this.frameIndex + 52, 153, 0);
            this.engine.handleMenu(21);
            break;
        }
        case 3: {
            SpriteQueue.drawBackground(g, 0);
            g.a(this.menuFrame, this.getWidth() / 2 - this.menuFrame.getWidth() / 2, this.getHeight() / 2 - this.menuFrame.getHeight() / 2, 0);
            g.translate(52, 28);
            g.d(136, 63, 18, 58);
            // Same strip as screen 2 after translate(52, 28), with the per-entry step taken from
            // offsets instead of being computed.
            g.a(this.menuText, this.offsets[menuIndex] + 136, 63, 0);
            g.d(0, 0, 240, 320);
            ++this.frameIndex;
            if(this.frameIndex > 4) {
                this.frameIndex = 0;
            }

            g.a(this.pointImage, this.pointImage.getWidth() + 125 + this.frameIndex, 47, 0);
            g.a(this.pointImage, this.pointImage.getWidth() + 125 + this.frameIndex, 125, 0);
            g.a(this.pointImage, 0, 0, this.pointImage.getWidth(), this.pointImage.getHeight(), 2, 125 - this.frameIndex, 47, 0);
            g.a(this.pointImage, 0, 0, this.pointImage.getWidth(), this.pointImage.getHeight(), 2, 125 - this.frameIndex, 125, 0);
            break;
        }
        case 4:
            SpriteQueue.drawBackground(g, 0);
            g.d(0, 0, 240, 320);
            g.a(this.menuBackground, 0, 0, 0);
            g.a(this.setupImage, 120, 160 - this.setupImage.getHeight() / 2, 17);
            g.translate(32, 56);

            // stateTimer is the selected settings column here, from 0 to 2. The selected column is
            // drawn again from a source offset 16 pixels to the left.
            for(int i = 0; i < 3; ++i) {
                g.d(i * 40 + 55, 38, 16, 26);
                g.a(this.setupWord, i * 40 + 55, 38 - i * 26, 0);
                g.d(i * 40 + 55, 95, 16, 13);
                g.a(this.setupWord, i * 40 + 55, 17, 0);
                g.d(i * 40 + 55, 138, 16, 13);
                g.a(this.setupWord, i * 40 + 55, 47, 0);
                if(stateTimer == i) {
                    g.d(i * 40 + 55, 38, 16, 26);
                    g.a(this.setupWord, i * 40 + 55 - 16, 38 - i * 26, 0);
                    g.d(i * 40 + 55, 95, 16, 13);
                    g.a(this.setupWord, i * 40 + 55 - 16, 17, 0);
                    g.d(i * 40 + 55, 138, 16, 13);
                    g.a(this.setupWord, i * 40 + 55 - 16, 47, 0);
                }
            }

            g.d(0, 0, 240, 320);
            g.e(255, 0, 0);
            // The dots show the committed settings, while the rims below show the pending
            // optionChecks. The two can differ until the player confirms.
            if(soundOn) {
                g.c(61, 77, 4, 4, 0, 360);
            } else {
                g.c(61, 120, 4, 4, 0, 360);
            }

            if(vibrateOn) {
                g.c(101, 77, 4, 4, 0, 360);
            } else {
                g.c(101, 120, 4, 4, 0, 360);
            }

            if(shadowOn) {
                g.c(141, 77, 4, 4, 0, 360);
            } else {
                g.c(141, 120, 4, 4, 0, 360);
            }

            if(this.optionChecks[0]) {
                g.a(this.setupRim, 54, 72, 0);
            } else {
                g.a(this.setupRim, 54, 115, 0);
            }

            if(this.optionChecks[1]) {
                g.a(this.setupRim, 95, 72, 0);
            } else {
                g.a(this.setupRim, 95, 115, 0);
            }

            if(this.optionChecks[2]) {
                g.a(this.setupRim, 134, 72, 0);
            } else {
                g.a(this.setupRim, 134, 115, 0);
            }
            break;
        case 5: {
            SpriteQueue.drawBackground(g, 0);
            // Rounds up to whole pages of six lines. With 16 help lines this gives (16 - 1) / 6 +
            // 1 = 3 pages.
            this.pageCount = (helpLines.length - 1) / 6 + 1;
            // Wraps an out-of-range page back into 0 to pageCount - 1. For example, -1 becomes 2
            // when there are three pages.
            if(stateTimer >= this.pageCount || stateTimer < 0) {
                stateTimer = (stateTimer + this.pageCount) % this.pageCount;
            }

            int first = stateTimer * 6;
            SpriteQueue.addFillRect((byte)1, 0, 0, 240, 320, true, 20, 0, 100);
            SpriteQueue.addText((byte)4, "", textOffsetX + 120 + 1, textOffsetY + 10, 17, 16777215, 111);

            for(int i = 0; i < 6 && first + i < helpLines.length; ++i) {
                SpriteQueue.addText((byte)4, helpLines[first + i], textOffsetX + 120, i * 23 + 55 + textOffsetY, 17, 16777215, 111);
            }

            if(stateTimer != 0) {
                SpriteQueue.addText((byte)4, "", textOffsetX + 120 - 1, textOffsetY + 284, 24, 16777215, 111);
            }

            if(stateTimer != this.pageCount - 1) {
                SpriteQueue.addText((byte)4, "", textOffsetX + 120 + 1, textOffsetY + 284, 20, 16777215, 111);
            }

            SpriteQueue.addText((byte)4, "", textOffsetX + 190 + 1, textOffsetY + 284, 20, 16777215, 111);
            break;
        }
        case 6:
            SpriteQueue.drawBackground(g, 0);
            SpriteQueue.addFillRect((byte)1, 0, 0, 240, 320, true, 20, 0, 20);
            SpriteQueue.addText((byte)4, "", 120, 10, 17, 16777215, 21);

            for(int i = 0; i < creditsLines.length; ++i) {
                SpriteQueue.addText((byte)4, creditsLines[i], 120, i * 23 + 40, 17, 16777215, 21);
            }

            SpriteQueue.addText((byte)4, "", textOffsetX + 190 + 1, textOffsetY + 284, 20, 16777215, 111);
            break;
        case 7:
            SpriteQueue.drawBackground(g, 0);
            g.translate(32, 56);
            // The engine runs only on screen 7. The HUD drawn after the switch is added on top of
            // whatever it rendered.
            this.engine.update();
            this.engine.render();
            // Sets screenState directly instead of calling changeScreen, so lastScreen and
            // stateTimer keep their values.
            if(this.exitRequested) {
                screenState = 9;
            }
            break;
        case 8:
            SpriteQueue.drawBackground(g, 0);
            g.translate(32, 56);
            break;
        case 9:
            this.exitRequested = false;
            break;
        case 17:
            SpriteQueue.drawBackground(g, 0);
            g.translate(32, 56);
            // Transition into play. For the first 20 calls the scene from screen 1 is redrawn. The
            // fill rectangles grow while stateTimer is 20 or less, then narrow: at 25 the width is
            // (30 - 25) * 18 = 90.
            if(stateTimer < 20) {
                SpriteQueue.addSpriteById(33, 0, 169, 36, (byte)0, 2);
                SpriteQueue.addSpriteById(34, 7, 165, 36, (byte)0, 3);
                SpriteQueue.addSpriteById(35, 60, 114, 36, (byte)0, 2);
                SpriteQueue.addSpriteById(32, 15, 154, 36, (byte)0, 4);
            }

            // The action fires once, at stateTimer 21. Modes 0 and 1 queue a SpriteQueue entry;
            // mode 2 opens the story text chosen by storyIndex.
            if(stateTimer == 21) {
                if(modeIndex != 2) {
                    SpriteQueue.addEntry(0, 0, 18, -1, 20, 0, 0, 0);
                } else {
                    switch(storyIndex) {
                    case 0:
                        showDialog("\u864e\u7262\u5173\u4e4b\u6218\uff1a\u8463\u5353\u6d1b\u9633\u4e4b\u4e71\u540e\uff0c\u64cd\u4f5c\u6a84\u6587\u4ee5\u8fbe\u8bf8\u90e1\u3002\u5404\u9547\u8bf8\u4faf\u7686\u8d77\u5175\u76f8\u5e94\u5171\u4f10\u8463\u5353\u3002\u4f17\u519b\u6765\u5230\u864e\u7262\u5173\u524d\u3002");
                        break;
                    case 1:
                        showDialog("");
                        break;
                    case 2:
                        showDialog("\u5efa\u5b89\u5341\u4e09\u5e74\u4e03\u6708\uff0c\u66f9\u64cd\u4eb2\u7edf\u5927\u519b10\u4f59\u4e07\u6536\u670d\u5218\u8868\uff0c\u518d\u987a\u957f\u6c5f\u4e1c\u8fdb\uff0c\u4f01\u56fe\u51fb\u8d25\u5b59\u6743\uff0c\u4ee5\u7edf\u4e00\u5929\u4e0b\u3002\u9762\u5bf9\u5f53\u65f6\u4e25\u5cfb\u7684\u5c40\u52bf\uff0c\u5218\u5907\u548c\u5b59\u6743\u51b3\u5b9a\u8054\u5408\u6297\u66f9\u3002");
                        break;
                    case 3:
                        showDialog("\u516c\u5143221\u5e747\u6708\uff0c\u5218\u5907\u4eb2\u7387\u8700\u6c49\u519b\u961f\u5341\u591a\u4e07\u4eba\uff0c\u5bf9\u5434\u56fd\u53d1\u52a8\u4e86\u5927\u89c4\u6a21\u7684\u6218\u4e89\u3002\u5b59\u6743\u4efb\u547d\u53f3\u62a4\u519b\u3001\u9547\u897f\u5c06\u519b\u9646\u900a\u4e3a\u5927\u90fd\u7763\uff0c\u7edf\u7387\u6731\u7136\u3001\u6f58\u748b\u3001\u97e9\u5f53\u3001\u5f90\u76db\u3001\u5b59\u6853\u7b49\u90e8\u5171\u4e94\u4e07\u4eba\u5f00\u8d74\u524d\u7ebf\uff0c\u62b5\u5fa1\u8700\u519b\u3002");
                        break;
                    case 4:
                        showDialog("\u516c\u5143228\u5e74\u81f3234\u5e74\uff0c\u8700\u6c49\u5927\u4e1e\u76f8\u8bf8\u845b\u4eae\u5bf9\u66f9\u9b4f\u7684\u53d1\u52a8\u4e865\u6b21\u6218\u5f79\uff0c\u8fd9\u4fbf\u662f\u8457\u540d\u7684\u8bf8\u845b\u4eae\u5317\u4f10\u3002");
                        break;
                    default:
                        break;
                    }
                }
            }

            if(stateTimer > 20) {
                SpriteQueue.addFillRect((byte)1, 0, 0, (30 - stateTimer) * 18, 320, true, 20, 0, 10);
            } else {
                SpriteQueue.addFillRect((byte)1, 0, 14, 176, stateTimer * 5, true, 20, 0, 10);
                SpriteQueue.addFillRect((byte)1, 0, 194 - stateTimer * 4, 176, stateTimer * 5, true, 20, 0, 10);
            }

            // In mode 2 the screen waits past 30 until the dialog has finished typing. The other
            // modes leave on the first call after 30.
            if(stateTimer > 30 && (modeIndex != 2 || !dialogShowing)) {
                stateTimer = 0;
                changeScreen((byte)7);
            }

            ++stateTimer;
            break;
        case 19:
            SpriteQueue.drawBackground(g, 0);
            g.translate(32, 56);
            break;
        case 20:
            SpriteQueue.drawBackground(g, 0);
            g.d(0, 0, 240, 320);
            g.a(this.menuBackground, 0, 0, 0);
            g.a(this.modeImage, 120, 160 - this.modeImage.getHeight() / 2, 17);
            g.translate(32, 56);
            // The three mode columns sit at x = 65, 95 and 125, and each uses modeWord shifted up
            // a further 78 pixels. The selected column is redrawn from a source 20 pixels further
            // left.
            g.d(65, 65, 20, 78);
            g.a(this.modeWord, 65, 65, 0);
            g.d(95, 65, 20, 78);
            g.a(this.modeWord, 95, -13, 0);
            g.d(125, 65, 20, 78);
            g.a(this.modeWord, 125, -91, 0);
            switch(menuIndex) {
            case 0:
                g.d(65, 65, 20, 78);
                g.a(this.modeWord, 45, 64, 0);
                this.drawArrows(g, 68, 51, 152);
                break;
            case 1:
                g.d(95, 65, 20, 78);
                g.a(this.modeWord, 75, -14, 0);
                this.drawArrows(g, 98, 51, 152);
                break;
            case 2:
                g.d(125, 65, 20, 78);
                g.a(this.modeWord, 105, -92, 0);
                this.drawArrows(g, 128, 51, 152);
                break;
            default:
                break;
            }
            break;
        case 21: {
            SpriteQueue.drawBackground(g, 0);
            g.translate(32, 56);
            SpriteQueue.addSpriteById(68, 0, 1, 20, (byte)0, 2);
            String[] upperLabels = new String[]{"",
                                                "",
                                                "",
                                                "",
                                                ""};
            String[] lowerLabels = new String[]{"",
                                                "",
                                                "",
                                                "",
                                                ""};

            // optionOn picks which of the two label sets is shown: the first set covers levels 0
            // to 4 and the second levels 5 to 9.
            for(int i = 0; i < 5; ++i) {
                String label = optionOn?upperLabels[i]:lowerLabels[i];
                int y = i * 28 + 37;
                // Locked entries use palette pair 6/7, the highlighted one 2/3 or 4/5
                int color = (optionOn?0:5) + i <= maxLevel?(menuIndex != i?0:this.pressed * 2 + 2):6;
                // For example, with optionOn false and i = 2 the level is 7. If maxLevel is 7 and
                // this entry is selected while a key is held, color = 1 * 2 + 2 = 4.
                SpriteQueue.addOutlinedText((byte)4, label, 87, y, 17, colorPalette[color], colorPalette[color + 1], 2);
            }

            g.a(this.beijingImage, -32, -56, 0);
            break;
        }
        case 23:
            SpriteQueue.drawBackground(g, 0);
            g.d(0, 0, 240, 320);
            g.a(this.menuBackground, 0, 0, 0);
            g.a(this.startImage, 120, 160 - this.modeImage.getHeight() / 2, 17);
            g.d(65, 65, 20, 78);
            g.a(this.scoreWord, 65, 65, 0);
            g.d(95, 65, 20, 37);
            g.a(this.scoreWord, 95, -13, 0);
            g.d(95, 103, 20, 39);
            g.a(this.scoreWord, 95, 65, 0);
            g.d(125, 65, 20, 37);
            g.a(this.scoreWord, 125, -51, 0);
            g.d(125, 103, 20, 39);
            g.a(this.scoreWord, 125, 65, 0);
            switch(menuIndex) {
            case 0:
                g.d(65, 65, 20, 78);
                g.a(this.scoreWord, 45, 64, 0);
                this.drawArrows(g, 68, 51, 152);
                break;
            case 1:
                g.d(95, 65, 20, 37);
                g.a(this.scoreWord, 75, -14, 0);
                g.d(95, 103, 20, 39);
                g.a(this.scoreWord, 75, 64, 0);
                this.drawArrows(g, 98, 51, 152);
                break;
            case 2:
                g.d(125, 65, 20, 37);
                g.a(this.scoreWord, 105, -52, 0);
                g.d(125, 103, 20, 39);
                g.a(this.scoreWord, 105, 64, 0);
                this.drawArrows(g, 128, 51, 152);
                break;
            default:
                break;
            }
            break;
        case 24:
            SpriteQueue.drawBackground(g, 0);
            this.drawSaveMenu();
            // The prompt depends on how far the copy has gone: no source yet, source but no
            // target, or both chosen. Once a target is chosen, the colour pair drops by 2 when
            // tickCount / 2 is even. For example, at tickCount 4 with no key held it uses palette
            // entries 0 and 1.
            SpriteQueue.addOutlinedText((byte)4, targetSlot >= 4?(sourceSlot != 4?"\u9009\u62e9\u8981\u590d\u5236\u5230\u4f55\u5904":"\u9009\u62e9\u8981\u590d\u5236\u7684\u5b58\u6863"):"\u786e\u8ba4\u8986\u76d6\u5f53\u524d\u5b58\u6863?", 88, 157, 17, colorPalette[2 - (targetSlot < 4 && tickCount / 2 % 2 == 0?2:0) + this.pressed * 2], colorPalette[3 - (targetSlot < 4 && tickCount / 2 % 2 == 0?2:0) + this.pressed * 2], 2);
            break;
        case 25:
            SpriteQueue.drawBackground(g, 0);
            this.drawSaveMenu();
            SpriteQueue.addOutlinedText((byte)4, targetSlot >= 4?"\u9009\u62e9\u8981\u5220\u9664\u7684\u5b58\u6863":"\u786e\u8ba4\u5220\u9664\u5f53\u524d\u5b58\u6863?", 88, 157, 17, colorPalette[2 - (targetSlot < 4 && tickCount / 2 % 2 == 0?2:0) + this.pressed * 2], colorPalette[3 - (targetSlot < 4 && tickCount / 2 % 2 == 0?2:0) + this.pressed * 2], 2);
            break;
        case 26:
            SpriteQueue.drawBackground(g, 0);
            g.a(this.menuBackground, 0, 0, 0);
            g.a(this.startImage, 120, 160 - this.startImage.getHeight() / 2, 17);
            g.translate(32, 56);
            this.drawArrows(g, selectedSaveSlot * 26 + 60, 41, 82);
            g.d(0, 0, 240, 320);
            // A slot's name is shown only if it is non-empty and the slot is marked saved.
            // Otherwise slotData for that slot is cleared to zero codes.
            if(!this.slotNames[selectedSaveSlot].equals("") && this.saved[selectedSaveSlot]) {
                g.e(255, 0, 0);
                g.a(this.slotNames[selectedSaveSlot], 100, 96, 17);
            } else {
                slotData[selectedSaveSlot][0] = 0;
                slotData[selectedSaveSlot][1] = 0;
                slotData[selectedSaveSlot][2] = 0;
                g.e(255, 0, 0);
                g.a("", 100, 96, 17);
            }

            this.drawNumber(g, scores[selectedSaveSlot], 62, 156);
            this.drawNumber(g, times[selectedSaveSlot], 110, 156);
            break;
        case 27:
            SpriteQueue.drawBackground(g, 0);
            g.a(this.menuBackground, 120, 160 - this.menuBackground.getHeight() / 2, 17);
            g.translate(32, 56);

            // Shows four rows of the seven-column glyph sheet, starting at sheet row scrollRow.
            // The code under the cursor is scrollCol + (scrollRow + menuIndex) * 7 + 1.
            for(int row = 0; row < 4; ++row) {
                for(int col = 0; col < 7; ++col) {
                    SpriteQueue.addClippedSprite(56, col * 19 + 24, row * 19 + 93, col * 13, (this.scrollRow + row) * 13, 13, 13, 20, (byte)0, 0);
                }
            }

            // Shows the up to three glyphs already chosen for the slot. Zero codes, the free
            // positions, are skipped.
            for(int k = 0; k < 3; ++k) {
                if(slotData[selectedSaveSlot][k] > 0) {
                    SpriteQueue.addClippedSprite(56, k * 30 + 30, 60, (slotData[selectedSaveSlot][k] - 1) % 7 * 13, (slotData[selectedSaveSlot][k] - 1) / 7 * 13, 13, 13, 20, (byte)0, 0);
                }
            }

            if(this.scrollRow > 0) {
                SpriteQueue.addClippedSprite(79, 83, 83, tickCount / 2 % 3 * 11, 0, 11, 7, 20, (byte)0, 0);
            }

            if(this.scrollRow < 4) {
                SpriteQueue.addClippedSprite(79, 83, 166, tickCount / 2 % 3 * 11, 7, 11, 7, 20, (byte)0, 0);
            }

            // The cursor cell is placed from scrollCol and menuIndex, the on-screen row, rather
            // than from the sheet row.
            SpriteQueue.addClippedSprite(83, this.scrollCol * 19 + 21, menuIndex * 19 + 90, this.pressed * 19, 0, 19, 19, 20, (byte)0, 0);
            SpriteQueue.addClippedSprite(77, 2, 182, softKeyPressed * 38, 0, 38, 25, 20, (byte)0, 0);
            SpriteQueue.addClippedSprite(77, 137, 182, softKeyPressed * 38, 25, 38, 25, 20, (byte)0, 0);
            break;
        default:
            break;
        }

        // The HUD draws dialogImage, which is loaded only while screen 1 is shown, so it is
        // present only once screen 1 has been passed through. shadowOn picks which half of the
        // image shows through the half-width g.d area.
        if(screenState == 7) {
            g.d(-32, -56, 240, 320);
            g.a(this.beijingImage, -32, -56, 0);
            this.drawNumber(g, scores[selectedSaveSlot], 134, -47);
            this.drawNumber(g, times[selectedSaveSlot], 134, -23);
            g.d(105, 223, this.dialogImage.getWidth() / 2, this.dialogImage.getHeight());
            if(shadowOn) {
                g.a(this.dialogImage, 105, 223, 0);
            } else {
                g.a(this.dialogImage, 105 - this.dialogImage.getWidth() / 2, 223, 0);
            }

            g.d(-32, -56, 300, 380);
        }

        g.translate(0, 0);
        // Overlay for showDialog text. It is drawn on top of any screen for as long as
        // dialogShowing stays true.
        if(dialogShowing) {
            SpriteQueue.addSpriteById(85, dialogX, dialogY, 20, (byte)0, 1);
            char[] chars = dialogText.toCharArray();

            // Typewriter effect: show the current page of 20 characters up to charIndex
            for(int i = charIndex / 20 * 20; i <= charIndex && i < chars.length; ++i) {
                // Characters are laid out in a 5-by-4 grid per 20-character page. For example, i =
                // 27 is on the page for 20 to 39, at column 27 % 5 = 2 and row 7 / 5 = 1.
                SpriteQueue.addText((byte)4, String.valueOf(chars[i]), dialogX + 15 + i % 5 * 20, dialogY + 2 + i % 20 / 5 * 20, 20, 16777215, 2);
            }

            // Advances one character every second call, which sets the typing speed.
            if(tickCount % 2 == 0) {
                ++charIndex;
            }

            // The dialog closes in the same call in which charIndex moves past the last character.
            // Resetting charIndex here lets the next dialog start from its first page.
            if(charIndex >= chars.length) {
                dialogShowing = false;
                charIndex = 0;
            }
        }

        // Flushing last means everything queued during this call, including the dialog overlay, is
        // drawn in one depth-sorted pass.
        SpriteQueue.tick();
        this.drawSprites(g);
    }

    /**
     * Key-press handler. Mostly it moves selections, sets pressed, or steps the intro chain. Most
     * confirm actions wait for the release in c, so a press only shows the highlighted look.
     */
    @Override
    public final void b(int keyCode) {
        for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < 3; ++col) {
                System.out.println((new StringBuffer()).append("load=").append(slotData[row][col]).toString());
            }
        }

        // The intro cases ignore which key was pressed. Any key, or the KEY_0 sent by drawIntro,
        // moves to the next screen in the chain.
        switch(screenState) {
        case -6:
            changeScreen((byte)-2);
            this.engine.playMusic(4);
            break;
        case -5:
            changeScreen((byte)-3);
            break;
        case -4:
            changeScreen((byte)-6);
            break;
        case -3:
            changeScreen((byte)-4);
            break;
        // Confirming does nothing on press here; c chooses the entry when the key is released.
        case 2:
        case 3:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                break;
            // Wraps across the five entries: 4 goes to 0 and 0 goes to 4.
            case KEY_RIGHT:
            case KEY_6:
                menuIndex = menuIndex <= 3?menuIndex + 1:0;
                break;
            case KEY_LEFT:
            case KEY_4:
                menuIndex = menuIndex > 0?menuIndex - 1:4;
                break;
            default:
                break;
            }
            break;
        case 4:
            switch(keyCode) {
            case KEY_BACK:
            case KEY_SOFT_RIGHT:
                // Resetting stateTimer here is repeated by changeScreen. Returning goes to the one
                // screen stored in lastScreen.
                stateTimer = 0;
                changeScreen(lastScreen);
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                // Only the selected column's pending value is committed. Turning sound off stops
                // the music unless the settings were opened from screen 7.
                switch(stateTimer) {
                case 0:
                    soundOn = this.optionChecks[0];
                    if(soundOn) {
                        this.engine.playMusic(4);
                    } else if(lastScreen != 7) {
                        this.engine.stopMusic();
                    }
                    break;
                case 1:
                    vibrateOn = this.optionChecks[1];
                    break;
                case 2:
                    shadowOn = this.optionChecks[2];
                    break;
                default:
                    break;
                }
                break;
            case KEY_RIGHT:
            case KEY_6:
                if(stateTimer < 2) {
                    ++stateTimer;
                } else {
                    stateTimer = 0;
                }
                break;
            case KEY_LEFT:
            case KEY_4:
                if(stateTimer > 0) {
                    --stateTimer;
                } else {
                    stateTimer = 2;
                }
                break;
            // Up and down set the pending value of the selected column, and also set optionOn,
            // which is shared with screens 20 and 21.
            case KEY_DOWN:
            case KEY_8:
                optionOn = false;
                this.optionChecks[stateTimer] = false;
                break;
            case KEY_UP:
            case KEY_2:
                optionOn = true;
                this.optionChecks[stateTimer] = true;
                break;
            default:
                break;
            }
            break;
        case 5:
            switch(keyCode) {
            case KEY_BACK:
            case KEY_SOFT_RIGHT:
                stateTimer = 0;
                changeScreen(lastScreen);
                break;
            case KEY_RIGHT:
            case KEY_6:
                // Unlike the wrap in a, the page keys stop at the first and last page.
                if(stateTimer < this.pageCount - 1) {
                    ++stateTimer;
                }
                break;
            case KEY_LEFT:
            case KEY_4:
                if(stateTimer > 0) {
                    --stateTimer;
                }
                break;
            default:
                break;
            }
            break;
        case 6:
            switch(keyCode) {
            case KEY_BACK:
            case KEY_SOFT_RIGHT:
                changeScreen(lastScreen);
                break;
            default:
                break;
            }
            break;
        // While inputLocked is set, screen 7 ignores every key. Soft-right is also passed to the
        // engine first, and then the selection is reset to 32 and the cursor moved to the first
        // cell position.
        case 7:
            if(!inputLocked) {
                this.engine.keyPressed(keyCode);
                switch(keyCode) {
                case KEY_SOFT_RIGHT:
                    GameEngine.selectedPiece = 32;
                    GameEngine.cursorX = (byte)GameEngine.cellPositions[0][0];
                    GameEngine.cursorY = (byte)GameEngine.cellPositions[0][1];
                    break;
                default:
                    break;
                }
            }
            break;
        case 8:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                switch(stateTimer) {
                case 0:
                    changeScreen((byte)1);
                    break;
                case 1:
                    changeScreen((byte)2);
                    break;
                case 2:
                    changeScreen((byte)19);
                    break;
                default:
                    break;
                }
                break;
            case KEY_DOWN:
            case KEY_8:
                // Wraps across three entries, 0 to 2, in both directions.
                stateTimer = stateTimer + 1 < 3?stateTimer + 1:0;
                break;
            case KEY_UP:
            case KEY_2:
                stateTimer = stateTimer - 1 >= 0?stateTimer - 1:2;
                break;
            default:
                break;
            }
            break;
        case 20:
            switch(keyCode) {
            case KEY_SOFT_RIGHT:
                changeScreen((byte)2);
                menuIndex = 0;
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                // Records the mode on press. For mode 1, optionOn is set to true so that the level
                // screen starts on the first column. The screen change itself happens on release
                // in c.
                this.pressed = 1;
                modeIndex = (byte)menuIndex;
                switch(menuIndex) {
                case 1:
                    optionOn = true;
                    break;
                default:
                    break;
                }
                break;
            case KEY_RIGHT:
            case KEY_6:
                // Wraps across three modes: 2 goes to 0 and 0 goes to 2.
                menuIndex = menuIndex <= 1?menuIndex + 1:0;
                break;
            case KEY_LEFT:
            case KEY_4:
                menuIndex = menuIndex > 0?menuIndex - 1:2;
                break;
            default:
                break;
            }
            break;
        case 21:
            switch(keyCode) {
            case KEY_SOFT_RIGHT:
                changeScreen((byte)2);
                menuIndex = 1;
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                this.pressed = 1;
                // The second column adds 5. For example, menuIndex 3 in the second column gives
                // level 8. The level starts only if it does not exceed maxLevel.
                levelIndex = menuIndex + (!optionOn?5:0);
                if(levelIndex <= maxLevel) {
                    changeScreen((byte)1);
                }
                break;
            case KEY_RIGHT:
            case KEY_6:
                optionOn = false;
                break;
            case KEY_LEFT:
            case KEY_4:
                optionOn = true;
                break;
            case KEY_DOWN:
            case KEY_8:
                menuIndex = menuIndex <= 3?menuIndex + 1:0;
                break;
            case KEY_UP:
            case KEY_2:
                menuIndex = menuIndex > 0?menuIndex - 1:4;
                break;
            default:
                break;
            }
            break;
        case 23:
            switch(keyCode) {
            case KEY_SOFT_RIGHT:
                changeScreen((byte)20);
                menuIndex = 0;
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                this.pressed = 1;
                break;
            case KEY_RIGHT:
            case KEY_6:
                menuIndex = menuIndex <= 1?menuIndex + 1:0;
                break;
            case KEY_LEFT:
            case KEY_4:
                menuIndex = menuIndex > 0?menuIndex - 1:2;
                break;
            default:
                break;
            }
            break;
        case 24:
        case 25:
            switch(keyCode) {
            case KEY_SOFT_RIGHT:
                changeScreen((byte)20);
                sourceSlot = 4;
                targetSlot = 4;
                copyMode = 1;
                menuIndex = 0;
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                this.pressed = 1;
                break;
            case KEY_DOWN:
            case KEY_8:
                // While no target is chosen, up and down move through slots 0 to 3 and skip the
                // source slot. For example, with source 1, moving down from 0 lands on 2.
                if(targetSlot == 4) {
                    // Skip the slot already picked as the copy source
                    menuIndex = menuIndex <= 2?menuIndex + 1:0;
                    if(menuIndex == sourceSlot) {
                        menuIndex = menuIndex <= 2?menuIndex + 1:0;
                    }
                } else {
                    // Once a target is chosen, up and down instead pick yes (copyMode 0) or no
                    // (copyMode 1) for the confirmation.
                    copyMode = 1;
                }
                break;
            case KEY_UP:
            case KEY_2:
                if(targetSlot == 4) {
                    menuIndex = menuIndex > 0?menuIndex - 1:3;
                    if(menuIndex == sourceSlot) {
                        menuIndex = menuIndex > 0?menuIndex - 1:3;
                    }
                } else {
                    copyMode = 0;
                }
                break;
            default:
                break;
            }
            break;
        case 26:
            switch(keyCode) {
            case KEY_SOFT_RIGHT:
                changeScreen((byte)20);
                selectedSaveSlot = 0;
                sourceSlot = 4;
                targetSlot = 4;
                copyMode = 1;
                menuIndex = 0;
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                this.pressed = 1;
                break;
            case KEY_RIGHT:
            case KEY_6:
                // Cycles the selected slot through 0 to 3 and also moves menuIndex using the same
                // skip-the-source rule as screens 24 and 25.
                ++selectedSaveSlot;
                if(selectedSaveSlot > 3) {
                    selectedSaveSlot = 0;
                }

                if(targetSlot == 4) {
                    menuIndex = menuIndex <= 2?menuIndex + 1:0;
                    if(menuIndex == sourceSlot) {
                        menuIndex = menuIndex <= 2?menuIndex + 1:0;
                    }
                } else {
                    copyMode = 1;
                }
                break;
            case KEY_LEFT:
            case KEY_4:
                --selectedSaveSlot;
                if(selectedSaveSlot < 0) {
                    selectedSaveSlot = 3;
                }

                if(targetSlot == 4) {
                    menuIndex = menuIndex > 0?menuIndex - 1:3;
                    if(menuIndex == sourceSlot) {
                        menuIndex = menuIndex > 0?menuIndex - 1:3;
                    }
                } else {
                    copyMode = 0;
                }
                break;
            default:
                break;
            }
            break;
        case 27:
            switch(keyCode) {
            // Clears the most recently filled glyph position, third first and first last. It does
            // nothing if all three are empty.
            case KEY_CLEAR:
                if(slotData[selectedSaveSlot][2] > 0) {
                    slotData[selectedSaveSlot][2] = 0;
                } else if(slotData[selectedSaveSlot][1] > 0) {
                    slotData[selectedSaveSlot][1] = 0;
                } else if(slotData[selectedSaveSlot][0] > 0) {
                    slotData[selectedSaveSlot][0] = 0;
                }
                break;
            // Cancelling clears the slot's glyphs and goes back, with menuIndex set to 1 for the
            // screen it returns to.
            case KEY_SOFT_RIGHT:
                slotData[selectedSaveSlot][0] = 0;
                slotData[selectedSaveSlot][1] = 0;
                slotData[selectedSaveSlot][2] = 0;
                changeScreen(lastScreen);
                selectedSaveSlot = 0;
                menuIndex = 1;
                break;
            // Every mode moves on from here: modes 0 and 2 go to the level start screen 1, mode 1
            // goes to level selection 21.
            case KEY_SOFT_LEFT:
                softKeyPressed = 1;
                switch(modeIndex) {
                case 0:
                    changeScreen((byte)1);
                    break;
                case 1:
                    changeScreen((byte)21);
                    break;
                case 2:
                    changeScreen((byte)1);
                    break;
                default:
                    break;
                }
                break;
            case KEY_FIRE:
            case KEY_5:
                // Fill the first free of the three name characters with the selected glyph
                if(slotData[selectedSaveSlot][0] == 0) {
                    // For example, scrollCol 2, scrollRow 1 and menuIndex 3 store 2 + 4 * 7 + 1 =
                    // 31. The first glyph replaces the slot name, while the second and third are
                    // appended to it.
                    slotData[selectedSaveSlot][0] = (byte)(this.scrollCol + (this.scrollRow + menuIndex) * 7 + 1);
                    this.slotNames[selectedSaveSlot] = this.charTable[this.charRow][this.charCol];
                } else if(slotData[selectedSaveSlot][1] == 0) {
                    slotData[selectedSaveSlot][1] = (byte)(this.scrollCol + (this.scrollRow + menuIndex) * 7 + 1);
                    this.slotNames[selectedSaveSlot] = (new StringBuffer()).append(this.slotNames[selectedSaveSlot]).append(this.charTable[this.charRow][this.charCol]).toString();
                } else if(slotData[selectedSaveSlot][2] == 0) {
                    slotData[selectedSaveSlot][2] = (byte)(this.scrollCol + (this.scrollRow + menuIndex) * 7 + 1);
                    this.slotNames[selectedSaveSlot] = (new StringBuffer()).append(this.slotNames[selectedSaveSlot]).append(this.charTable[this.charRow][this.charCol]).toString();
                }

                this.pressed = 1;
                break;
            case KEY_RIGHT:
            case KEY_6:
                // charCol and scrollCol wrap together across the seven columns, so the charTable
                // column follows the glyph column on screen.
                this.charCol = this.charCol >= 6?0:this.charCol + 1;
                this.scrollCol = this.scrollCol < 6?(byte)(this.scrollCol + 1):(byte)0;
                break;
            case KEY_LEFT:
            case KEY_4:
                this.charCol = this.charCol <= 0?6:this.charCol - 1;
                this.scrollCol = this.scrollCol <= 0?(byte)6:(byte)(this.scrollCol - 1);
                break;
            case KEY_DOWN:
            case KEY_8:
                // The cursor moves down the four visible rows first. At the bottom row the sheet
                // scrolls instead, up to scrollRow 6, which shows sheet rows 6 to 9.
                if(menuIndex < 3) {
                    ++menuIndex;
                } else {
                    this.scrollRow = this.scrollRow >= 6?(byte)6:(byte)(this.scrollRow + 1);
                }

                // charRow moves in step with the cursor and is clamped to 0 to 9, the ten rows of
                // charTable.
                this.charRow = this.charRow >= 9?9:this.charRow + 1;
                break;
            case KEY_UP:
            case KEY_2:
                if(menuIndex > 0) {
                    --menuIndex;
                } else {
                    this.scrollRow = this.scrollRow <= 0?(byte)0:(byte)(this.scrollRow - 1);
                }

                this.charRow = this.charRow > 0?this.charRow - 1:0;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

    }

    /**
     * Key-release handler. Clearing pressed and softKeyPressed first means the held-down look
     * lasts only while the key is down. Most menu choices are acted on here.
     */
    @Override
    public final void c(int keyCode) {
        this.pressed = 0;
        softKeyPressed = 0;
        switch(screenState) {
        // The title gives way to the main menu on release only once stateTimer has passed 57.
        case -2:
            if(stateTimer > 57) {
                stateTimer = 0;
                menuIndex = 0;
                changeScreen((byte)2);
            }
            break;
        case 2:
            // On screen 2 only soft-left and fire choose an entry. Entry 0 goes through screen 0,
            // which clears images and opens the mode menu.
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
                switch(menuIndex) {
                case 0:
                    changeScreen((byte)0);
                    break;
                case 1:
                    changeScreen((byte)5);
                    break;
                case 2:
                    changeScreen((byte)6);
                    break;
                case 3:
                    changeScreen((byte)4);
                    break;
                case 4:
                    GameMIDlet.quit();
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        // In-game menu. Entry 2 saves into defaultSlot using the layout of the current mode, and
        // entry 4 saves the slot info and returns to the main menu.
        case 3:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                switch(menuIndex) {
                case 0:
                    changeScreen((byte)7);
                    break;
                case 1:
                    changeScreen((byte)5);
                    break;
                case 2:
                    byte slot;
                    switch(modeIndex) {
                    case 0:
                        slot = defaultSlot;
                        this.readSaveData();
                        this.calendar = Calendar.getInstance();
                        // Mode 0 record layout, relative to slot * 45 + 49: glyph codes at 0 to 2,
                        // four setting flags at 3 to 6, packed cells from 7, and the date at 39 to
                        // 44.
                        this.saveData[slot * 45 + 49] = slotData[selectedSaveSlot][0];
                        this.saveData[slot * 45 + 50] = slotData[selectedSaveSlot][1];
                        this.saveData[slot * 45 + 51] = slotData[selectedSaveSlot][2];
                        this.saveData[slot * 45 + 52] = (byte)(vibrateOn?1:0);
                        this.saveData[slot * 45 + 53] = (byte)(soundOn?1:0);
                        this.saveData[slot * 45 + 54] = (byte)(hintsOn?1:0);
                        this.saveData[slot * 45 + 55] = (byte)(shadowOn?1:0);

                        // Each cell position is packed as two nibbles
                        for(int i = 0; i < GameEngine.cellPositions.length; ++i) {
                            // Each coordinate must fit in four bits for the pair to be
                            // recoverable. For example, (3, 5) is stored as 3 * 16 + 5 = 53. The
                            // cells start at +56 and the date at +88, so up to 32 cells fit before
                            // the date.
                            this.saveData[slot * 45 + 56 + i] = (byte)((GameEngine.cellPositions[i][0] << 4) + GameEngine.cellPositions[i][1]);
                        }

                        this.saveData[slot * 45 + 88] = (byte)(this.calendar.get(1) % 100);
                        this.saveData[slot * 45 + 89] = (byte)this.calendar.get(2);
                        this.saveData[slot * 45 + 90] = (byte)this.calendar.get(5);
                        this.saveData[slot * 45 + 91] = (byte)this.calendar.get(11);
                        this.saveData[slot * 45 + 92] = (byte)this.calendar.get(12);
                        this.saveData[slot * 45 + 93] = (byte)this.calendar.get(13);
                        this.writeSaveData();
                        break;
                    case 1:
                        slot = defaultSlot;
                        this.readSaveData();
                        this.calendar = Calendar.getInstance();
                        // Mode 1 record layout, relative to slot * 43 + 229: glyph codes at 0 to
                        // 2, sound and hints at 3 and 4, packed cells from 5, and the date at 37
                        // to 42.
                        this.saveData[slot * 43 + 229] = slotData[selectedSaveSlot][0];
                        this.saveData[slot * 43 + 230] = slotData[selectedSaveSlot][1];
                        this.saveData[slot * 43 + 231] = slotData[selectedSaveSlot][2];
                        this.saveData[slot * 43 + 232] = (byte)(soundOn?1:0);
                        this.saveData[slot * 43 + 233] = (byte)(hintsOn?1:0);

                        for(int i = 0; i < GameEngine.cellPositions.length; ++i) {
                            this.saveData[slot * 43 + 234 + i] = (byte)((GameEngine.cellPositions[i][0] << 4) + GameEngine.cellPositions[i][1]);
                        }

                        this.saveData[slot * 43 + 266] = (byte)(this.calendar.get(1) % 100);
                        this.saveData[slot * 43 + 267] = (byte)this.calendar.get(2);
                        this.saveData[slot * 43 + 268] = (byte)this.calendar.get(5);
                        this.saveData[slot * 43 + 269] = (byte)this.calendar.get(11);
                        this.saveData[slot * 43 + 270] = (byte)this.calendar.get(12);
                        this.saveData[slot * 43 + 271] = (byte)this.calendar.get(13);
                        this.writeSaveData();
                        break;
                    case 2:
                        this.saveSlot(defaultSlot);
                        break;
                    default:
                        break;
                    }

                    // The slot info in "shushan" is written as well, so a game save also marks the
                    // slot as saved.
                    SpriteQueue.addEntry(62, 91, 17, -1, 5, 0, 0, 100);
                    this.saveRole();
                    break;
                case 3:
                    changeScreen((byte)4);
                    break;
                case 4:
                    // menuIndex is reset so the main menu opens on its first entry.
                    menuIndex = 0;
                    changeScreen((byte)2);
                    SpriteQueue.clearEntries();
                    this.saveRole();
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        case 7:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
                changeScreen((byte)3);
                break;
            default:
                break;
            }
            break;
        case 8:
            GameMIDlet.quit();
            break;
        // Confirms the highlighted mode and opens the start, copy and delete menu, screen 23.
        case 20:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                modeIndex = (byte)menuIndex;
                changeScreen((byte)23);
                menuIndex = 0;
                break;
            default:
                break;
            }
            break;
        case 23:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                // Reloads saveData before any of the slot screens, so they show what is stored
                // rather than earlier in-memory changes.
                this.readSaveData();
                switch(menuIndex) {
                case 0:
                    changeScreen((byte)26);
                    break;
                case 1:
                    changeScreen((byte)24);
                    break;
                case 2:
                    changeScreen((byte)25);
                    break;
                default:
                    break;
                }

                menuIndex = 0;
                break;
            default:
                break;
            }
            break;
        case 24:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                // Confirmation goes in three stages: the first picks the source slot, the second
                // the target slot, and the third carries out or cancels the copy depending on
                // copyMode.
                if(sourceSlot == 4) {
                    sourceSlot = (byte)menuIndex;
                    menuIndex = 0;
                    break;
                }

                if(targetSlot == 4) {
                    targetSlot = (byte)menuIndex;
                    break;
                }

                // Copies a whole slot region of the current mode. For example, in mode 0 copying
                // slot 0 to slot 2 moves bytes 49 to 93 onto 139 to 183. The store is written
                // right away.
                if(copyMode == 0) {
                    switch(modeIndex) {
                    case 0:
                        for(int i = 0; i < 45; ++i) {
                            this.saveData[targetSlot * 45 + 49 + i] = this.saveData[sourceSlot * 45 + 49 + i];
                        }
                        break;
                    case 1:
                        for(int i = 0; i < 43; ++i) {
                            this.saveData[targetSlot * 43 + 229 + i] = this.saveData[sourceSlot * 43 + 229 + i];
                        }
                        break;
                    case 2:
                        for(int i = 0; i < 12; ++i) {
                            this.saveData[targetSlot * 12 + 1 + i] = this.saveData[sourceSlot * 12 + 1 + i];
                        }
                        break;
                    default:
                        break;
                    }

                    this.writeSaveData();
                    copyMode = 1;
                }

                sourceSlot = 4;
                targetSlot = 4;
                menuIndex = 0;
                break;
            default:
                break;
            }
            break;
        case 25:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                // Delete takes two stages: the first picks the slot, the second deletes it if
                // copyMode is 0. Either way the choice is then cleared.
                if(targetSlot == 4) {
                    targetSlot = (byte)menuIndex;
                    break;
                }

                // Only the first byte of the slot is zeroed. That is enough for drawSaveMenu to
                // treat the slot as empty; the other bytes stay in place.
                if(copyMode == 0) {
                    switch(modeIndex) {
                    case 0:
                        this.saveData[targetSlot * 45 + 49] = 0;
                        break;
                    case 1:
                        this.saveData[targetSlot * 43 + 229] = 0;
                        break;
                    case 2:
                        this.saveData[targetSlot * 12 + 1] = 0;
                        break;
                    default:
                        break;
                    }

                    this.writeSaveData();
                    copyMode = 1;
                    targetSlot = 4;
                }

                targetSlot = 4;
                menuIndex = 0;
                break;
            default:
                break;
            }
            break;
        case 26:
            switch(keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                // Later saves go to this slot. Slots already marked saved skip name entry and go
                // straight to screen 1.
                defaultSlot = (byte)selectedSaveSlot;
                // Reads the unlocked level limit from byte 0 of saveData, which was reloaded when
                // screen 23 was left.
                maxLevel = this.saveData[0];
                switch(modeIndex) {
                case 0:
                    if(this.saved[selectedSaveSlot]) {
                        changeScreen((byte)1);
                        break;
                    }

                    changeScreen((byte)27);
                    break;
                case 1:
                    if(this.saved[selectedSaveSlot]) {
                        changeScreen((byte)1);
                        break;
                    }

                    changeScreen((byte)27);
                    break;
                case 2:
                    if(this.saved[selectedSaveSlot]) {
                        changeScreen((byte)1);
                        break;
                    }

                    changeScreen((byte)27);
                    break;
                default:
                    break;
                }

                copyMode = 1;
                targetSlot = 4;
                menuIndex = 0;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    static {
        // Start-up values: the title screen -2 with stateTimer 10, no slot chosen (4), copyMode 1,
        // and sound and vibration on.
        lastScore = 0;
        slotData = new byte[][]{{0, 0, 0},
                                {0, 0, 0},
                                {0, 0, 0},
                                {0, 0, 0}};
        inputLocked = false;
        tickCount = 0;
        scores = new int[4];
        times = new int[4];
        selectedSaveSlot = 0;
        lastSlotR = 0;
        lastSlotS = 0;
        paused = false;
        stopped = false;
        textOffsetX = 0;
        textOffsetY = 0;
        storyIndex = 0;
        maxLevel = 0;
        charIndex = 0;
        dialogShowing = false;
        screenState = -2;
        lastScreen = -2;
        stateTimer = 10;
        menuIndex = 0;
        modeIndex = 0;
        levelIndex = 0;
        softKeyPressed = 0;
        copyMode = 1;
        sourceSlot = 4;
        targetSlot = 4;
        defaultSlot = 4;
        optionOn = true;
        hintsOn = false;
        soundOn = true;
        vibrateOn = true;
        shadowOn = false;
    }
}
