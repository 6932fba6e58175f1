// The handset's stand-in: a plain replacement of the phone's runtime Image class, written for this project on java.awt.
package com.a.a.a;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Wraps a BufferedImage decoded by ImageIO from a classpath resource or byte range, exposing its
 * width and height.
 */
public class i {
    final BufferedImage img;

    private i(BufferedImage img) { this.img = img; }

    public static i k(String name) throws IOException {
        InputStream in = i.class.getResourceAsStream(name);
        if (in == null) throw new IOException("missing resource " + name);
        try (in) {
            BufferedImage bi = ImageIO.read(in);
            if (bi == null) throw new IOException("cannot decode " + name);
            return new i(bi);
        }
    }

    public static i d(byte[] data, int off, int len) {
        BufferedImage bi;
        try {
            bi = ImageIO.read(new ByteArrayInputStream(data, off, len));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        if (bi == null) throw new IllegalArgumentException("cannot decode image");
        return new i(bi);
    }

    public int getWidth() { return img.getWidth(); }
    public int getHeight() { return img.getHeight(); }
}
