// The handset's stand-in: a plain replacement of the phone's runtime resource helper, written for this project.
package javax.microedition.enhance;

import java.io.InputStream;

public class MIDPHelper {
    public static InputStream j(String name) { return MIDPHelper.class.getResourceAsStream(name); }
}
