/**
 * Engine draws every Segment as a white line, whatever its kind.
 */
public final class Segment extends Entity {
	// kind 3 is a wall
	public short kind;
	// indices of the two end nodes
	public short[] nodes;
}
