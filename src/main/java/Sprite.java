public final class Sprite {
	// one entry a frame
	public short[] frameWidths;
	public short[] frameHeights;
}
