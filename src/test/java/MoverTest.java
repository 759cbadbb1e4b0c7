/*
 * Tests the camera's follow, update, scripted-target, shake and save/restore behaviour directly on
 * a Mover, with the room read from level.dat and no emulator. Each test gets a fresh Mover and a
 * freshly read level. place moves the player and calls follow with false as its second argument.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The camera in level.dat's room, walls at x 0 and 1000 and a floor at y 800, on a 352x416 screen.
public class MoverTest {
	private Actor player;
	private Mover camera;
	
	@Before
	public void setUp() throws Exception {
		Engine.screenWidth = 352;
		Engine.screenHeight = 416;
		Engine.level = new Level(null);
		player = Engine.level.player;
		camera = new Mover();
		// as reset() leaves it; reset() itself repaints the Engine canvas, which needs the emulator
		camera.speedOverride = -1;
	}
	
	private void place(int x, int y) {
		player.posX = (short)x;
		player.posY = (short)y;
		camera.follow(player, false);
	}
	
	@Test
	public void updateBringsTheViewToTheLeadOfTheMovingPlayer() {
		// Only the velocities change and nothing here moves the player. After three one-second
		// updates, the view settles on the up-left lead of 195 px left and 220 px above the
		// player, whose level.dat position these numbers put at (500, 500).
		player.velocityX = -player.speed;
		player.velocityY = -player.speed;
		for (int i = 0; i < 3; i++)
			camera.update(1000);
		assertEquals(2, camera.direction);
		assertEquals(500 - 195, camera.x);
		assertEquals(500 - 220, camera.y);
	}
	
	@Test
	public void scriptedMoveGoesAtItsSpeedAndStopsOnTheTarget() {
		camera.setTarget((short)640, (short)320, false);
		camera.update(64);
		// After 64 ms toward (640, 320), the view has moved 7 px across and 3 px down.
		assertEquals(7, camera.x);
		assertEquals(3, camera.y);
		assertFalse(camera.isAtTarget());
		camera.setTarget((short)640, (short)320, false);
		// A step far longer than needed is expected to stop exactly on the target.
		camera.update(100000);
		assertEquals(640, camera.x);
		assertEquals(320, camera.y);
		assertTrue(camera.isAtTarget());
	}
	
	@Test
	public void shakeOffsetsTheViewThenReversesAndHalvesAfter40Ms() {
		camera.setTarget((short)100, (short)100, true);
		// The shake first adds (8, -4). By 45 ms in, which is past 40 ms, it is reversed and
		// halved to (-4, 2), giving 96 and 102.
		camera.shake((short)8, (short)-4);
		camera.update(10);
		assertEquals(108, camera.x);
		assertEquals(96, camera.y);
		camera.setTarget((short)100, (short)100, false);
		camera.update(35);
		camera.setTarget((short)100, (short)100, false);
		camera.update(10);
		assertEquals(96, camera.x);
		assertEquals(102, camera.y);
	}
	
	@Test
	public void restoreStateBringsBackTheSavedViewport() {
		camera.setState((short)1, (short)2, (short)100, (short)80, (short)10, (short)20);
		camera.saveState();
		camera.setState((short)5, (short)6, (short)50, (short)40, (short)0, (short)0);
		camera.restoreState();
		assertEquals(1, camera.x);
		assertEquals(2, camera.y);
		assertEquals(100, camera.width);
		assertEquals(80, camera.height);
		assertEquals(10, camera.offsetX);
		assertEquals(20, camera.offsetY);
	}
	
	@Test
	public void wallsPushTheViewTargetBackIntoTheRoom() {
		place(50, 500);
		assertEquals(0, camera.targetX);
		place(950, 500);
		// Near the right wall, the view's right edge rests on the wall: 1000 - 352 = 648. Near the
		// floor, its bottom edge rests on the floor: 800 - 416 = 384.
		assertEquals(1000 - 352, camera.targetX);
		place(500, 750);
		assertEquals(800 - 416, camera.targetY);
	}
	
	@Test
	public void levelModesChooseTheirOwnTargets() {
		Engine.level.mode = 1;
		place(500, 500);
		// Mode 1 is expected to ignore the player and use the fixed target (390, 180).
		assertEquals(390, camera.targetX);
		assertEquals(180, camera.targetY);
		Engine.level.mode = 4;
		place(500, 500);
		assertEquals(500 - 176, camera.targetX);
		assertEquals(300 - 208, camera.targetY);
		Engine.level.mode = 2;
		player.type = 24;
		place(700, 600);
		assertEquals(500 - 176, camera.targetX);
		player.type = 25;
		player.linked = new Entity();
		player.linked.posX = 400;
		player.linked.posY = 300;
		place(500, 500);
		// For type 25, the view centres on the linked entity, half a screen back from it: 400 -
		// 176 and 300 - 208.
		assertEquals(400 - 176, camera.targetX);
		assertEquals(300 - 208, camera.targetY);
		player.type = 22;
		player.attached = new Actor();
		player.attached.posX = 300;
		player.attached.posY = 300;
		Engine.sprites = new Sprite[2];
		Engine.sprites[1] = new Sprite();
		Engine.sprites[1].frameWidths = new short[] { 20 };
		Engine.sprites[1].frameHeights = new short[] { 10 };
		place(500, 500);
		assertEquals(2, camera.direction);
		assertEquals(500 - 195, camera.targetX);
		assertEquals(500 - 220, camera.targetY);
	}
}
