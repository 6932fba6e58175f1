/*
 * Collects draw commands for one frame in parallel slot arrays and replays them one slot at a
 * time. It also keeps a list of animated or static sprite entries that tick turns into such
 * commands. Each add method fills the fields of the slot at writeIndex and calls recordDrawIndex,
 * which lists the slot in drawOrder and advances writeIndex; render later reads a slot by its kind
 * and issues the matching graphics calls. Entries are short arrays in entries, each found through
 * the id at the same index in entryIds: addEntry hands out ids, the move, set and get methods work
 * by id, and tick advances delays and frames, queues sprites and drops finished entries. Images
 * are loaded lazily by index into imageCache, and one palette-recoloured copy is kept for negative
 * ids.
 */
import com.a.a.a.h;
import com.a.a.a.i;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

/**
 * All state is static, so every caller shares one command queue and one entry list.
 */
public final class SpriteQueue
{
    // Slot kinds, which choose the drawing call in render.
    public static final byte KIND_ROUND_RECT = 0;
    public static final byte KIND_RECT = 1;
    public static final byte KIND_ARC = 2;
    public static final byte KIND_LINE = 3;
    public static final byte KIND_TEXT = 4;
    public static final byte KIND_SPRITE = 5;
    /**
     * Size of every slot array and of drawOrder; recordDrawIndex wraps writeIndex back to 0 on
     * reaching it.
     */
    public static final int MAX_SLOTS = 800;
    /**
     * The one recoloured image that negative sprite ids draw; set by the first successful
     * loadRecoloredImage call and then reused.
     */
    public static i recoloredImage;
    public static Random random = new Random();

    public static final String[] imageNames = new String[] {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "90", "91", "92", "93", "94", "95", "96", "bc", "chessboard", "chessman0",
        "chessman1", "chessman2", "chessman3", "chosspoint", "copyrim", "copysrim", "cp", "fl", "gamemode", "head",
        "headrim", "helpword", "load", "loadbg", "loadrim", "loadword", "logo1", "logo11", "logo12", "logo13",
        "logo14", "/logo2", "/logo3", "/logo4", "/logo5", "/logo6", "/logo7", "/logo9", "logobg", "menubg",
        "menustr", "menuword", "minus", "moderim", "modeword", "monternet", "name", "num", "petal", "point",
        "point1", "powereft", "rim", "save", "saveword", "sbgrim", "setup", "setuprim", "setuprim2", "setupword",
        "setupword1", "sg", "siwanng", "sp", "start", "start1", "storyrim", "sureorback", "time", "timerim",
        "tm", "wait", "wfstr", "wordrim", "yesorno", "yesornorim", "yesornoword", "yrim"
    };
    /**
     * Parallel to imageNames: slot n holds the image for imageNames[n] once loadImageById has
     * loaded it, and clearImage sets it back to null so the next use reloads it.
     */
    private static i[] imageCache = new i[imageNames.length];
    /**
     * Five rows read by render for sprite ids of 100 and up, addressed as row id / 100 and column
     * id % 100; the code here only reads it.
     */
    private static i[][] imageTable = new i[5][];
    /**
     * Next slot an add method writes; advanced and wrapped by recordDrawIndex.
     */
    static int writeIndex = 0;
    /**
     * Slot indexes in the order they were queued, with drawOrderCount valid entries;
     * recordDrawIndex is the only method here that writes either.
     */
    public static int[] drawOrder = new int[MAX_SLOTS];
    public static short drawOrderCount = 0;
    /**
     * Per-slot draw fields, all indexed by slot. Each add method writes only the fields its kind
     * uses, so fields it skips keep whatever an earlier command left in that slot; render reads
     * only the fields of the slot's kind.
     */
    static short[] clipX = new short[MAX_SLOTS];
    static short[] clipY = new short[MAX_SLOTS];
    static short[] clipWidth = new short[MAX_SLOTS];
    static short[] clipHeight = new short[MAX_SLOTS];
    static short[] posX = new short[MAX_SLOTS];
    static short[] posY = new short[MAX_SLOTS];
    static short[] sizeWidth = new short[MAX_SLOTS];
    static short[] sizeHeight = new short[MAX_SLOTS];
    static short[] startAngle = new short[MAX_SLOTS];
    static short[] arcAngle = new short[MAX_SLOTS];
    static short[] drawDepth = new short[MAX_SLOTS];
    static short[] spriteId = new short[MAX_SLOTS];
    static int[] anchor = new int[MAX_SLOTS];
    static byte[] spriteFlip = new byte[MAX_SLOTS];
    static boolean[] filled = new boolean[MAX_SLOTS];
    static int[] color = new int[MAX_SLOTS];
    static String[] text = new String[MAX_SLOTS];
    static byte[] kind = new byte[MAX_SLOTS];
    /**
     * Entries as eight-short arrays in the layout given above addEntry, kept at the same indexes
     * as their ids in entryIds.
     */
    static Vector entries = new Vector();
    /**
     * Integer ids matching entries by index, plus one trailing value that is the next id to hand
     * out; two entries may hold ids 0 and 2 with 3 trailing, giving [0, 2, 3].
     */
    static Vector entryIds = new Vector();

    // Entry layout: x, y, frame (or image id), sequence, mode, delay, flip, depth.
    public static int addEntry(int x, int y, int frame, int sequence, int mode, int delay, int flip, int depth)
    {
        // Each argument is narrowed to short, so values outside -32768 to 32767 wrap.
        short[] entry = new short[] {(short)x, (short)y, (short)frame, (short)sequence, (short)mode, (short)delay, (short)flip, (short)depth};
        entries.addElement(entry);

        // The first entry seeds the list with its own id 0 and the next id 1. Later calls append
        // last + 1, so the value before the new trailing id is the new entry's id; with ids [0, 1]
        // a second call appends 2 and returns 1.
        if (entryIds.size() == 0)
        {
            entryIds.addElement(new Integer(0));
            entryIds.addElement(new Integer(1));
        }
        else
        {
            entryIds.addElement(new Integer(Integer.parseInt(entryIds.elementAt(entryIds.size() - 1).toString()) + 1));
        }

        // With ids [0, 2, 3] and entries at indexes 0 and 1, a new call appends 4 and returns 3,
        // which pairs with the new entry at index 2.
        return Integer.parseInt(entryIds.elementAt(entryIds.size() - 2).toString());
    }

    public static void clearEntries()
    {
        // Clearing the ids as well makes the next addEntry start again from id 0.
        entryIds.removeAllElements();
        entries.removeAllElements();
    }

    public static void addLine(byte group, int x1, int y1, int x2, int y2, int width, int lineColor, int depth)
    {
        // x2 and y2 are kept in the width and height fields, which render hands on as the last two
        // arguments for KIND_LINE.
        kind[writeIndex] = KIND_LINE;
        posX[writeIndex] = (short)x1;
        posY[writeIndex] = (short)y1;
        sizeWidth[writeIndex] = (short)x2;
        sizeHeight[writeIndex] = (short)y2;
        anchor[writeIndex] = 20;
        color[writeIndex] = lineColor;
        drawDepth[writeIndex] = 3;
        recordDrawIndex();
    }

    public static void addArc(byte group, int x, int y, int width, int height, int start, int sweep, boolean fill, int thickness, int arcColor, int depth)
    {
        kind[writeIndex] = KIND_ARC;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        sizeWidth[writeIndex] = (short)width;
        sizeHeight[writeIndex] = (short)height;
        startAngle[writeIndex] = 0;
        arcAngle[writeIndex] = 360;
        filled[writeIndex] = false;
        // Any anchor other than 20 makes render treat posY as the bottom edge and subtract the
        // height to get the top.
        anchor[writeIndex] = 36;
        color[writeIndex] = arcColor;
        drawDepth[writeIndex] = 13;
        recordDrawIndex();
    }

    public static void addFillRect(byte group, int x, int y, int width, int height, boolean fill, int rectColor, int style, int depth)
    {
        kind[writeIndex] = KIND_RECT;
        posX[writeIndex] = 0;
        posY[writeIndex] = (short)y;
        sizeWidth[writeIndex] = (short)width;
        sizeHeight[writeIndex] = (short)height;
        // Anchor 20 makes render use posY unchanged as the top edge.
        anchor[writeIndex] = 20;
        color[writeIndex] = 0;
        filled[writeIndex] = true;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
    }

    public static void addText(byte group, String value, int x, int y, int textAnchor, int textColor, int depth)
    {
        text[writeIndex] = value;
        kind[writeIndex] = KIND_TEXT;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        anchor[writeIndex] = textAnchor;
        color[writeIndex] = 16777215;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
    }

    // Draws the text six times shifted by one pixel in outline colour, then once on top.
    public static void addOutlinedText(byte group, String value, int x, int y, int textAnchor, int outlineColor, int textColor, int depth)
    {
        // Takes seven consecutive slots. Each block rewrites every field render reads for
        // KIND_TEXT before recordDrawIndex moves on, and the textColor copy is queued last, so it
        // comes after the six outline copies in drawOrder.
        text[writeIndex] = value;
        kind[writeIndex] = KIND_TEXT;
        posX[writeIndex] = (short)(x + 1);
        posY[writeIndex] = (short)y;
        anchor[writeIndex] = textAnchor;
        color[writeIndex] = outlineColor;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
        text[writeIndex] = value;
        kind[writeIndex] = KIND_TEXT;
        posX[writeIndex] = (short)(x - 1);
        posY[writeIndex] = (short)y;
        anchor[writeIndex] = textAnchor;
        color[writeIndex] = outlineColor;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
        text[writeIndex] = value;
        kind[writeIndex] = KIND_TEXT;
        posX[writeIndex] = (short)(x + 1);
        posY[writeIndex] = (short)(y + 1);
        anchor[writeIndex] = textAnchor;
        color[writeIndex] = outlineColor;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
        text[writeIndex] = value;
        kind[writeIndex] = KIND_TEXT;
        posX[writeIndex] = (short)(x - 1);
        posY[writeIndex] = (short)(y - 1);
        anchor[writeIndex] = textAnchor;
        color[writeIndex] = outlineColor;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
        text[writeIndex] = value;
        kind[writeIndex] = KIND_TEXT;
        posX[writeIndex] = (short)(x + 1);
        posY[writeIndex] = (short)(y - 1);
        anchor[writeIndex] = textAnchor;
        color[writeIndex] = outlineColor;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
        text[writeIndex] = value;
        kind[writeIndex] = KIND_TEXT;
        posX[writeIndex] = (short)(x - 1);
        posY[writeIndex] = (short)(y + 1);
        anchor[writeIndex] = textAnchor;
        color[writeIndex] = outlineColor;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
        text[writeIndex] = value;
        kind[writeIndex] = KIND_TEXT;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        anchor[writeIndex] = textAnchor;
        color[writeIndex] = textColor;
        drawDepth[writeIndex] = (short)depth;
        recordDrawIndex();
    }

    // Queues every part of one animation frame; each part takes five bytes.
    private static void spawnFrame(byte frame, short[] entry)
    {
        // Parts are queued only when the delay field is exactly 0; tick also calls this for other
        // non-positive delays except -2, and those queue nothing.
        if (entry[5] == 0)
        {
            // sequences[entry[3]][0] is the animation set both tables are read from; frame is one
            // value from the rest of that sequence row.
            byte[] parts = AnimationData.getFrameParts(AnimationData.sequences[entry[3]][0], frame);
            byte[] offsets = AnimationData.getFrameOffsets(AnimationData.sequences[entry[3]][0], frame);

            // Each part is five bytes: a rect index for getPartRect, an x used when the entry flip
            // is 0 or 2, a y, an x used when the flip is 1 or 3, and a per-part flip flag.
            for (int part = 0; part < parts.length; part += 5)
            {
                // Flips 0 and 1 use the set's own image id; flips 2 and 3 encode it as -1 - set,
                // which render maps to the recoloured image. Set 7 with flip 2 gives id -8.
                int imageId = entry[6] <= 1 ? AnimationData.sequences[entry[3]][0] : -1 - AnimationData.sequences[entry[3]][0];
                // For flip 1 or 3 the offset is parts[3] - offsets[2] - offsets[0], otherwise
                // parts[1] + offsets[2]; entry x 100, parts[1] 4 and offsets[2] 10 give 114.
                short partX = (short)(entry[0] + (entry[6] != 0 && entry[6] != 2 ? parts[part + 3] - offsets[2] - offsets[0] : parts[part + 1] + offsets[2]));
                // The y is the same for every flip: entry y plus the part's y plus offsets[3].
                short partY = (short)(entry[1] + parts[part + 2] + offsets[3]);
                byte[] rect = AnimationData.getPartRect(AnimationData.sequences[entry[3]][0], parts[part]);
                // Flip 1 or 3 inverts the part's flag, so a flag of 0 becomes 1 and any nonzero
                // flag becomes 0; flips 0 and 2 keep it as 0 or 1.
                byte partFlip = (byte)(entry[6] != 1 && entry[6] != 3 ? (parts[part + 4] != 0 ? 1 : 0) : (parts[part + 4] != 0 ? 0 : 1));
                // Depth comes from entry[7], so all parts of one frame share the entry's depth.
                addSpriteFromBytes(imageId, partX, partY, rect, 36, partFlip, entry[7]);
            }
        }
    }

    /**
     * Delay is field 5; tick counts a positive delay down by one per call and queues nothing for
     * the entry while it is above 0.
     */
    public static void setDelay(int delay, int id)
    {
        setField(delay, 5, id);
    }

    /**
     * An unknown id gives index -1, and Vector.elementAt then throws
     * ArrayIndexOutOfBoundsException; getField is the accessor that checks for it.
     */
    private static void setField(int value, int field, int id)
    {
        int index = indexOfEntryId(id);
        short[] entry = getEntry(index);
        entry[field] = (short)value;
        // The array is changed in place, and storing it back at the same index keeps the entry
        // where it was.
        entries.setElementAt(entry, index);
    }

    public static void addSpriteFromBytes(int imageId, int x, int y, byte[] rect, int spriteAnchor, byte flip, int depth)
    {
        spriteId[writeIndex] = (short)imageId;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        // rect bytes are signed, so a value above 127 arrives negative, 200 as -56, and render
        // skips a slot with a negative source x or y or a non-positive width or height.
        clipX[writeIndex] = rect[0];
        clipY[writeIndex] = rect[1];
        clipWidth[writeIndex] = rect[2];
        clipHeight[writeIndex] = rect[3];
        anchor[writeIndex] = spriteAnchor;
        spriteFlip[writeIndex] = flip;
        drawDepth[writeIndex] = (short)depth;
        kind[writeIndex] = KIND_SPRITE;
        recordDrawIndex();
    }

    // Image ids in this list have no drawable image and are skipped.
    public static void addSpriteById(int imageId, int x, int y, int spriteAnchor, byte flip, int depth)
    {
        if (imageId != 0 && imageId != 1 && imageId != 2 && imageId != 3 && imageId != 4 && imageId != 5 && imageId != 6 && imageId != 11 && imageId != 37 && imageId != 38 && imageId != 39 && imageId != 40 && imageId != 41 && imageId != 42 && imageId != 43 && imageId != 44 && imageId != 45 && imageId != 46 && imageId != 47 && imageId != 50 && imageId != 60 && imageId != 26 && imageId != 71 && imageId != 73 && imageId != 55 && imageId != 66 && imageId != 67 && imageId != 69 && imageId != 49 && imageId != 28 && imageId != 53 && imageId != 54 && imageId != 51 && imageId != 74 && imageId != 24 && imageId != 25)
        {
            spriteId[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            clipX[writeIndex] = 0;
            clipY[writeIndex] = 0;
            // The source size is the whole image; a negative id is first mapped to -1 - id, so -8
            // reads image 7, because loadImageById indexes imageCache directly.
            clipWidth[writeIndex] = (short)loadImageById(imageId >= 0 ? imageId : -1 - imageId).getWidth();
            clipHeight[writeIndex] = (short)loadImageById(imageId < 0 ? -1 - imageId : imageId).getHeight();
            anchor[writeIndex] = spriteAnchor;
            spriteFlip[writeIndex] = flip;
            drawDepth[writeIndex] = (short)depth;
            kind[writeIndex] = KIND_SPRITE;
            recordDrawIndex();
        }
    }

    public static void addClippedSprite(int imageId, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int spriteAnchor, byte flip, int depth)
    {
        spriteId[writeIndex] = (short)imageId;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        // Stored as given, narrowed to short; render skips the slot if the origin is negative or
        // the size not positive, and trims it to the image edges.
        clipX[writeIndex] = (short)srcX;
        clipY[writeIndex] = (short)srcY;
        clipWidth[writeIndex] = (short)srcWidth;
        clipHeight[writeIndex] = (short)srcHeight;
        anchor[writeIndex] = spriteAnchor;
        spriteFlip[writeIndex] = 0;
        drawDepth[writeIndex] = (short)depth;
        kind[writeIndex] = KIND_SPRITE;
        recordDrawIndex();
    }

    public static void addSpriteFromInts(int imageId, int x, int y, int[] rect, int spriteAnchor, byte flip, int depth)
    {
        spriteId[writeIndex] = (short)imageId;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        // Unlike addSpriteFromBytes each int is narrowed to short, so 200 stays 200 instead of
        // turning negative.
        clipX[writeIndex] = (short)rect[0];
        clipY[writeIndex] = (short)rect[1];
        clipWidth[writeIndex] = (short)rect[2];
        clipHeight[writeIndex] = (short)rect[3];
        anchor[writeIndex] = 36;
        spriteFlip[writeIndex] = 0;
        drawDepth[writeIndex] = (short)depth;
        kind[writeIndex] = KIND_SPRITE;
        recordDrawIndex();
    }

    /**
     * Positions handed to graphics are shifted by subtracting RoleGameCanvas.textOffsetX and
     * textOffsetY.
     */
    public static void render(h graphics, int slot)
    {
        switch (kind[slot])
        {
            case KIND_ROUND_RECT:
            {
                int top = posY[slot];

                // Anchor 20 keeps posY as the top edge; any other anchor treats it as the bottom,
                // so posY 100 with height 30 gives top 70.
                if (anchor[slot] != 20)
                {
                    top = posY[slot] - sizeHeight[slot];
                }

                graphics.setColor(color[slot]);

                if (filled[slot])
                {
                    graphics.d(posX[slot] - RoleGameCanvas.textOffsetX, top - RoleGameCanvas.textOffsetY, sizeWidth[slot], sizeHeight[slot], startAngle[slot], arcAngle[slot]);
                }
                else
                {
                    graphics.b(posX[slot] - RoleGameCanvas.textOffsetX, top - RoleGameCanvas.textOffsetY, sizeWidth[slot], sizeHeight[slot], startAngle[slot], arcAngle[slot]);
                }

                break;
            }

            case KIND_RECT:
            {
                int top = posY[slot];

                if (anchor[slot] != 20)
                {
                    top = posY[slot] - sizeHeight[slot];
                }

                graphics.setColor(color[slot]);

                if (filled[slot])
                {
                    graphics.c(posX[slot] - RoleGameCanvas.textOffsetX, top - RoleGameCanvas.textOffsetY, sizeWidth[slot], sizeHeight[slot]);
                }
                else
                {
                    graphics.b(posX[slot] - RoleGameCanvas.textOffsetX, top - RoleGameCanvas.textOffsetY, sizeWidth[slot], sizeHeight[slot]);
                }

                break;
            }

            case KIND_ARC:
            {
                int top = posY[slot];

                if (anchor[slot] != 20)
                {
                    top = posY[slot] - sizeHeight[slot];
                }

                graphics.setColor(color[slot]);

                if (filled[slot])
                {
                    graphics.c(posX[slot] - RoleGameCanvas.textOffsetX, top - RoleGameCanvas.textOffsetY, sizeWidth[slot], sizeHeight[slot], startAngle[slot], arcAngle[slot]);
                }
                else
                {
                    graphics.a(posX[slot] - RoleGameCanvas.textOffsetX, top - RoleGameCanvas.textOffsetY, sizeWidth[slot], sizeHeight[slot], startAngle[slot], arcAngle[slot]);
                }

                break;
            }

            case KIND_LINE:
                graphics.setColor(color[slot]);
                graphics.a(posX[slot] - RoleGameCanvas.textOffsetX, posY[slot] - RoleGameCanvas.textOffsetY, sizeWidth[slot], sizeHeight[slot]);
                break;

            case KIND_TEXT:
            {
                String value = text[slot];
                short textX = posX[slot];
                short textY = posY[slot];
                int textAnchor = anchor[slot];
                int textColor = color[slot];

                // A non-zero colour draws the text once in that colour; only colour 0 takes the
                // two-pass path below.
                if (textColor != 0)
                {
                    graphics.setColor(textColor);
                    graphics.a(value, textX - RoleGameCanvas.textOffsetX, textY - RoleGameCanvas.textOffsetY, textAnchor);
                }
                else
                {
                    // Colour 0 means a two-tone string drawn through two clip regions.
                    graphics.d(0, 0, 240, 20);
                    graphics.e(255, 180, 21);
                    graphics.a(value, textX, textY, textAnchor);
                    graphics.d(0, 8, 176, 20);
                    graphics.e(217, 128, 0);
                    graphics.a(value, textX - RoleGameCanvas.textOffsetX, textY - RoleGameCanvas.textOffsetY, textAnchor);
                    graphics.d(0, 0, 240, 320);
                }

                break;
            }

            case KIND_SPRITE:
            {
                short id = spriteId[slot];
                short x = posX[slot];
                short y = posY[slot];
                short srcX = clipX[slot];
                short srcY = clipY[slot];
                int srcWidth = clipWidth[slot];
                int srcHeight = clipHeight[slot];
                int spriteAnchor = anchor[slot];
                byte flip = spriteFlip[slot];

                // Repeats the id list that addSpriteById and loadImageById skip, so a slot holding
                // such an id, such as one written by addSpriteFromBytes, draws nothing. Negative
                // ids are never in the list.
                if (id == 0 || id == 1 || id == 2 || id == 3 || id == 4 || id == 5 || id == 6 || id == 11 || id == 37 || id == 38 || id == 39 || id == 40 || id == 41 || id == 42 || id == 43 || id == 44 || id == 45 || id == 46 || id == 47 || id == 50 || id == 60 || id == 26 || id == 71 || id == 73 || id == 55 || id == 66 || id == 67 || id == 69 || id == 49 || id == 28 || id == 53 || id == 54 || id == 51 || id == 74 || id == 24 || id == 25)
                {
                    return;
                }

                i image = null;

                // Negative ids use the recoloured image, ids of 100 and up index the image table.
                if (id < 0)
                {
                    image = loadRecoloredImage(-1 - id);
                }
                else if (id < 100)
                {
                    image = loadImageById(id);
                }
                else
                {
                    // Id 305 reads imageTable[3][5].
                    int set = id / 100;
                    int index = id % 100;
                    image = imageTable[set][index];
                }

                int transform = 0;

                // Flip 1 gives transform 2 and flip 2 gives 1; 3 stays 3, and 0 or any other value
                // leaves 0.
                switch (flip)
                {
                    case 1:
                        transform = 2;
                        break;

                    case 2:
                        transform = 1;
                        break;

                    case 3:
                        transform = 3;
                }

                if (srcWidth <= 0 || srcHeight <= 0 || srcX < 0 || srcY < 0)
                {
                    return;
                }

                // A source rectangle running past the image is trimmed: image width 50, srcX 40
                // and srcWidth 20 give 60 > 50, so drawWidth is 50 - 40 = 10. Height is trimmed
                // the same way.
                int drawWidth = srcX + srcWidth > image.getWidth() ? image.getWidth() - srcX : srcWidth;
                int drawHeight = srcY + srcHeight > image.getHeight() ? image.getHeight() - srcY : srcHeight;
                graphics.a(image, srcX, srcY, drawWidth, drawHeight, transform, x - RoleGameCanvas.textOffsetX, y - RoleGameCanvas.textOffsetY, spriteAnchor);
            }
        }
    }

    public static void moveTo(int x, int y, int id)
    {
        // Sets x and y outright, each narrowed to short, where shiftBy adds to them; as with
        // setField an unknown id makes getEntry throw.
        int index = indexOfEntryId(id);
        short[] entry = getEntry(index);
        entry[0] = (short)x;
        entry[1] = (short)y;
        entries.setElementAt(entry, index);
    }

    public static void setMode(int mode, int id)
    {
        setField(9, 4, id);
    }

    public static void shiftBy(int dx, int dy, int id)
    {
        int index = indexOfEntryId(id);
        short[] entry = getEntry(index);
        // Compound assignment narrows the sum to short, so x 32767 shifted by 1 wraps to -32768.
        entry[0] += (short)dx;
        entry[1] += (short)dy;
        entries.setElementAt(entry, index);
    }

    public static void drawBackground(h graphics, int slot)
    {
        graphics.setColor(0);
        graphics.c(0, 0, 240, 320);
    }

    private static int getField(int field, int id)
    {
        int index = indexOfEntryId(id);

        if (index < 0)
        {
            // -9999 marks an unknown id for getX, getY, getMode and getDelay, which all read
            // through here; callers can't tell it from a field that really holds -9999.
            return -9999;
        }
        else
        {
            short[] entry = getEntry(index);
            return entry[field];
        }
    }

    public static void clearImage(int index)
    {
        // The next loadImageById for this index reloads the image from its file; index must be
        // within imageNames.
        imageCache[index] = null;
    }

    public static void removeEntry(int id)
    {
        int index = indexOfEntryId(id);

        // An unknown id gives -1, and nothing changes.
        if (index >= 0)
        {
            // Removing at the same index from both lists keeps ids paired with entries, and the
            // trailing next id stays last, so ids are not handed out twice while entries remain.
            entryIds.removeElementAt(index);
            entries.removeElementAt(index);

            // With no entries left only the trailing id remains; clearing it makes the next
            // addEntry restart at 0. With ids [0, 1] and one entry, removing id 0 leaves [1],
            // which is then cleared.
            if (entryIds.size() <= 1)
            {
                entryIds.removeAllElements();
            }
        }
    }

    public static int getX(int id)
    {
        return getField(0, id);
    }

    private static i loadImageById(int index)
    {
        if (index != 0 && index != 1 && index != 2 && index != 3 && index != 4 && index != 5 && index != 6 && index != 11 && index != 37 && index != 38 && index != 39 && index != 40 && index != 41 && index != 42 && index != 43 && index != 44 && index != 45 && index != 46 && index != 47 && index != 50 && index != 60 && index != 26 && index != 71 && index != 73 && index != 55 && index != 66 && index != 67 && index != 69 && index != 49 && index != 28 && index != 53 && index != 54 && index != 51 && index != 74 && index != 24 && index != 25)
        {
            // Loads on first request and caches the result; when loadImage fails it returns null,
            // the slot stays null and the next call tries again.
            if (imageCache[index] == null)
            {
                imageCache[index] = loadImage(imageNames[index]);
            }

            return imageCache[index];
        }
        else
        {
            // Listed indexes get null without the cache being touched.
            return null;
        }
    }

    public static i loadImage(String name)
    {
        try
        {
            return i.k("/images/" + name + ".png");
        }
        catch (Exception e)
        {
            // Any exception prints the name and stack trace and yields null, which loadImageById
            // stores as not yet loaded.
            System.out.println("imgName:" + name);
            e.printStackTrace();
            return null;
        }
    }

    public static int getMode(int id)
    {
        return getField(4, id);
    }

    // Advances every entry: delay, then looping (mode > 0 or -2), play once (-1), hold (<= -3) or remove (0).
    public static void tick()
    {
        // Ids to drop are collected first and removed after the scan, so the indexes used while
        // iterating keep matching their entries.
        // Ids start at 0, so -1 marks an entry that stays.
        short[] removals = new short[entries.size()];
        Arrays.fill(removals, (short)-1);

        for (int index = 0; index < removals.length; ++index)
        {
            short[] entry = (short[])entries.elementAt(index);

            // Delay comes before mode: a positive delay is only counted down and -2 holds the
            // entry, and in both cases nothing is queued and mode and frame stay as they are.
            if (entry[5] > 0 || entry[5] == -2)
            {
                if (entry[5] > 0)
                {
                    --entry[5];
                }
            }
            else if (entry[4] > 0 || entry[4] == -2)
            {
                // A positive mode counts the ticks left to draw; mode 2 draws on two ticks, and
                // the third tick finds 0 and removes it. Mode -2 never counts down, so it keeps
                // looping.
                if (entry[4] > 0)
                {
                    --entry[4];
                }

                // A negative sequence marks a static image whose id is held in the frame field; id
                // and depth are narrowed to byte for addSpriteById.
                if (entry[3] < 0)
                {
                    addSpriteById((byte)entry[2], entry[0], entry[1], 20, (byte)entry[6], (byte)entry[7]);
                }
                else
                {
                    byte[] sequence = AnimationData.sequences[entry[3]];

                    // Field 2 indexes frames from position 1 of the row, position 0 being the set
                    // id. A row of length 4 has frames at 1 to 3, so values 0, 1, 2 draw positions
                    // 1, 2, 3, and 3 wraps to 0 first.
                    if (entry[2] >= sequence.length - 1)
                    {
                        entry[2] = 0;
                    }

                    // The frame is queued before the index advances, so the stored index names the
                    // next frame to draw.
                    spawnFrame(sequence[entry[2] + 1], entry);
                    ++entry[2];
                }
            }
            else if (entry[4] == -1)
            {
                // A static image with mode -1 is queued on every tick and is not removed by this
                // branch.
                if (entry[3] < 0)
                {
                    addSpriteById((byte)entry[2], entry[0], entry[1], 20, (byte)entry[6], (byte)entry[7]);
                }
                else
                {
                    byte[] sequence = AnimationData.sequences[entry[3]];

                    // Once the index reaches the last frame the entry is marked for removal
                    // instead of drawing; a row of length 4 draws positions 1, 2, 3 on three ticks
                    // and is dropped on the fourth.
                    if (entry[2] >= sequence.length - 1)
                    {
                        removals[index] = (short)getEntryId(index);
                    }
                    else
                    {
                        spawnFrame(sequence[entry[2] + 1], entry);
                        ++entry[2];
                    }
                }
            }
            else if (entry[4] <= -3)
            {
                if (entry[3] < 0)
                {
                    addSpriteById((byte)entry[2], entry[0], entry[1], 20, (byte)entry[6], (byte)entry[7]);
                }
                else
                {
                    // Hold mode redraws the frame at the current index without advancing it, so
                    // the animation stays on that frame.
                    spawnFrame(AnimationData.sequences[entry[3]][entry[2] + 1], entry);
                }
            }
            else if (entry[4] == 0)
            {
                // Mode 0 queues nothing and is removed after the scan.
                removals[index] = (short)getEntryId(index);
            }

            entries.setElementAt(entry, index);
        }

        // Each removal goes through removeEntry, which looks the id up again, so indexes shifted
        // by earlier removals don't matter.
        for (int index = 0; index < removals.length; ++index)
        {
            if (removals[index] >= 0)
            {
                removeEntry(removals[index]);
            }
        }
    }

    public static int getDelay(int id)
    {
        return getField(5, id);
    }

    public static int getY(int id)
    {
        return getField(1, id);
    }

    private static short[] getEntry(int index)
    {
        return (short[])entries.elementAt(index);
    }

    private static int getEntryId(int index)
    {
        int id = 0;

        try
        {
            // Ids are stored as Integer and read back through their text. An index out of range
            // prints a fixed marker and returns 0, which is also a real id.
            id = Integer.parseInt(entryIds.elementAt(index).toString());
        }
        catch (Exception e)
        {
            System.out.println("AA");
        }

        return id;
    }

    private static void recordDrawIndex()
    {
        // Every add method calls this last, so the slot is complete before it is listed.
        // writeIndex wraps from 799 to 0, so after 800 commands new ones reuse slots from the
        // start; drawOrderCount is neither reset nor wrapped here.
        drawOrder[drawOrderCount++] = writeIndex;
        ++writeIndex;

        if (writeIndex == MAX_SLOTS)
        {
            writeIndex = 0;
        }
    }

    private static int indexOfEntryId(int id)
    {
        // Vector.indexOf compares with equals, so a new Integer matches a stored one by value; -1
        // means no such id.
        return entryIds.indexOf(new Integer(id));
    }

    private static i loadRecoloredImage(int nameIndex)
    {
        // Only one recoloured image is kept. The nameIndex of the first successful load decides
        // which one, and later calls return that image whatever index they pass. After a failed
        // load recoloredImage stays null, and the next call tries again.
        if (recoloredImage == null)
        {
            try
            {
                int read = 0;
                // The stream's bytes are copied into memory one at a time so the palette can be
                // edited before the array is handed to i.d.
                InputStream in = MIDPHelper.j("/images/" + imageNames[(byte)nameIndex] + ".png");
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                while (true)
                {
                    read = in.read();

                    if (read == -1)
                    {
                        in.close();
                        byte[] data = out.toByteArray();
                        // recolorPalette edits data in place, so i.d receives the edited bytes.
                        recolorPalette(data);
                        recoloredImage = i.d(data, 0, data.length);
                        break;
                    }

                    out.write((byte)read);
                }
            }
            catch (Exception e)
            {
            }
        }

        return recoloredImage;
    }

    // Replaces four colours in the PNG palette chunk that starts at byte 41.
    private static void recolorPalette(byte[] data)
    {
        // Any exception, such as an index past the end of a short array, is swallowed, and the
        // entries changed so far stay changed.
        try
        {
            // In a PNG the 8-byte signature and the 25-byte header chunk end at byte 33, so this
            // big-endian value is the data length of the chunk after the header, whose data starts
            // after its 4-byte type at byte 41.
            int paletteLength = (data[33] & 255) << 24 | (data[34] & 255) << 16 | (data[35] & 255) << 8 | data[36] & 255;

            // Steps through 3-byte RGB entries; a length of 48 covers 16 entries at offsets 41, 44
            // and so on up to 86.
            for (int offset = 41; offset < paletteLength + 41; offset += 3)
            {
                // Packs three bytes into one 24-bit value for comparison; the & 255 on each byte
                // undoes Java's sign extension.
                int rgb = ((data[offset] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset + 2] & 255) & 16777215;
                int replacement = rgb;

                // Every test compares the original rgb, so at most one replacement applies and a
                // replaced colour isn't matched again by a later test.
                if (rgb == 12896998)
                {
                    replacement = 16760500;
                }

                if (rgb == 7580400)
                {
                    replacement = 16745353;
                }

                if (rgb == 1405634)
                {
                    replacement = 16453926;
                }

                if (rgb == 14735)
                {
                    replacement = 8978432;
                }

                // Only changed entries are written back, high byte first, in the same order they
                // were read.
                if (replacement != rgb)
                {
                    data[offset] = (byte)(replacement >> 16 & 255);
                    data[offset + 1] = (byte)(replacement >> 8 & 255);
                    data[offset + 2] = (byte)(replacement & 255);
                }
            }
        }
        catch (Exception e)
        {
        }
    }
}
