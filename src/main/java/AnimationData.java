/**
 * The animation tables that SpriteQueue reads. A sequence is an image id followed by frame
 * numbers. Each image with parts has its rectangles (x, y, width, height), its frames (5 bytes a
 * part: rectangle number, x, y, mirrored x, flip) and each frame's offsets (4 bytes).
 */
public final class AnimationData
{
    /**
     * An index into sequences; handleMenu passes it to SpriteQueue.addEntry for every petal.
     */
    public static final byte SEQUENCE_PETAL = 0;

    // The petal (image 58) turns over every two ticks.
    public static final byte[][] sequences = new byte[][] {{58, 0, 0, 1, 1}};

    /**
     * Image ids that have part tables. An id's position here is its row in partRects, frameParts
     * and frameOffsets, so all four must stay in the same order.
     */
    private static final byte[] partImages = new byte[] {19, 58};

    // chessman0 holds one 16 by 16 rectangle a piece kind, in GameEngine's kind order; the petal
    // two 8 by 8 frames.
    private static final byte[][][] partRects = new byte[][][] {
        {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {80, 0, 16, 16}, {96, 0, 16, 16}},
        {{0, 0, 8, 8}, {8, 0, 8, 8}}
    };
    /**
     * Image 19 has no frames and is drawn through getPartRect alone. The petal's frame k shows
     * rectangle k, unshifted.
     */
    private static final byte[][][] frameParts = new byte[][][] {{}, {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}}};
    private static final byte[][][] frameOffsets = new byte[][][] {{}, {{0, 0, 0, 0}, {0, 0, 0, 0}}};

    /**
     * A linear search for the image's row. An image not in partImages runs the index off the end
     * and throws ArrayIndexOutOfBoundsException.
     */
    private static int tableOf(int image)
    {
        int table = 0;

        while (partImages[table] != image)
        {
            ++table;
        }

        return table;
    }

    public static byte[] getFrameParts(int image, int frame)
    {
        return frameParts[tableOf(image)][frame];
    }

    public static byte[] getFrameOffsets(int image, int frame)
    {
        return frameOffsets[tableOf(image)][frame];
    }

    /**
     * getPartRect(19, 3) finds row 0 and returns {48, 0, 16, 16}, the horse's rectangle, since
     * GameEngine's HORSE is 3.
     */
    public static byte[] getPartRect(int image, int part)
    {
        return partRects[tableOf(image)][part];
    }
}
