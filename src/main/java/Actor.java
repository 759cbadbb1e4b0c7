public final class Actor extends Entity {
	// velocities and speed in 1/64 pixel a millisecond
	public int velocityX;
	public int velocityY;
	public int speed;
	public int frame;
	/**
	 * Engine.run moves the player by posX and posY from Entity, not by these.
	 */
	public short x;
	public short y;
	public short originX;
	public short originY;
	public Entity target;
	public Entity linked;
	public Actor attached;
}
