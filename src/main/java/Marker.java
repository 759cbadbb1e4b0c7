/**
 * A level point, which Engine draws as a cross at its focus.
 */
public final class Marker extends Entity {
	public short focusX;
	public short focusY;
}
