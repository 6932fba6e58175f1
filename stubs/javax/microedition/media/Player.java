// The handset's stand-in: a plain replacement of the phone's sound player (a device), written for this project; it plays nothing.
package javax.microedition.media;

public class Player {
    private final int track;

    /**
     * In the Mobile Media API, Player is an interface made by Manager, not a class built from a
     * track.
     */
    public Player(int track) { this.track = track; }

    public void start() { System.out.println("sound: start track " + track); }
    public void stop() { System.out.println("sound: stop track " + track); }
    public void release() { System.out.println("sound: release track " + track); }
}
