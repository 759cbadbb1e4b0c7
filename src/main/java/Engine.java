/*
 * Runs the game on a canvas: the loop moves the player by its velocity times the elapsed
 * milliseconds, carrying sub-pixel remainders between frames, then updates the camera and repaints
 * about every 20 ms. Key presses and releases set or clear the player's velocity on one axis.
 * Paint draws the level's segments, markers and the player through the camera's viewport.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Engine extends Canvas implements Runnable {
	public static int screenWidth;
	public static int screenHeight;
	public static Level level;
	public static Sprite[] sprites;
	public Mover camera;
	// the player's move below a pixel, in 1/64 pixel, carried to the next frame
	private int restX;
	private int restY;
	
	public Engine() throws IOException {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		level = new Level(this);
		camera = new Mover();
		camera.reset();
	}
	
	/**
	 * Nodes are stored interleaved, so node i's x sits at index 2i and its y at 2i + 1.
	 */
	public static int nodeX(int index) {
		return level.nodes[index << 1];
	}
	
	public static int nodeY(int index) {
		return level.nodes[(index << 1) + 1];
	}
	
	public void run() {
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			int delta = (int)(now - last);
			last = now;
			Actor player = level.player;
			// With velocity -3, 20 ms and no rest, moveX is -60: -60 >> 6 moves -1 pixel and -60 &
			// 63 keeps 4, because the shift floors and the mask stays within 0 to 63 even for
			// negative moves.
			int moveX = player.velocityX * delta + restX;
			int moveY = player.velocityY * delta + restY;
			player.posX += moveX >> 6;
			player.posY += moveY >> 6;
			restX = moveX & 63;
			restY = moveY & 63;
			camera.update(delta);
			repaint();
			try {
				Thread.sleep(20);
			} catch (InterruptedException exception) {
			}
		}
	}
	
	protected void keyPressed(int keyCode) {
		steer(getGameAction(keyCode), level.player.speed);
	}
	
	protected void keyReleased(int keyCode) {
		// Releasing either key of an axis zeroes that axis, even while the opposite key is still
		// held.
		steer(getGameAction(keyCode), 0);
	}
	
	private void steer(int action, int speed) {
		Actor player = level.player;
		if (action == LEFT) player.velocityX = -speed;
		if (action == RIGHT) player.velocityX = speed;
		if (action == UP) player.velocityY = -speed;
		if (action == DOWN) player.velocityY = speed;
	}
	
	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setClip(camera.offsetX, camera.offsetY, camera.width, camera.height);
		// After this, world point (camera.x, camera.y) is drawn at the viewport's top-left corner.
		g.translate(camera.offsetX - camera.x, camera.offsetY - camera.y);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < level.objectCounts[7]; i++) {
			short[] ends = ((Segment)level.objects[7][i]).nodes;
			g.drawLine(nodeX(ends[0]), nodeY(ends[0]), nodeX(ends[1]), nodeY(ends[1]));
		}
		for (int i = 0; i < level.objectCounts[9]; i++) {
			Marker marker = (Marker)level.objects[9][i];
			g.drawLine(marker.focusX - 4, marker.focusY, marker.focusX + 4, marker.focusY);
			g.drawLine(marker.focusX, marker.focusY - 4, marker.focusX, marker.focusY + 4);
		}
		g.fillRect(level.player.posX - 4, level.player.posY - 4, 8, 8);
	}
}
