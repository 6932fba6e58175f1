/*
 * Plays levels, chapters and a free game through CanvasDriver and checks what lands in record 1 of
 * the "save" store, read straight from the file-backed store. In the tests that call
 * CanvasDriver.restart, the new canvas has to find what the old one stored. Screens relied on: 21
 * level select, 17 chapter text, 7 the board in play, 8 after a win, 3 the in-game menu, 24 copy
 * and 25 delete.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SavesTest {
    private static byte[] saveStore() throws Exception {
        // Opening with false makes a missing store an error, and each call rereads the file, so
        // the bytes are those last saved.
        return com.a.a.c.b.a("save", false).t(1);
    }

    @Test
    public void modeOneUnlocksTheNextLevelWithAWinAndALockedLevelDoesNotStart() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        CanvasDriver.toProfile(canvas, 1);
        CanvasDriver.press(canvas, CanvasDriver.FIRE, CanvasDriver.FIRE, CanvasDriver.SOFT_LEFT);
        assertEquals(21, RoleGameCanvas.screenState);
        // Level 1 is still locked, so fire leaves level select up.
        CanvasDriver.press(canvas, CanvasDriver.DOWN, CanvasDriver.FIRE);
        assertEquals(21, RoleGameCanvas.screenState);
        CanvasDriver.press(canvas, CanvasDriver.UP, CanvasDriver.FIRE);
        CanvasDriver.framesUntil(canvas, 7);
        // Level 0: the chariot from (8, 5) to (8, 0) mates.
        CanvasDriver.fireAt(canvas, 5, -4);
        CanvasDriver.fireAt(canvas, 0, -5);
        CanvasDriver.framesUntil(canvas, 8);
        assertEquals(1, saveStore()[0]);
        assertEquals(1, RoleGameCanvas.levelIndex);

        // After a restart, level select lets level 1 start.
        canvas = CanvasDriver.menu(CanvasDriver.restart());
        CanvasDriver.toProfile(canvas, 1);
        CanvasDriver.press(canvas, CanvasDriver.FIRE, CanvasDriver.FIRE, CanvasDriver.SOFT_LEFT, CanvasDriver.DOWN, CanvasDriver.FIRE);
        CanvasDriver.framesUntil(canvas, 7);
        // The general on (4,9) and piece 23 off the board show that level 1's position was loaded.
        assertArrayEquals(new int[] {4, 9}, GameEngine.cellPositions[0]);
        assertEquals(GameEngine.OFF_BOARD, GameEngine.cellPositions[23][0]);
    }

    @Test
    public void modeTwoShowsTheChapterTextAndAWinMovesToTheNextChapter() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        CanvasDriver.toProfile(canvas, 2);
        CanvasDriver.press(canvas, CanvasDriver.FIRE, CanvasDriver.FIRE, CanvasDriver.SOFT_LEFT);
        // At most 100 frames, so a dialog that never shows fails the assert instead of hanging the
        // test.
        for (int k = 0; k < 100 && !RoleGameCanvas.dialogShowing; ++k) {
            CanvasDriver.frames(canvas, 1);
        }
        assertEquals(17, RoleGameCanvas.screenState);
        assertTrue(RoleGameCanvas.dialogText.length() > 0);
        CanvasDriver.framesUntil(canvas, 7);
        // Chapter 0: the chariot from (0, 5) to (0, 0) mates.
        CanvasDriver.fireAt(canvas, -5, -4);
        CanvasDriver.fireAt(canvas, 0, -5);
        CanvasDriver.framesUntil(canvas, 8);
        assertEquals(1, RoleGameCanvas.storyIndex);
        // The next game is chapter 1, whose save records it; its empty text closes at once.
        CanvasDriver.press(canvas, CanvasDriver.FIRE);
        CanvasDriver.framesUntil(canvas, 17);
        assertEquals(1, saveStore()[1 + 3]);
        // No key is pressed: 40 frames alone must close the empty text.
        CanvasDriver.frames(canvas, 40);
        assertEquals(7, RoleGameCanvas.screenState);
    }

    // A free game with one move each, saved from the in-game menu; then back to the main menu.
    private static int[][] saveAGame(RoleGameCanvas canvas) {
        CanvasDriver.play(canvas, 0);
        CanvasDriver.fireAt(canvas, -3, -2);
        CanvasDriver.fireAt(canvas, 3, 0);
        int[][] board = new int[32][];
        for (int piece = 0; piece < 32; ++piece) {
            // Rows are cloned, since cellPositions is read again after the reload and the same
            // arrays would only be compared with themselves.
            board[piece] = GameEngine.cellPositions[piece].clone();
        }
        CanvasDriver.press(canvas, CanvasDriver.SOFT_LEFT);
        assertEquals(3, RoleGameCanvas.screenState);
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        assertEquals(2, RoleGameCanvas.screenState);
        return board;
    }

    @Test
    public void aSavedGameResumesFromTheProfileAfterARestart() throws Exception {
        int[][] board = saveAGame(CanvasDriver.menu(CanvasDriver.start()));
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.restart());
        CanvasDriver.toProfile(canvas, 0);
        CanvasDriver.press(canvas, CanvasDriver.FIRE);
        CanvasDriver.framesUntil(canvas, 7);
        assertTrue(Arrays.deepEquals(board, GameEngine.cellPositions));
        assertTrue(RoleGameCanvas.slotData[0][0] > 0);
    }

    @Test
    public void copyAndDeleteChangeTheSaveStore() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        saveAGame(canvas);
        // Copy: the save in slot 0, to slot 1, confirmed with up.
        CanvasDriver.press(canvas, CanvasDriver.FIRE, CanvasDriver.FIRE, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        assertEquals(24, RoleGameCanvas.screenState);
        CanvasDriver.press(canvas, CanvasDriver.FIRE, CanvasDriver.DOWN, CanvasDriver.FIRE, CanvasDriver.UP, CanvasDriver.FIRE);
        byte[] save = saveStore();
        // Each slot is 45 bytes from byte 49: slot 0 is 49 to 93, slot 1 is 94 to 138, and a first
        // byte above 0 marks a slot in use.
        assertTrue(save[49] > 0);
        assertArrayEquals(Arrays.copyOfRange(save, 49, 94), Arrays.copyOfRange(save, 94, 139));
        // Delete: slot 0, confirmed with up.
        CanvasDriver.press(canvas, CanvasDriver.SOFT_RIGHT, CanvasDriver.FIRE, CanvasDriver.RIGHT, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        assertEquals(25, RoleGameCanvas.screenState);
        // Fire picks slot 0, then up and fire confirm, as in the copy.
        CanvasDriver.press(canvas, CanvasDriver.FIRE, CanvasDriver.UP, CanvasDriver.FIRE);
        save = saveStore();
        assertEquals(0, save[49]);
        assertTrue(save[94] > 0);
    }
}
