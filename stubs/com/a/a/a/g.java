// The handset's stand-in: a plain replacement of the phone's runtime Font class, written for this project on java.awt.
package com.a.a.a;

import java.awt.Font;

public class g {
    final Font font;

    private g(Font font) { this.font = font; }

    /**
     * The face is ignored: every font here is Dialog.
     */
    public static g d(int face, int style, int size) {
        int st = ((style & 1) != 0 ? Font.BOLD : 0) | ((style & 2) != 0 ? Font.ITALIC : 0);
        int pt = size == 8 ? 12 : size == 16 ? 16 : 14;
        return new g(new Font("Dialog", st, pt));
    }
}
