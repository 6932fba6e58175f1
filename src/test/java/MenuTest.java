/*
 * Drives RoleGameCanvas through CanvasDriver, frame by frame and key by key, and checks its static
 * fields after each step: screenState for the screen shown, stateTimer for the help page, and the
 * sound, vibration and shadow flags. The values relied on are -2 for the splash, 2 for the main
 * menu, 5 for help, 6 for about and 4 for settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void splashLeavesForTheMainMenuOnAKeyReleasedAfterFrame57() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.start();
        // At 40 frames fire leaves the splash up; 8 frames later the same press reaches the main
        // menu, so a key counts only once the splash has run long enough.
        CanvasDriver.frames(canvas, 40);
        CanvasDriver.press(canvas, CanvasDriver.FIRE);
        assertEquals(-2, RoleGameCanvas.screenState);
        CanvasDriver.frames(canvas, 8);
        CanvasDriver.press(canvas, CanvasDriver.FIRE);
        assertEquals(2, RoleGameCanvas.screenState);
    }

    @Test
    public void mainMenuReachesHelpAboutAndSettingsAndComesBack() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        // The menu keeps its cursor: right and fire opens help, and the same two presses after
        // each return open about and then settings, so these blocks must keep their order.
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        assertEquals(5, RoleGameCanvas.screenState);
        // Three pages of help: right stops on the last one, left goes back.
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.RIGHT, CanvasDriver.RIGHT);
        assertEquals(2, RoleGameCanvas.stateTimer);
        CanvasDriver.press(canvas, CanvasDriver.LEFT);
        assertEquals(1, RoleGameCanvas.stateTimer);
        CanvasDriver.press(canvas, CanvasDriver.BACK);
        assertEquals(2, RoleGameCanvas.screenState);
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        assertEquals(6, RoleGameCanvas.screenState);
        CanvasDriver.press(canvas, CanvasDriver.SOFT_RIGHT);
        assertEquals(2, RoleGameCanvas.screenState);
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        assertEquals(4, RoleGameCanvas.screenState);
        CanvasDriver.press(canvas, CanvasDriver.BACK);
        assertEquals(2, RoleGameCanvas.screenState);
    }

    @Test
    public void settingsSwitchSoundVibrationAndShadow() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        // Two lefts reach the item that three rights reached in the last test, so the cursor wraps
        // round the menu.
        CanvasDriver.press(canvas, CanvasDriver.LEFT, CanvasDriver.LEFT, CanvasDriver.FIRE);
        assertEquals(4, RoleGameCanvas.screenState);
        // Down marks the chosen switch off and up marks it on, fire applies the mark, and right
        // steps on in the order sound, vibration, shadow.
        CanvasDriver.press(canvas, CanvasDriver.DOWN, CanvasDriver.FIRE);
        assertFalse(RoleGameCanvas.soundOn);
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.DOWN, CanvasDriver.FIRE);
        assertFalse(RoleGameCanvas.vibrateOn);
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.UP, CanvasDriver.FIRE);
        assertTrue(RoleGameCanvas.shadowOn);
        // Fire applies the chosen switch's own mark, whatever the last one moved: sound stays off.
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        assertFalse(RoleGameCanvas.soundOn);
        // Sound switched on again starts the menu's music.
        CanvasDriver.press(canvas, CanvasDriver.UP, CanvasDriver.FIRE);
        assertTrue(RoleGameCanvas.soundOn);
        assertNotNull(canvas.engine.musicPlayer);
    }

    @Test
    public void menuPetalsLeaveTheQueueWhenTheirTimeIsUp() throws Exception {
        RoleGameCanvas canvas = CanvasDriver.menu(CanvasDriver.start());
        CanvasDriver.frames(canvas, 30);
        assertTrue(SpriteQueue.entries.size() > 0);
        // About adds no petals: every one falls out, the first (id 0) too.
        CanvasDriver.press(canvas, CanvasDriver.RIGHT, CanvasDriver.RIGHT, CanvasDriver.FIRE);
        assertEquals(6, RoleGameCanvas.screenState);
        // Ninety frames are taken as enough for every petal's time to run out.
        CanvasDriver.frames(canvas, 90);
        assertEquals(0, SpriteQueue.entries.size());
    }
}
