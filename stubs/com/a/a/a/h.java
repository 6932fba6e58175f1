// The handset's stand-in: a plain replacement of the phone's runtime Graphics class, written for this project on java.awt.
package com.a.a.a;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class h {
    private final Graphics2D g;

    public h(Graphics2D g) { this.g = g; }

    public void setColor(int rgb) { g.setColor(new Color(rgb & 0xFFFFFF)); }
    public void e(int r, int gr, int bl) { g.setColor(new Color(r & 255, gr & 255, bl & 255)); }

    public void c(int x, int y, int w, int hh) { g.fillRect(x, y, w, hh); }
    public void b(int x, int y, int w, int hh) { g.drawRect(x, y, w, hh); }
    public void a(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }

    public void c(int x, int y, int w, int hh, int start, int arc) { g.fillArc(x, y, w, hh, start, arc); }
    public void a(int x, int y, int w, int hh, int start, int arc) { g.drawArc(x, y, w, hh, start, arc); }

    public void d(int x, int y, int w, int hh, int aw, int ah) { g.fillRoundRect(x, y, w, hh, aw, ah); }
    public void b(int x, int y, int w, int hh, int aw, int ah) { g.drawRoundRect(x, y, w, hh, aw, ah); }

    public void d(int x, int y, int w, int hh) { g.setClip(x, y, w, hh); }
    public void translate(int x, int y) { g.translate(x, y); }

    public void a(g font) { g.setFont(font.font); }

    public void a(String s, int x, int y, int anchor) {
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(s);
        if ((anchor & 1) != 0) x -= w / 2;
        else if ((anchor & 8) != 0) x -= w;
        if ((anchor & 32) != 0) y -= fm.getDescent();
        else if ((anchor & 64) == 0) y += fm.getAscent();
        g.drawString(s, x, y);
    }

    public void a(i img, int x, int y, int anchor) {
        int w = img.img.getWidth(), hh = img.img.getHeight();
        if ((anchor & 1) != 0) x -= w / 2;
        else if ((anchor & 8) != 0) x -= w;
        if ((anchor & 2) != 0) y -= hh / 2;
        else if ((anchor & 32) != 0) y -= hh;
        g.drawImage(img.img, x, y, null);
    }

    public void a(i img, int sx, int sy, int w, int hh, int transform, int x, int y, int anchor) {
        java.awt.image.BufferedImage src = img.img;
        if ((anchor & 1) != 0) x -= w / 2;
        else if ((anchor & 8) != 0) x -= w;
        if ((anchor & 2) != 0) y -= hh / 2;
        else if ((anchor & 32) != 0) y -= hh;
        int dx1 = x, dy1 = y, dx2 = x + w, dy2 = y + hh;
        // Only flips are done here, with the anchor worked from the unturned width and height; the
        // phone's class can also rotate the region.
        if (transform == 2 || transform == 3) { dx1 = x + w; dx2 = x; }
        if (transform == 1 || transform == 3) { dy1 = y + hh; dy2 = y; }
        g.drawImage(src, dx1, dy1, dx2, dy2, sx, sy, sx + w, sy + hh, null);
    }
}
