/*
 * End-to-end tests through CanvasDriver: each starts a fresh handset, reaches the free game's
 * board and checks the play by reading GameEngine's static positions and RoleGameCanvas's
 * counters. They cover a capture and the computer's reply, the selection rules, and a won and a
 * lost game that both end on screen 8.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class GameTest {
    // The computer's pieces but the horse at (1, 0).
    private static String computerPieces() {
        // A string of the other fifteen computer pieces; any difference before and after shows the
        // computer moved one of them.
        return Arrays.deepToString(Arrays.copyOfRange(GameEngine.cellPositions, 16, 21)) + Arrays.deepToString(Arrays.copyOfRange(GameEngine.cellPositions, 22, 32));
    }

    @Test
    public void aNewProfileReachesTheBoardCapturesWithTheKeysAndTheComputerAnswers() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        CanvasDriver.play(canvas, 0);
        assertEquals(7, RoleGameCanvas.screenState);
        // The cursor starts on the general (4, 9); the cannon at (1, 7) takes the horse at (1, 0)
        // over the computer's cannon.
        CanvasDriver.fireAt(canvas, -3, -2);
        // Piece 9 is a cannon.
        assertEquals(9, GameEngine.selectedPiece);
        String before = computerPieces();
        // The cannon goes from (1, 7) seven rows up to (1, 0); its screen is the computer's cannon
        // at (1, 2).
        CanvasDriver.fireAt(canvas, 0, -7);
        assertEquals(GameEngine.OFF_BOARD, GameEngine.cellPositions[21][0]);
        assertFalse(Arrays.equals(new int[] {1, 7}, GameEngine.cellPositions[9]));
        assertFalse(before.equals(computerPieces()));
        // The fire press's frames include the computer's answer, after which input is free again.
        assertFalse(RoleGameCanvas.inputLocked);
    }

    @Test
    public void anIllegalTargetKeepsTheSelectionAndAnOwnPieceTakesItOver() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        CanvasDriver.play(canvas, 0);
        CanvasDriver.fireAt(canvas, -4, 0);
        // The cursor at (0, 9) is on chariot 7.
        assertEquals(7, GameEngine.selectedPiece);
        CanvasDriver.fireAt(canvas, 1, -1);
        // (1, 8) is a diagonal step, not a chariot move, so the selection and the chariot both
        // stay.
        assertEquals(7, GameEngine.selectedPiece);
        assertArrayEquals(new int[] {0, 9}, GameEngine.cellPositions[7]);
        CanvasDriver.fireAt(canvas, 0, 1);
        // (1, 9) holds horse 5, an own piece, which takes the selection.
        assertEquals(5, GameEngine.selectedPiece);
        // Soft-right clears the selection and puts the cursor on the general.
        CanvasDriver.press(canvas, CanvasDriver.SOFT_RIGHT);
        assertEquals(32, GameEngine.selectedPiece);
        assertEquals(4, GameEngine.cursorX);
        assertEquals(9, GameEngine.cursorY);
    }

    @Test
    public void aMatedSideEndsTheGameOnTheEndScreenWithTheCountsUpdated() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        CanvasDriver.play(canvas, 0);
        // The player's chariot from (8, 5) to (8, 0) mates: won and played both count.
        CanvasDriver.place(GameEngine.LEVELS[0]);
        // The position is set after play, so it replaces the free game's, and the fire presses
        // rebuild board from it. The cursor is still at (4, 9), so (4, -4) reaches the chariot at
        // (8, 5).
        CanvasDriver.fireAt(canvas, 4, -4);
        CanvasDriver.fireAt(canvas, 0, -5);
        // The fire press's own frames already ran the first part of the pause.
        CanvasDriver.frames(canvas, GameEngine.END_PAUSE - 3);
        assertEquals(7, RoleGameCanvas.screenState);
        CanvasDriver.frames(canvas, 1);
        assertEquals(8, RoleGameCanvas.screenState);
        assertEquals(1, RoleGameCanvas.scores[0]);
        assertEquals(1, RoleGameCanvas.times[0]);

        // Fire plays the next game; there the computer's chariot mates the player after any move.
        CanvasDriver.press(canvas, CanvasDriver.FIRE);
        CanvasDriver.framesUntil(canvas, 7);
        // The player's general is at (4, 9) and soldier 11 at (0, 3); the computer's general is at
        // (3, 0), with chariots 23 at (0, 8) and 24 at (8, 4).
        CanvasDriver.pieces(0, 4, 9, 11, 0, 3, 16, 3, 0, 23, 0, 8, 24, 8, 4);
        // The soldier steps from (0, 3) to (0, 2); chariot 24 then takes row 9 while chariot 23
        // holds row 8.
        CanvasDriver.fireAt(canvas, -4, -6);
        CanvasDriver.fireAt(canvas, 0, -1);
        CanvasDriver.frames(canvas, GameEngine.END_PAUSE - 1);
        assertEquals(8, RoleGameCanvas.screenState);
        assertArrayEquals(new int[] {8, 9}, GameEngine.cellPositions[24]);
        assertEquals(1, RoleGameCanvas.scores[0]);
        // The loss adds a played game but no win.
        assertEquals(2, RoleGameCanvas.times[0]);
    }
}
