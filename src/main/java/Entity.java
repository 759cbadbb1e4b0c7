/**
 * Base of the level's objects: a position, a type and a facing.
 */
public class Entity {
	public short posX;
	public short posY;
	public short type;
	public short facing;
}
