/*
 * Starts the program in an AWT window sized to the canvas and drives it with a Swing timer: each
 * tick repaints the canvas, and each paint is one frame of the game.
 */
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Timer;

/**
 * The program's start: shows the canvas in a window of the screen's size and repaints it about
 * ten times a second, which is the frame rate the screens count in.
 */
public final class GameMIDlet {
    public static void main(String[] args) {
        final RoleGameCanvas canvas = new RoleGameCanvas();
        Frame frame = new Frame();
        frame.add(canvas);
        frame.setResizable(false);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });
        // pack sizes the window to the canvas's preferred size, so it must follow add.
        frame.pack();
        frame.setVisible(true);
        // The canvas needs the focus to receive key events.
        canvas.requestFocus();
        // The Swing timer fires on the event thread every 100 ms; AWT may merge repaint requests
        // that pile up.
        new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                canvas.repaint();
            }
        }).start();
    }

    public static void quit() {
        System.exit(0);
    }
}
