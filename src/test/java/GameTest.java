/*
 * Boots the game once, headless on a 352x416 screen, for all tests. The tests run in name order
 * and share that one session, so each sees the player, camera and music the earlier ones left.
 * Keys are sent through the emulator's display access.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The game as MicroEmulator starts it: its classes live in the emulator's class loader, so they are reached by reflection.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	private static MIDlet midlet;
	private static Canvas engine;
	
	@BeforeClass
	public static void startEmulator() {
		Headless.main(new String[] { "--resizableDevice", "352", "416", "HarryMidlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		engine = (Canvas)Display.getDisplay(midlet).getCurrent();
	}
	
	private static Object get(Object owner, String name) throws Exception {
		// A String owner names a class, loaded through the MIDlet's loader, whose public static
		// field is read; any other owner has its public instance field read.
		if (owner instanceof String) return midlet.getClass().getClassLoader().loadClass((String)owner).getField(name).get(null);
		return owner.getClass().getField(name).get(owner);
	}
	
	private static int number(Object owner, String name) throws Exception {
		// Going through Number lets short and int fields compare alike.
		return ((Number)get(owner, name)).intValue();
	}
	
	private static void sound(String method, int... index) throws Exception {
		Class<?> player = midlet.getClass().getClassLoader().loadClass("SoundPlayer");
		// With no index the no-argument method is called; otherwise the int method is called with
		// the first index only.
		if (index.length == 0) player.getMethod(method).invoke(null);
		else player.getMethod(method, int.class).invoke(null, index[0]);
	}
	
	@Test
	public void startReadsLevelSnapsCameraToLeadAndPlaysMainMenu() throws Exception {
		Object level = get("Engine", "level");
		Object player = get(level, "player");
		Object camera = get(engine, "camera");
		assertEquals(4, ((short[])get(level, "objectCounts"))[7]);
		assertEquals(3, number(player, "facing"));
		// Before any key is pressed, the camera is expected 155 px left of the player and 196 px
		// above it.
		assertEquals(number(player, "posX") - 155, number(camera, "x"));
		assertEquals(number(player, "posY") - 196, number(camera, "y"));
		assertEquals(5, number("SoundPlayer", "current"));
	}
	
	@Test
	public void steeringMovesPlayerAndCameraFollowsToLead() throws Exception {
		Object player = get(get("Engine", "level"), "player");
		Object camera = get(engine, "camera");
		int startX = number(player, "posX");
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(engine.getKeyCode(Canvas.LEFT));
		display.keyPressed(engine.getKeyCode(Canvas.UP));
		Thread.sleep(300);
		assertEquals(-number(player, "speed"), number(player, "velocityY"));
		display.keyReleased(engine.getKeyCode(Canvas.LEFT));
		display.keyReleased(engine.getKeyCode(Canvas.UP));
		// Two seconds let the camera settle. It is expected to keep the up-left lead of 195 and
		// 220 px that MoverTest finds for a moving player, even though the player has stopped.
		Thread.sleep(2000);
		assertEquals(0, number(player, "velocityX"));
		assertTrue(number(player, "posX") < startX);
		assertEquals(2, number(camera, "direction"));
		assertEquals(number(player, "posX") - 195, number(camera, "x"));
		assertEquals(number(player, "posY") - 220, number(camera, "y"));
	}
	
	@Test
	public void steeringRightAndLeftMoveAtTheirSpeed() throws Exception {
		Object player = get(get("Engine", "level"), "player");
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int action : new int[] { Canvas.RIGHT, Canvas.LEFT }) {
			int startX = number(player, "posX");
			long start = System.currentTimeMillis();
			display.keyPressed(engine.getKeyCode(action));
			Thread.sleep(1000);
			display.keyReleased(engine.getKeyCode(action));
			long held = System.currentTimeMillis() - start;
			Thread.sleep(100);
			// Expected travel is the held milliseconds times speed over 64 pixels; 1000 ms at
			// speed 32 would give 500 px. The 8 px tolerance absorbs timing between key events and
			// frames, and the 100 ms pause lets the last frame land.
			assertEquals(held * number(player, "speed") / 64.0, Math.abs(number(player, "posX") - startX), 8);
		}
	}
	
	@Test
	public void switchingMusicStopsThePreviousTrack() throws Exception {
		sound("play", 6);
		assertEquals(6, number("SoundPlayer", "current"));
		Player[] players = (Player[])get("SoundPlayer", "players");
		// Playing track 6 must leave track 5, which was started at launch, no longer playing.
		assertNotEquals(Player.STARTED, players[5].getState());
		assertEquals(Player.STARTED, players[6].getState());
		sound("stop");
		assertEquals(-1, number("SoundPlayer", "current"));
		// Vibrate is only checked to return without throwing.
		sound("vibrate");
	}
}
