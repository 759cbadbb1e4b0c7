import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

public final class Level {
	public short mode;
	// object groups: 7 holds the Segments, 9 the Markers
	public Entity[][] objects = new Entity[10][0];
	public short[] objectCounts = new short[10];
	// node i is at (nodes[2 * i], nodes[2 * i + 1])
	public short[] nodes;
	public Actor player;
	private Canvas view;
	
	// reads /level.dat: mode, nodes, segments, markers and the player, every number a short
	public Level(Canvas view) throws IOException {
		this.view = view;
		DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/level.dat"));
		mode = input.readShort();
		// The file gives the node count, and each node takes two shorts, so 3 nodes read 6 values.
		nodes = new short[input.readShort() << 1];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = input.readShort();
		// The count is kept as read, and a negative one makes the array allocation throw.
		objects[7] = new Entity[objectCounts[7] = input.readShort()];
		for (int i = 0; i < objectCounts[7]; i++) {
			Segment segment = new Segment();
			segment.kind = input.readShort();
			segment.nodes = new short[] { input.readShort(), input.readShort() };
			objects[7][i] = segment;
		}
		objects[9] = new Entity[objectCounts[9] = input.readShort()];
		for (int i = 0; i < objectCounts[9]; i++) {
			Marker marker = new Marker();
			marker.focusX = input.readShort();
			marker.focusY = input.readShort();
			objects[9][i] = marker;
		}
		player = new Actor();
		// These fields must follow the file's order: type, position, facing, then speed.
		player.type = input.readShort();
		player.posX = input.readShort();
		player.posY = input.readShort();
		player.facing = input.readShort();
		player.speed = input.readShort();
		input.close();
	}
	
	// repaints the whole view after the camera jumps
	public void refresh() {
		view.repaint();
	}
}
