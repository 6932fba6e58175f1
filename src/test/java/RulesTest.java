/*
 * Checks GameEngine.legalMoves on hand-made positions and on every start position the engine
 * holds. board() places the given pieces through CanvasDriver.pieces and rebuilds the engine's
 * board, targets() narrows the moves of a side to one piece as "column,row" strings, and each test
 * compares such sets. legalMoves takes the side as piece / 16, so pieces 0 to 15 are the player's
 * and 16 to 31 the computer's, with generals 0 and 16.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class RulesTest {
    // Every piece off the board but the ones given as piece, column, row.
    private static GameEngine board(int... pieces) {
        GameEngine engine = new GameEngine();
        CanvasDriver.pieces(pieces);
        engine.rebuildBoard();
        return engine;
    }

    // The cells the piece may move to, as "column,row".
    private static Set<String> targets(GameEngine engine, int piece) {
        int[] moves = new int[128];
        Set<String> cells = new TreeSet<String>();
        // Each move packs the piece above bit 8 and the target cell, column + row * 9, in the low
        // byte; a low byte of 67 gives 67 % 9 = 4 and 67 / 9 = 7, so "4,7".
        for (int k = engine.legalMoves(piece / 16, moves) - 1; k >= 0; --k) {
            if (moves[k] >> 8 == piece) {
                cells.add((moves[k] & 255) % 9 + "," + (moves[k] & 255) / 9);
            }
        }
        return cells;
    }

    private static Set<String> cells(String... cells) {
        return new TreeSet<String>(java.util.Arrays.asList(cells));
    }

    @Test
    public void eachKindMovesAsItMayAndIsBlocked() {
        // The general and the advisor stay in the palace.
        GameEngine engine = board(0, 3, 7, 1, 3, 9, 16, 5, 0);
        assertEquals(cells("4,7", "3,8"), targets(engine, 0));
        assertEquals(cells("4,8"), targets(engine, 1));
        // The elephant stays on its side and is blocked at the eye.
        engine = board(0, 4, 9, 3, 2, 5, 11, 3, 6, 16, 3, 0);
        assertEquals(cells("0,7"), targets(engine, 3));
        // The horse is blocked at the leg, here by an enemy soldier.
        engine = board(0, 3, 9, 5, 4, 5, 27, 4, 4, 16, 5, 0);
        assertEquals(cells("3,7", "5,7", "2,4", "2,6", "6,4", "6,6"), targets(engine, 5));
        // The chariot slides up to its own piece and takes the first enemy.
        engine = board(0, 3, 9, 7, 0, 5, 11, 0, 8, 27, 5, 5, 16, 5, 0);
        assertEquals(cells("0,0", "0,1", "0,2", "0,3", "0,4", "0,6", "0,7", "1,5", "2,5", "3,5", "4,5", "5,5"), targets(engine, 7));
        // Soldiers go forward, and sideways only past the river.
        engine = board(0, 3, 9, 11, 2, 6, 12, 6, 4, 16, 5, 0);
        assertEquals(cells("2,5"), targets(engine, 11));
        assertEquals(cells("6,3", "5,4", "7,4"), targets(engine, 12));
    }

    @Test
    public void theCannonCapturesOverExactlyOneScreen() {
        // From (1,7) the cannon slides up to (1,3), jumps the screen 25 on (1,2) and takes 21 on
        // (1,0); enemy 27 on (2,7) has no screen before it, so it stays untaken.
        GameEngine engine = board(0, 4, 9, 9, 1, 7, 25, 1, 2, 21, 1, 0, 27, 2, 7, 16, 3, 0);
        assertEquals(cells("1,6", "1,5", "1,4", "1,3", "1,0", "0,7", "1,8", "1,9"), targets(engine, 9));
        // Two pieces between: no capture.
        engine = board(0, 4, 9, 9, 1, 7, 25, 1, 2, 11, 1, 1, 21, 1, 0, 16, 3, 0);
        assertFalse(targets(engine, 9).contains("1,0"));
        assertFalse(targets(engine, 9).contains("1,1"));
    }

    @Test
    public void noMoveMayLeaveTheGeneralAttackedOrTheGeneralsFacing() {
        // A chariot between the generals may only move along their file.
        GameEngine engine = board(0, 4, 9, 7, 4, 5, 16, 4, 0);
        for (String cell : targets(engine, 7)) {
            assertTrue(cell, cell.startsWith("4,"));
        }
        // In check from a chariot: the soldier's move does not help, (4, 8) stays attacked and
        // (3, 9) faces the other general, so only (5, 9) is left.
        engine = board(0, 4, 9, 11, 0, 6, 23, 4, 5, 16, 3, 0);
        int[] moves = new int[128];
        assertEquals(1, engine.legalMoves(0, moves));
        assertEquals(cells("5,9"), targets(engine, 0));
    }

    @Test
    public void everyStartPositionIsLegalWithThePlayerToMove() {
        java.util.List<byte[]> positions = new java.util.ArrayList<byte[]>(java.util.Arrays.asList(GameEngine.LEVELS));
        positions.addAll(java.util.Arrays.asList(GameEngine.CHAPTERS));
        positions.add(GameEngine.OPENING);
        for (byte[] position : positions) {
            GameEngine engine = board();
            CanvasDriver.place(position);
            engine.rebuildBoard();
            Set<String> occupied = new TreeSet<String>();
            int onBoard = 0;
            // A column of 9 or more marks a piece off the board; onBoard equal to the set size
            // means no two pieces share a cell.
            for (int[] cell : GameEngine.cellPositions) {
                if (cell[0] < 9) {
                    occupied.add(cell[0] + "," + cell[1]);
                    ++onBoard;
                }
            }
            assertEquals(onBoard, occupied.size());
            // The computer is not in check and the generals do not face each other, while the
            // player has a move.
            int column = GameEngine.cellPositions[0][0];
            // open starts true only when both generals share a column, and any piece on a row
            // between them clears it; with generals on (4,0) and (4,9), rows 1 to 8 are checked.
            boolean open = column == GameEngine.cellPositions[16][0];
            for (int row = GameEngine.cellPositions[16][1] + 1; row < GameEngine.cellPositions[0][1]; ++row) {
                open &= !occupied.contains(column + "," + row);
            }
            assertFalse(open);
            int[] moves = new int[128];
            int count = engine.legalMoves(0, moves);
            assertTrue(count > 0);
            int general = GameEngine.cellPositions[16][0] + GameEngine.cellPositions[16][1] * 9;
            for (int k = 0; k < count; ++k) {
                // No player move may land on general 16, since being able to take it would mean
                // the computer is in check.
                assertTrue((moves[k] & 255) != general);
            }
        }
    }
}
