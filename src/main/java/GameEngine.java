/*
 * Plays Chinese chess between the keypad and a material-counting alpha-beta search, and also
 * drives the menu's falling petals and the background music. cellPositions holds every piece's
 * column and row and is the record that play, drawing and tests share. board is an index by cell,
 * rebuilt from cellPositions by rebuildBoard before moves are generated and kept in step by
 * makeMove and undoMove. startLevel must load a position first. keyPressed makes the player's move
 * and sets computerToMove, update answers on the next frame, and checkEnd starts endTimer, which
 * switches to screen 8 when it runs out.
 */
import java.util.Vector;

import javax.microedition.media.Player;

/**
 * The Chinese-chess game on the play screen: the player (bottom, pieces 0-15) against the
 * computer (top, pieces 16-31) on a 9 by 10 board; also the main menu's petals and the sound.
 */
public final class GameEngine
{
    // Piece kinds, and the kind of each of a side's 16 pieces: general, two advisors, two
    // elephants, two horses, two chariots, two cannons and five soldiers.
    static final byte GENERAL = 0;
    static final byte ADVISOR = 1;
    static final byte ELEPHANT = 2;
    static final byte HORSE = 3;
    static final byte CHARIOT = 4;
    static final byte CANNON = 5;
    static final byte SOLDIER = 6;
    /**
     * Indexed by piece % 16, so pieces 0 and 16 are the generals, 5, 6, 21 and 22 the horses, and
     * 11-15 and 27-31 the soldiers.
     */
    static final byte[] kinds = new byte[] {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6};
    /**
     * Material by kind for evaluate. The general is worth 0 because its loss is scored by search's
     * no-legal-move case, not by material.
     */
    static final int[] values = new int[] {0, 20, 20, 40, 90, 45, 10};
    // A captured piece stands at this column, off the board.
    static final int OFF_BOARD = 15;
    /**
     * bestMove plays one ply itself and asks search for SEARCH_DEPTH - 1 more, three plies in all.
     */
    static final int SEARCH_DEPTH = 3;
    /**
     * A side with no move scores -MATE - depth, and MATE * 2 serves as the bound no score reaches
     * in the search window.
     */
    static final int MATE = 100000;
    // Frames the final board stays before the end-of-game screen.
    static final int END_PAUSE = 15;
    /**
     * Cell (c, r) is drawn at x = c * 19 + 3, y = r * 18 + 14, so the general at (4, 9) lands at
     * (79, 176).
     */
    static final int CELL_WIDTH = 19;
    static final int CELL_HEIGHT = 18;
    static final int BOARD_TOP = 14;
    static final int BOARD_LEFT = 3;

    // Start positions in the save's packed form, written as two hex digits a piece, its column
    // and its row, in piece order: the free game's, mode 1's ten levels and mode 2's five chapters.
    static final byte[] OPENING = packed("4939592969197909891777062646668640305020601070008012720323436383");
    /**
     * The pair f0 unpacks to column 15, which is OFF_BOARD, so a piece packed as f0 starts the
     * level already captured. Every reader skips a column of 9 or more. LEVELS[9] is the full
     * OPENING.
     */
    static final byte[][] LEVELS = new byte[][] {
        packed("39f0f0f0f0f0f00185f0f0f0f0f0f0f040f0f0f0f0f0f0f0f0f0f0f0f0f0f0f0"),
        packed("493959296919790989177706264666864030502060f0f0f0f0f0f00323436383"),
        packed("493959296919790989177706264666864030502060f0f0f0f012720323436383"),
        packed("4939592969197909891777062646668640305020601070f0f012f00323436383"),
        packed("4939592969197909891777062646668640305020601070f0f012720323436383"),
        packed("49395929691979098917770626466686403050206010f000f012720323436383"),
        packed("493959296919790989177706264666864030502060107000f012f00323436383"),
        packed("493959296919790989177706264666864030502060107000f012720323436383"),
        packed("49395929691979098917770626466686403050206010f0008012720323436383"),
        OPENING
    };
    /**
     * Chapters 1-4 are the very arrays of levels 2, 4, 6 and 8; place only reads them.
     */
    static final byte[][] CHAPTERS = new byte[][] {
        packed("59f0f0f0f0f0f08105f0f0f0f0f0f0f040f0f0f0f0f0f0f0f0f0f0f0f0f0f0f0"),
        LEVELS[2],
        LEVELS[4],
        LEVELS[6],
        LEVELS[8]
    };

    /**
     * Indexed by piece: [0] is the column and [1] the row; pieces 0-15 are the player's and 16-31
     * the computer's. It is static and is written directly by startLevel and by the tests, so
     * board must be rebuilt from it before use.
     */
    public static int[][] cellPositions = new int[32][2];
    public static byte cursorX;
    public static byte cursorY;
    /**
     * 32 means nothing is selected; otherwise it holds one of the player's pieces 0-15.
     */
    public static int selectedPiece = 32;
    public Player musicPlayer;

    // board[column + row * 9] is the piece standing there, -1 for none.
    private final int[] board = new int[90];
    /**
     * Set by the player's move and consumed by the next update, so the computer's search runs on a
     * frame rather than inside the key handler.
     */
    private boolean computerToMove;
    /**
     * Above 0 once a game has ended; while it is, keys are ignored and update counts it down.
     */
    private int endTimer;
    /**
     * SpriteQueue entry ids of the menu's petals, boxed as Integer.
     */
    private final Vector petals = new Vector();

    private static byte[] packed(String hex)
    {
        // Each pair parses to 0-255 and is cast to a byte, so f0 is stored as -16, and place masks
        // it back with & 255. A string shorter than 64 digits makes substring throw.
        byte[] position = new byte[32];

        for (int piece = 0; piece < 32; ++piece)
        {
            position[piece] = (byte)Integer.parseInt(hex.substring(piece * 2, piece * 2 + 2), 16);
        }

        return position;
    }

    // A fresh game of the mode: mode 1 plays level levelIndex, mode 2 chapter storyIndex. Entered
    // from the profile screen, the profile's save of this mode, when there is one, is resumed.
    public void startLevel()
    {
        byte[] save = RoleGameCanvas.instance.saveData;
        int slot = RoleGameCanvas.defaultSlot;
        // Each mode keeps a record of fixed size for each profile slot: 45 bytes from 49 for mode
        // 0, 43 bytes from 229 for mode 1, and 12 bytes from 1 for mode 2. Slot 2 in mode 0 starts
        // at 2 * 45 + 49 = 139.
        int base = RoleGameCanvas.modeIndex == 0 ? slot * 45 + 49 : (RoleGameCanvas.modeIndex == 1 ? slot * 43 + 229 : slot * 12 + 1);

        // Screen 26 is the profile screen, and the game resumes only when the record's first byte
        // is above 0.
        if (RoleGameCanvas.lastScreen == 26 && save[base] > 0)
        {
            for (int k = 0; k < 3; ++k)
            {
                // The record's first three bytes are the profile's slot data, copied to the
                // selected save slot.
                RoleGameCanvas.slotData[RoleGameCanvas.selectedSaveSlot][k] = save[base + k];
            }

            switch (RoleGameCanvas.modeIndex)
            {
                case 0:
                    // Mode 0's record holds 3 slot bytes, 4 option flags and 32 packed pieces, 39
                    // of its 45 bytes.
                    RoleGameCanvas.vibrateOn = save[base + 3] != 0;
                    RoleGameCanvas.soundOn = save[base + 4] != 0;
                    RoleGameCanvas.hintsOn = save[base + 5] != 0;
                    RoleGameCanvas.shadowOn = save[base + 6] != 0;
                    this.place(save, base + 7);
                    break;

                case 1:
                    // Mode 1 keeps two flags before the 32 pieces, 37 of its 43 bytes.
                    RoleGameCanvas.soundOn = save[base + 3] != 0;
                    RoleGameCanvas.hintsOn = save[base + 4] != 0;
                    this.place(save, base + 5);
                    break;

                default:
                    // Mode 2 stores only the chapter number and two flags, so a resumed chapter
                    // restarts from its start position.
                    RoleGameCanvas.storyIndex = save[base + 3];
                    RoleGameCanvas.soundOn = save[base + 4] != 0;
                    RoleGameCanvas.hintsOn = save[base + 5] != 0;
                    this.place(CHAPTERS[RoleGameCanvas.storyIndex], 0);
                    break;
            }
        }
        else
        {
            this.place(RoleGameCanvas.modeIndex == 0 ? OPENING : (RoleGameCanvas.modeIndex == 1 ? LEVELS[RoleGameCanvas.levelIndex] : CHAPTERS[RoleGameCanvas.storyIndex]), 0);
        }

        selectedPiece = 32;
        // The cursor is set after place, so it starts on piece 0, the player's general of the
        // loaded position.
        cursorX = (byte)cellPositions[0][0];
        cursorY = (byte)cellPositions[0][1];
        this.computerToMove = false;
        this.endTimer = 0;
        RoleGameCanvas.inputLocked = false;
    }

    // Unpacks 32 pieces stored as (column << 4) + row.
    private void place(byte[] position, int offset)
    {
        for (int piece = 0; piece < 32; ++piece)
        {
            // 0x49 unpacks to column 4, row 9. The mask keeps a negative byte such as -16 from
            // shifting to -1.
            cellPositions[piece][0] = (position[offset + piece] & 255) >> 4;
            cellPositions[piece][1] = position[offset + piece] & 15;
        }
    }

    void rebuildBoard()
    {
        // Clearing first keeps the cells of moved or captured pieces from holding stale numbers;
        // pieces at a column of 9 or more are left out.
        for (int cell = 0; cell < 90; ++cell)
        {
            this.board[cell] = -1;
        }

        for (int piece = 0; piece < 32; ++piece)
        {
            if (cellPositions[piece][0] < 9)
            {
                this.board[cellPositions[piece][0] + cellPositions[piece][1] * 9] = piece;
            }
        }
    }

    public void keyPressed(int keyCode)
    {
        // Keys are ignored while the computer's answer is pending or the end pause runs.
        if (this.computerToMove || this.endTimer > 0)
        {
            return;
        }

        switch (keyCode)
        {
            case RoleGameCanvas.KEY_UP:
            case RoleGameCanvas.KEY_2:
                // The cursor stays within columns 0-8 and rows 0-9.
                cursorY = (byte)Math.max(cursorY - 1, 0);
                break;

            case RoleGameCanvas.KEY_DOWN:
            case RoleGameCanvas.KEY_8:
                cursorY = (byte)Math.min(cursorY + 1, 9);
                break;

            case RoleGameCanvas.KEY_LEFT:
            case RoleGameCanvas.KEY_4:
                cursorX = (byte)Math.max(cursorX - 1, 0);
                break;

            case RoleGameCanvas.KEY_RIGHT:
            case RoleGameCanvas.KEY_6:
                cursorX = (byte)Math.min(cursorX + 1, 8);
                break;

            case RoleGameCanvas.KEY_FIRE:
            case RoleGameCanvas.KEY_5:
                // cellPositions may have changed since the last rebuild, for instance by
                // startLevel or a test, and legalMoves reads board.
                this.rebuildBoard();
                int cell = cursorX + cursorY * 9;

                // An own piece under the cursor takes the selection; otherwise the selected piece
                // moves there when the rules allow it.
                if (this.board[cell] >= 0 && this.board[cell] < 16)
                {
                    selectedPiece = this.board[cell];
                }
                else if (selectedPiece < 32)
                {
                    // A move packs the piece above the target cell: cannon 9 to cell 1 is 9 << 8 |
                    // 1 = 2305.
                    int move = selectedPiece << 8 | cell;
                    int[] moves = new int[128];

                    // Only a target among the player's legal moves is played; any other cell
                    // leaves the selection as it was.
                    for (int k = this.legalMoves(0, moves) - 1; k >= 0; --k)
                    {
                        if (moves[k] == move)
                        {
                            this.makeMove(move);
                            selectedPiece = 32;
                            // checkEnd(1) reports whether the computer has no move left; only when
                            // it has one does update search for it. update sets inputLocked again
                            // after the computer's answer.
                            this.computerToMove = !this.checkEnd(1);
                            RoleGameCanvas.inputLocked = true;
                            break;
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

    public void update()
    {
        if (this.endTimer > 0)
        {
            // Counts the END_PAUSE frames set by checkEnd down to 0, then switches to screen 8.
            if (--this.endTimer == 0)
            {
                RoleGameCanvas.changeScreen((byte)8);
            }
        }
        else if (this.computerToMove)
        {
            // Cleared before the search so each player move gets only one answer.
            this.computerToMove = false;
            this.rebuildBoard();
            // computerToMove is set only when checkEnd(1) found a move, so bestMove never works on
            // an empty list.
            this.makeMove(this.bestMove());
            // Input stays locked only when the player is left without a move.
            RoleGameCanvas.inputLocked = this.checkEnd(0);
        }
    }

    // Ends the game when the side to move has no legal move: that side has lost.
    private boolean checkEnd(int side)
    {
        int[] moves = new int[128];

        if (this.legalMoves(side, moves) > 0)
        {
            return false;
        }

        // times counts every finished game of the selected slot. scores counts only games where
        // the computer is stuck, which the player has won.
        ++RoleGameCanvas.times[RoleGameCanvas.selectedSaveSlot];

        // A won game moves on: mode 1 unlocks and plays the next level, mode 2 the next chapter.
        if (side == 1)
        {
            ++RoleGameCanvas.scores[RoleGameCanvas.selectedSaveSlot];

            // Level 9 is the last. save[0] holds the highest level reached and is written back
            // only when it rises: winning level 3 with save[0] at 5 makes levelIndex 4 and leaves
            // the save alone.
            if (RoleGameCanvas.modeIndex == 1 && RoleGameCanvas.levelIndex < 9)
            {
                byte[] save = RoleGameCanvas.instance.saveData;
                ++RoleGameCanvas.levelIndex;

                if (save[0] < RoleGameCanvas.levelIndex)
                {
                    save[0] = (byte)RoleGameCanvas.levelIndex;
                    RoleGameCanvas.instance.writeSaveData();
                }

                RoleGameCanvas.maxLevel = save[0];
            }
            else if (RoleGameCanvas.modeIndex == 2 && RoleGameCanvas.storyIndex < 4)
            {
                ++RoleGameCanvas.storyIndex;
            }
        }

        this.endTimer = END_PAUSE;
        return true;
    }

    public void render()
    {
        SpriteQueue.addSpriteById(18, 0, 0, 20, (byte)0, 0);
        // The cursor and the selected piece's cell share sprite 23, drawn one pixel left of the
        // cell; the pieces are drawn one pixel lower.
        SpriteQueue.addSpriteById(23, cursorX * CELL_WIDTH + BOARD_LEFT - 1, cursorY * CELL_HEIGHT + BOARD_TOP, 20, (byte)0, 1);

        if (selectedPiece < 32)
        {
            SpriteQueue.addSpriteById(23, cellPositions[selectedPiece][0] * CELL_WIDTH + BOARD_LEFT - 1, cellPositions[selectedPiece][1] * CELL_HEIGHT + BOARD_TOP, 20, (byte)0, 1);
        }

        // The computer's pieces come from the recoloured chessman0, through the negative id.
        for (int piece = 0; piece < 32; ++piece)
        {
            if (cellPositions[piece][0] < 9)
            {
                // kinds picks the piece's rectangle in chessman0: computer horse 21 has kind 3 and
                // so gets the rectangle {48, 0, 16, 16}.
                SpriteQueue.addSpriteFromBytes(piece < 16 ? 19 : -1 - 19, cellPositions[piece][0] * CELL_WIDTH + BOARD_LEFT, cellPositions[piece][1] * CELL_HEIGHT + BOARD_TOP + 1, AnimationData.getPartRect(19, kinds[piece % 16]), 20, (byte)0, 2);
            }
        }
    }

    // The computer's move: the best of a search of SEARCH_DEPTH plies on material, ties broken
    // at random.
    private int bestMove()
    {
        int[] moves = new int[128];
        int count = this.legalMoves(1, moves);
        // count is at least 1 here, so moves[0] is a real move.
        int best = moves[0];
        // Lies below any score a move can get, so the first move always becomes best and sets ties
        // to 1.
        int bestScore = -MATE * 2;
        int ties = 0;

        for (int k = 0; k < count; ++k)
        {
            // makeMove returns the captured piece above the from cell; the worked example is at
            // its return.
            int from = this.makeMove(moves[k]);
            int captured = from >> 8;
            // search scores for the side to move, the player here, so its value is negated to the
            // computer's view.
            int score = -this.search(0, SEARCH_DEPTH - 1, -MATE * 2, MATE * 2);
            this.undoMove(moves[k], from & 255, captured);

            if (score > bestScore)
            {
                bestScore = score;
                best = moves[k];
                ties = 1;
            }
            else if (score == bestScore && SpriteQueue.random.nextInt(++ties) == 0)
            {
                // Each tie replaces the choice with chance 1/ties. With three equal moves, the
                // second replaces the first with chance 1/2 and the third replaces the choice with
                // chance 1/3, so each move ends up chosen with chance 1/3.
                best = moves[k];
            }
        }

        return best;
    }

    /**
     * Negamax with alpha-beta: the result is from side's view, and alpha rises as better moves are
     * found.
     */
    private int search(int side, int depth, int alpha, int beta)
    {
        if (depth == 0)
        {
            return this.evaluate(side);
        }

        int[] moves = new int[128];
        int count = this.legalMoves(side, moves);

        // No legal move is a loss, and a sooner one is worse.
        if (count == 0)
        {
            // With depth 2 left this gives -100002, with depth 1 -100001.
            return -MATE - depth;
        }

        // The loop stops once alpha reaches beta, since the opponent has a better line elsewhere.
        // The value returned is alpha, never below the alpha passed in.
        for (int k = 0; k < count && alpha < beta; ++k)
        {
            int from = this.makeMove(moves[k]);
            int score = -this.search(1 - side, depth - 1, -beta, -alpha);
            this.undoMove(moves[k], from & 255, from >> 8);
            alpha = Math.max(alpha, score);
        }

        return alpha;
    }

    private int evaluate(int side)
    {
        int score = 0;

        for (int piece = 0; piece < 32; ++piece)
        {
            if (cellPositions[piece][0] < 9)
            {
                int value = values[kinds[piece % 16]];

                // A soldier past the river counts twice.
                if (kinds[piece % 16] == SOLDIER && this.crossed(piece / 16, cellPositions[piece][1]))
                {
                    value *= 2;
                }

                // The material of side counts up and the other side's down: with only a computer
                // horse missing, evaluate(0) is 40.
                score += piece / 16 == side ? value : -value;
            }
        }

        return score;
    }

    // Moves a piece on board and cellPositions; returns the captured piece (-1 for none) shifted
    // left by 8, with the cell it came from.
    private int makeMove(int move)
    {
        int piece = move >> 8;
        int to = move & 255;
        // The from cell is read before cellPositions changes.
        int from = cellPositions[piece][0] + cellPositions[piece][1] * 9;
        int captured = this.board[to];

        if (captured >= 0)
        {
            // The captured piece is parked at column OFF_BOARD, so every scan skips it.
            cellPositions[captured][0] = OFF_BOARD;
            cellPositions[captured][1] = 0;
        }

        this.board[from] = -1;
        this.board[to] = piece;
        cellPositions[piece][0] = to % 9;
        cellPositions[piece][1] = to / 9;
        // A captured value of -1 becomes -256, whose low byte is 0, so from survives. From 85 with
        // no capture gives -171; -171 >> 8 is -1 and -171 & 255 is 85.
        return captured << 8 | from;
    }

    /**
     * Takes from and captured as split from makeMove's result, and moves must be undone in the
     * reverse order they were made. board[to] gets -1 back when nothing was taken.
     */
    private void undoMove(int move, int from, int captured)
    {
        int piece = move >> 8;
        int to = move & 255;
        this.board[from] = piece;
        this.board[to] = captured;
        cellPositions[piece][0] = from % 9;
        cellPositions[piece][1] = from / 9;

        if (captured >= 0)
        {
            cellPositions[captured][0] = to % 9;
            cellPositions[captured][1] = to / 9;
        }
    }

    // The side's moves that leave its general neither attacked nor facing the other general.
    int legalMoves(int side, int[] moves)
    {
        int count = 0;
        int[] candidates = new int[128];
        int total = this.pseudoMoves(side, candidates);

        for (int k = 0; k < total; ++k)
        {
            // Each candidate is played, tested and undone, so board and cellPositions are as
            // before when this returns.
            int from = this.makeMove(candidates[k]);

            if (!this.inDanger(side))
            {
                moves[count++] = candidates[k];
            }

            this.undoMove(candidates[k], from & 255, from >> 8);
        }

        return count;
    }

    private boolean inDanger(int side)
    {
        // A side's general is its first piece: 0 for the player, 16 for the computer.
        int column = cellPositions[side * 16][0];
        int row = cellPositions[side * 16][1];
        int other = 16 - side * 16;

        // The generals may not face each other on an open file.
        if (cellPositions[other][0] == column)
        {
            // Walks from this general towards the other along the shared column; reaching it
            // through empty cells means the generals face each other.
            int step = cellPositions[other][1] > row ? 1 : -1;
            int between = row + step;

            while (between != cellPositions[other][1] && this.board[column + between * 9] < 0)
            {
                between += step;
            }

            if (between == cellPositions[other][1])
            {
                return true;
            }
        }

        int[] replies = new int[128];
        int cell = column + row * 9;

        // Pseudo moves suffice: an opponent piece that reaches the general's cell attacks it even
        // if moving it would expose its own general.
        for (int k = this.pseudoMoves(1 - side, replies) - 1; k >= 0; --k)
        {
            if ((replies[k] & 255) == cell)
            {
                return true;
            }
        }

        return false;
    }

    private boolean crossed(int side, int row)
    {
        // The river lies between rows 4 and 5. The player starts in rows 5-9, so for the player
        // crossing means row 4 or lower.
        return side == 0 ? row <= 4 : row >= 5;
    }

    private boolean inPalace(int side, int column, int row)
    {
        // Columns 3-5, with rows 7-9 for the player and rows 0-2 for the computer.
        return column >= 3 && column <= 5 && (side == 0 ? row >= 7 && row <= 9 : row >= 0 && row <= 2);
    }

    private int pieceAt(int column, int row)
    {
        // The move rules rest on three results: -2 off the board, -1 empty, otherwise the piece
        // number.
        return column < 0 || column > 8 || row < 0 || row > 9 ? -2 : this.board[column + row * 9];
    }

    // Adds the move of piece to the cell when the cell is on the board and holds no own piece.
    private int addMove(int[] moves, int count, int piece, int column, int row)
    {
        int target = this.pieceAt(column, row);

        // Off the board or an own piece gives no move; an enemy piece gives a capture.
        if (target == -2 || target >= 0 && target / 16 == piece / 16)
        {
            return count;
        }

        moves[count] = piece << 8 | column + row * 9;
        return count + 1;
    }

    private int pseudoMoves(int side, int[] moves)
    {
        int count = 0;
        // The four straight directions; every piece kind's moves are built from them.
        int[][] steps = new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

        for (int piece = side * 16; piece < side * 16 + 16; ++piece)
        {
            int column = cellPositions[piece][0];
            int row = cellPositions[piece][1];

            // Captured pieces make no moves.
            if (column >= 9)
            {
                continue;
            }

            for (int d = 0; d < 4; ++d)
            {
                int dx = steps[d][0];
                int dy = steps[d][1];
                // The diagonal next to this direction, turning a quarter.
                int ex = dx - dy;
                // (1, 0) gives (1, 1), (0, 1) gives (-1, 1), (-1, 0) gives (-1, -1) and (0, -1)
                // gives (1, -1), so the four passes cover every diagonal once.
                int ey = dy + dx;

                switch (kinds[piece % 16])
                {
                    case GENERAL:
                        // One straight step, kept inside the own palace.
                        if (this.inPalace(side, column + dx, row + dy))
                        {
                            count = this.addMove(moves, count, piece, column + dx, row + dy);
                        }

                        break;

                    case ADVISOR:
                        // One diagonal step, kept inside the own palace.
                        if (this.inPalace(side, column + ex, row + ey))
                        {
                            count = this.addMove(moves, count, piece, column + ex, row + ey);
                        }

                        break;

                    case ELEPHANT:
                        // Stays on its side, and the eye between must be empty.
                        if (this.pieceAt(column + ex, row + ey) == -1 && !this.crossed(side, row + ey * 2))
                        {
                            // The eye test against -1 also fails when the eye is off the board; an
                            // off-board target is rejected by addMove.
                            count = this.addMove(moves, count, piece, column + ex * 2, row + ey * 2);
                        }

                        break;

                    case HORSE:
                        // The leg next to the horse must be empty.
                        if (this.pieceAt(column + dx, row + dy) == -1)
                        {
                            // For dx 1, dy 0 the targets are (column + 2, row + 1) and (column +
                            // 2, row - 1).
                            count = this.addMove(moves, count, piece, column + dx * 2 + dy, row + dy * 2 + dx);
                            count = this.addMove(moves, count, piece, column + dx * 2 - dy, row + dy * 2 - dx);
                        }

                        break;

                    case CHARIOT:
                    case CANNON:
                    {
                        // Slides to empty cells; the chariot takes the first piece, the cannon
                        // the one behind exactly one screen.
                        int x = column + dx;
                        int y = row + dy;

                        // Each empty cell on the line is a move for both kinds.
                        while (this.pieceAt(x, y) == -1)
                        {
                            count = this.addMove(moves, count, piece, x, y);
                            x += dx;
                            y += dy;
                        }

                        // The cannon passes its screen and walks on to the next piece or to the
                        // edge. At the edge pieceAt gives -2, so no capture follows.
                        if (kinds[piece % 16] == CANNON && this.pieceAt(x, y) >= 0)
                        {
                            do
                            {
                                x += dx;
                                y += dy;
                            }
                            while (this.pieceAt(x, y) == -1);
                        }

                        // For a chariot this is the first piece met, for a cannon the piece behind
                        // the screen; addMove keeps it only if it is an enemy.
                        if (this.pieceAt(x, y) >= 0)
                        {
                            count = this.addMove(moves, count, piece, x, y);
                        }

                        break;
                    }

                    case SOLDIER:
                        // Forward, and sideways once past the river.
                        if (dy == (side == 0 ? -1 : 1) || dy == 0 && this.crossed(side, row))
                        {
                            // Forward is towards row 0 for the player and towards row 9 for the
                            // computer; a soldier never steps back.
                            count = this.addMove(moves, count, piece, column + dx, row + dy);
                        }

                        break;

                    default:
                        break;
                }
            }
        }

        return count;
    }

    /**
     * Called with the number of petals wanted. Each call adds at most one new petal, at a random x
     * from 0 to 239, so the petals build up over frames.
     */
    public void handleMenu(int count)
    {
        // Petals whose time is up leave the list; the others fall.
        for (int k = this.petals.size() - 1; k >= 0; --k)
        {
            int id = ((Integer)this.petals.elementAt(k)).intValue();

            if (SpriteQueue.getMode(id) <= 0)
            {
                // The list is walked from its end, so removing an element here does not skip the
                // next petal.
                this.petals.removeElementAt(k);
            }
            else
            {
                // Each fall moves a petal 4 pixels down and -1, 0 or 1 pixel sideways.
                SpriteQueue.shiftBy(SpriteQueue.random.nextInt(3) - 1, 4, id);
            }
        }

        if (this.petals.size() < count)
        {
            this.petals.addElement(new Integer(SpriteQueue.addEntry(SpriteQueue.random.nextInt(240), 0, 0, AnimationData.SEQUENCE_PETAL, 80, 0, 0, 30)));
        }
    }

    public void playMusic(int track)
    {
        if (RoleGameCanvas.soundOn)
        {
            if (this.musicPlayer != null)
            {
                // The previous player is released before a new one replaces it. With sound off, no
                // music starts and the old player is kept.
                this.musicPlayer.release();
            }

            this.musicPlayer = new Player(track);
            this.musicPlayer.start();
        }
    }

    public void stopMusic()
    {
        if (this.musicPlayer != null)
        {
            // The player is kept, so the next playMusic releases it.
            this.musicPlayer.stop();
        }
    }
}
