// The handset's stand-in: a plain replacement of the phone's runtime Canvas class, written for this project on java.awt.
package com.a.a.a;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

public abstract class b extends java.awt.Canvas {
    /**
     * The screen is a fixed 240 by 320 image here; on a phone the canvas takes its size from the
     * display.
     */
    private final BufferedImage screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);

    public b() {
        setSize(240, 320);
        setPreferredSize(new Dimension(240, 320));
        setFocusable(true);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) { int k = code(e); if (k != 0) b(k); }
            public void keyReleased(KeyEvent e) { int k = code(e); if (k != 0) c(k); }
        });
    }

    private static int code(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP: return -1;
            case KeyEvent.VK_DOWN: return -2;
            case KeyEvent.VK_LEFT: return -3;
            case KeyEvent.VK_RIGHT: return -4;
            case KeyEvent.VK_ENTER: return -5;
            case KeyEvent.VK_F1: return -6;
            case KeyEvent.VK_F2: return -7;
            case KeyEvent.VK_BACK_SPACE: return -8;
            case KeyEvent.VK_ESCAPE: return -11;
        }
        char ch = e.getKeyChar();
        if (ch >= '0' && ch <= '9') return ch;
        if (ch == '*' || ch == '#') return ch;
        return 0;
    }

    protected abstract void a(h g);

    public abstract void b(int keyCode);

    public abstract void c(int keyCode);

    public void update(Graphics g) { paint(g); }

    public void paint(Graphics g) {
        Graphics2D g2 = screen.createGraphics();
        a(new h(g2));
        g2.dispose();
        g.drawImage(screen, 0, 0, null);
    }
}
