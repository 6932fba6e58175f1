/*
 * Test helpers that play the program as a handset would: one paint on an offscreen image is one
 * frame, and b and c are a key's press and release. The static state of RoleGameCanvas, GameEngine
 * and SpriteQueue is read and set directly. A test calls start or restart first, then menu, then
 * play or toProfile. pieces or place can then set a board, which the next fire press rebuilds from
 * cellPositions.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;

/**
 * Drives the canvas as the handset does: frames painted one at a time, keys pressed and released.
 */
final class CanvasDriver {
    static final int FIRE = RoleGameCanvas.KEY_FIRE;
    static final int UP = RoleGameCanvas.KEY_UP;
    static final int DOWN = RoleGameCanvas.KEY_DOWN;
    static final int LEFT = RoleGameCanvas.KEY_LEFT;
    static final int RIGHT = RoleGameCanvas.KEY_RIGHT;
    static final int SOFT_LEFT = RoleGameCanvas.KEY_SOFT_LEFT;
    static final int SOFT_RIGHT = RoleGameCanvas.KEY_SOFT_RIGHT;
    static final int BACK = RoleGameCanvas.KEY_BACK;

    /**
     * A single image that every frame of every test is painted on.
     */
    private static final BufferedImage screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);

    // A new handset: empty record stores, the program started.
    static RoleGameCanvas start() throws Exception {
        // A new temporary directory each call, so no test sees another's records.
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        return restart();
    }

    // The program started again on the same stores: the canvas's static state as a new start has it.
    static RoleGameCanvas restart() {
        // These statics outlive a canvas, so each must be set back here, or the previous test's
        // values would carry over.
        RoleGameCanvas.slotData = new byte[4][3];
        RoleGameCanvas.scores = new int[4];
        RoleGameCanvas.times = new int[4];
        RoleGameCanvas.inputLocked = false;
        RoleGameCanvas.selectedSaveSlot = 0;
        RoleGameCanvas.storyIndex = 0;
        RoleGameCanvas.maxLevel = 0;
        RoleGameCanvas.charIndex = 0;
        RoleGameCanvas.dialogShowing = false;
        RoleGameCanvas.screenState = -2;
        RoleGameCanvas.lastScreen = -2;
        RoleGameCanvas.stateTimer = 10;
        RoleGameCanvas.menuIndex = 0;
        RoleGameCanvas.modeIndex = 0;
        RoleGameCanvas.levelIndex = 0;
        RoleGameCanvas.copyMode = 1;
        RoleGameCanvas.sourceSlot = 4;
        RoleGameCanvas.targetSlot = 4;
        RoleGameCanvas.defaultSlot = 4;
        RoleGameCanvas.optionOn = true;
        RoleGameCanvas.soundOn = true;
        RoleGameCanvas.vibrateOn = true;
        RoleGameCanvas.shadowOn = false;
        SpriteQueue.clearEntries();
        return new RoleGameCanvas();
    }

    static void frames(RoleGameCanvas canvas, int count) {
        for (int k = 0; k < count; ++k) {
            // Takes a new Graphics each frame; one paint call advances the game one frame.
            canvas.paint(screen.getGraphics());
        }
    }

    // Each key pressed, held for a frame and released, with a frame after it.
    static void press(RoleGameCanvas canvas, int... keys) {
        for (int key : keys) {
            canvas.b(key);
            frames(canvas, 1);
            canvas.c(key);
            frames(canvas, 1);
        }
    }

    // From the splash to the main menu.
    static RoleGameCanvas menu(RoleGameCanvas canvas) {
        // The 50 frames carry the splash through before fire is pressed.
        frames(canvas, 50);
        press(canvas, FIRE);
        return canvas;
    }

    static void framesUntil(RoleGameCanvas canvas, int screen) {
        // Gives up after 1000 frames and then fails on the assertion instead of looping forever.
        for (int k = 0; k < 1000 && RoleGameCanvas.screenState != screen; ++k) {
            frames(canvas, 1);
        }
        assertEquals(screen, RoleGameCanvas.screenState);
    }

    // From the main menu, the mode chosen on 20, through records to the profile screen.
    static void toProfile(RoleGameCanvas canvas, int mode) {
        // Fire opens mode screen 20 and each right moves to the next mode. Two more fires choose
        // the mode and pass the records screen, reaching profile screen 26.
        press(canvas, FIRE);
        for (int k = 0; k < mode; ++k) {
            press(canvas, RIGHT);
        }
        press(canvas, FIRE, FIRE);
        assertEquals(26, RoleGameCanvas.screenState);
    }

    // From the main menu to the board. A new profile enters one glyph as its name; in mode 1 the
    // level select follows, where level 0 is taken.
    static void play(RoleGameCanvas canvas, int mode) {
        toProfile(canvas, mode);
        press(canvas, FIRE);
        // Screen 27 asks for a new profile's name: fire enters a glyph and soft-left accepts it.
        if (RoleGameCanvas.screenState == 27) {
            press(canvas, FIRE, SOFT_LEFT);
        }
        // Screen 21 is mode 1's level select; fire takes the level under the cursor, level 0.
        if (RoleGameCanvas.screenState == 21) {
            press(canvas, FIRE);
        }
        framesUntil(canvas, 7);
    }

    // Moves the board's cursor by columns and rows, then presses fire.
    static void fireAt(RoleGameCanvas canvas, int columns, int rows) {
        // Columns are stepped first, then rows, one press each; a press takes two frames, so six
        // rows up costs twelve frames.
        for (int k = 0; k < Math.abs(columns); ++k) {
            press(canvas, columns > 0 ? RIGHT : LEFT);
        }
        for (int k = 0; k < Math.abs(rows); ++k) {
            press(canvas, rows > 0 ? DOWN : UP);
        }
        press(canvas, FIRE);
    }

    // Every piece off the board but the ones given as piece, column, row.
    static void pieces(int... pieces) {
        for (int piece = 0; piece < 32; ++piece) {
            // Each piece gets a new array, so arrays a test held before no longer belong to the
            // board.
            GameEngine.cellPositions[piece] = new int[] {GameEngine.OFF_BOARD, 0};
        }
        for (int k = 0; k < pieces.length; k += 3) {
            GameEngine.cellPositions[pieces[k]] = new int[] {pieces[k + 1], pieces[k + 2]};
        }
    }

    // Sets the board from the save's packed form.
    static void place(byte[] position) {
        for (int piece = 0; piece < 32; ++piece) {
            // The same unpacking as GameEngine.place; the next fire on the board rebuilds board
            // from it.
            GameEngine.cellPositions[piece][0] = (position[piece] & 255) >> 4;
            GameEngine.cellPositions[piece][1] = position[piece] & 15;
        }
    }
}
