/**
 * Moves a view rectangle toward a target each frame in 1/64 pixel fixed point and adds a decaying
 * shake. A caller sets a target for one update with setTarget or centerOn; otherwise update falls
 * back to follow. follow picks a target from the player's direction and the level mode, and
 * avoidWalls then pushes that target off nearby wall segments. update steps fixedX/fixedY toward
 * the target without overshooting and rebuilds x/y from them. saveState and restoreState keep one
 * copy of position, offsets and size.
 */
public final class Mover {
	// camera position in 1/64 pixel units
	public int fixedX;
	public int fixedY;
	/**
	 * Whole-pixel position, rebuilt from fixedX/fixedY on each moving update, plus any shake
	 * offset.
	 */
	public short x;
	public short y;
	public short offsetX;
	public short offsetY;
	public short targetX;
	public short targetY;
	public short defaultWidth = (short)Engine.screenWidth;
	public short defaultHeight = (short)Engine.screenHeight;
	public short width = defaultWidth;
	public short height = defaultHeight;
	public short savedX;
	public short savedY;
	public short savedOffsetX;
	public short savedOffsetY;
	public short savedWidth;
	public short savedHeight;
	/**
	 * True only from a setTarget call until the next update clears it; while false, update follows
	 * the player.
	 */
	public boolean targetSet;
	/**
	 * -1 means no override; any other value is used as the speed for one update and then cleared.
	 */
	public int speedOverride;
	/**
	 * Value 0 to 3 from directionOf; it keeps its old value when follow cannot derive a new one.
	 */
	public int direction;
	public short shakeX;
	public short shakeY;
	public int shakeTimer;
	public boolean paused;
	
	public Mover() {
		offsetX = 0;
		offsetY = 0;
	}
	
	public final boolean isAtTarget() {
		// Compares whole pixels, so a shake offset left on x/y counts as off target.
		if (x == targetX && y == targetY) return true;
		return false;
	}
	
	private void setTargetAvoidingWalls(int newTargetX, int newTargetY) {
		targetX = (short)newTargetX;
		targetY = (short)newTargetY;
		avoidWalls();
	}
	
	// maps the signs of a vector to one of four diagonal directions
	private static int directionOf(int dx, int dy) {
		// A zero component falls through to 3, so (0, -5) gives the same result as (4, 6).
		int result = 3;
		if (dx > 0 && dy > 0) result = 3;
		if (dx < 0 && dy < 0) result = 2;
		if (dx > 0 && dy < 0) result = 0;
		if (dx < 0 && dy > 0) result = 1;
		return result;
	}
	
	public final void follow(Actor actor, boolean snap) {
		switch (Engine.level.mode) {
			case 0:
			case 5:
				// Velocity decides the direction; a still actor uses the vector to actor.target,
				// and with no target the previous direction stays.
				if (actor.velocityX == 0 && actor.velocityY == 0) {
					if (actor.target != null)
						direction = directionOf((actor.target.posX - actor.posX), (actor.target.posY - actor.posY));
				} else
					direction = directionOf(actor.velocityX, actor.velocityY);
				// Each direction puts the actor at a different offset in the view; direction 3
				// with the actor at (500, 400) gives (345, 204) before the wall checks.
				if (direction == 3)
					setTargetAvoidingWalls(actor.posX - 155, actor.posY - 196);
				if (direction == 2)
					setTargetAvoidingWalls(actor.posX - 195, actor.posY - 220);
				if (direction == 0)
					setTargetAvoidingWalls(actor.posX - 155, actor.posY - 220);
				if (direction == 1)
					setTargetAvoidingWalls(actor.posX - 195, actor.posY - 196);
				break;
			case 2:
				if (actor.velocityX == 0 && actor.velocityY == 0) {
					// A still type-24 actor leaves the target alone unless snapping, and it
					// returns before the snap block.
					if (actor.type == 24 && !snap) return;
					if (actor.type == 25) {
						// Centres on the linked actor and returns, so the snap block is skipped
						// even when snap is true.
						setTargetAvoidingWalls(actor.linked.posX - Engine.screenWidth / 2, actor.linked.posY - Engine.screenHeight / 2);
						return;
					}
					if (actor.type == 28)
						direction = directionOf((actor.x - actor.originX), (actor.y - actor.originY));
					else if (actor.attached != null && actor.type == 22) {
						Sprite sprite = Engine.sprites[1];
						// Points toward the centre of the attached actor's current frame in sprite
						// 1, found by adding half its frame size to its position.
						direction = directionOf((actor.attached.posX + (sprite.frameWidths[actor.attached.frame] >> 1) - actor.posX),
									(actor.attached.posY + (sprite.frameHeights[actor.attached.frame] >> 1) - actor.posY));
					}
				} else
					direction = directionOf(actor.velocityX, actor.velocityY);
				if (direction == 3)
					setTargetAvoidingWalls(actor.posX - 155, actor.posY - 196);
				if (direction == 2)
					setTargetAvoidingWalls(actor.posX - 195, actor.posY - 220);
				if (direction == 0)
					setTargetAvoidingWalls(actor.posX - 155, actor.posY - 220);
				if (direction == 1)
					setTargetAvoidingWalls(actor.posX - 195, actor.posY - 196);
				break;
			case 1:
				setTargetAvoidingWalls(actor.posX - 110, actor.posY - 320);
				break;
			case 4:
				// Centres on the first marker in object group 9 and snaps at once, with no wall
				// check.
				setTarget((short)(((Marker)Engine.level.objects[9][0]).focusX - (width >> 1)), (short)(((Marker)Engine.level.objects[9][0]).focusY - (height >> 1)), true);
				break;
			default:
				break;
		}
		if (snap) {
			x = targetX;
			y = targetY;
			// Keeps the fixed-point position equal to the snapped pixels so the next update starts
			// at the target.
			fixedX = x << 6;
			fixedY = y << 6;
			Engine.level.refresh();
		}
	}
	
	public final void reset() {
		// Seeds direction with the player's facing, so a still player with no target still gets an
		// offset.
		direction = Engine.level.player.facing;
		follow(Engine.level.player, true);
		shakeX = 0;
		shakeY = 0;
		shakeTimer = 0;
		targetSet = false;
		speedOverride = -1;
		paused = false;
	}
	
	public final void centerOn(Entity entity, boolean snap) {
		// With width 240 and the entity at x 500, the target x is 380.
		setTarget((short)(entity.posX - (width >> 1)), (short)(entity.posY - (height >> 1)), snap);
	}
	
	public final void setTarget(short newTargetX, short newTargetY, boolean snap) {
		// Holds for only one update, so a fixed target has to be set again every frame.
		targetSet = true;
		targetX = newTargetX;
		targetY = newTargetY;
		if (snap) {
			x = targetX;
			y = targetY;
			fixedX = x << 6;
			fixedY = y << 6;
		}
	}
	
	public final void update(int delta) {
		if (paused) {
			return;
		}
		int speed = 7;
		if (speedOverride != -1) speed = speedOverride;
		// The override is spent here, whichever branch follows.
		speedOverride = -1;
		if (!targetSet) {
			follow(Engine.level.player, false);
			// Keeps the view 2 faster than a fast player, so player speed 9 gives 11; a type-25
			// player raises the speed to 10 when it would be 8 or less.
			if (Engine.level.player.speed >= speed) speed = Engine.level.player.speed + 2;
			if (Engine.level.player.type == 25 && 8 >= speed) speed = 10;
		}
		targetSet = false;
		// These are whole pixels and include any shake left on x/y.
		int dx = targetX - x;
		int dy = targetY - y;
		if (dx == 0 && dy == 0)
			applyShake(delta);
		else {
			int fixedTargetX = targetX << 6;
			int fixedTargetY = targetY << 6;
			int absDx = dx >= 0 ? dx : -dx;
			int absDy = dy >= 0 ? dy : -dy;
			int maxDistance = absDx > absDy ? absDx : absDy;
			// unit step along the dominant axis, scaled by 64
			int unitX = (dx << 6) / maxDistance;
			int unitY = (dy << 6) / maxDistance;
			// speed*delta is the travel in 1/64 pixels along the dominant axis, and the other axis
			// moves in proportion. With dx 10, dy 5, speed 7 and delta 2: unitX 64, unitY 32,
			// distance 14, so fixedX rises 14 and fixedY rises 7.
			int distance = speed * delta;
			int stepX = unitX * distance >> 6;
			int stepY = unitY * distance >> 6;
			// Each axis is clamped at its target so a large step cannot overshoot; an axis already
			// there is left alone.
			if (fixedX < fixedTargetX) {
				fixedX += stepX;
				if (fixedX > fixedTargetX) fixedX = fixedTargetX;
			} else if (fixedX > fixedTargetX) {
				fixedX += stepX;
				if (fixedX < fixedTargetX) fixedX = fixedTargetX;
			}
			if (fixedY < fixedTargetY) {
				fixedY += stepY;
				if (fixedY > fixedTargetY) fixedY = fixedTargetY;
			} else if (fixedY > fixedTargetY) {
				fixedY += stepY;
				if (fixedY < fixedTargetY) fixedY = fixedTargetY;
			}
			// Rebuilding from the fixed values drops the previous frame's shake before the new one
			// is added.
			x = (short)(fixedX >> 6);
			y = (short)(fixedY >> 6);
			applyShake(delta);
		}
	}
	
	// keeps the view target on the inner side of the nearest wall segments around the view centre
	private void avoidWalls() {
		Entity[] objects = Engine.level.objects[7];
		short count = Engine.level.objectCounts[7];
		int leftWall = -1;
		int leftDistance = 999999;
		int rightWall = -1;
		int rightDistance = 999999;
		int floorWall = -1;
		int floorDistance = 999999;
		int centerX = Engine.level.player.posX;
		int centerY = Engine.level.player.posY;
		// Measures from the view centre rather than the player when a target was set explicitly or
		// the player is type 25.
		if (targetSet || Engine.level.player.type == 25) {
			centerX = targetX + (width >> 1);
			centerY = targetY + (height >> 1);
		}
		for (int index = 0; index < count; index++) {
			Segment segment;
			if ((segment = (Segment)objects[index]).kind == 3) {
				int start = segment.nodes[0];
				int end;
				int spanX = Engine.nodeX(end = segment.nodes[1]) - Engine.nodeX(start);
				int spanY = Engine.nodeY(end) - Engine.nodeY(start);
				// Mostly horizontal segments are floor candidates, and the rest are side walls.
				if ((spanX < 0 ? -spanX : spanX) > (spanY < 0 ? -spanY : spanY)) {
					if ((Engine.nodeX(start) <= centerX && centerX <= Engine.nodeX(end))
						|| Engine.nodeX(end) <= centerX && centerX <= Engine.nodeX(start)) {
						// Interpolates the wall's y at centerX; spanX is non-zero here. A wall
						// from (0,100) to (200,140) with centerX 50 gives 110.
						int wallY = (Engine.nodeY(start)
									 + ((centerX - Engine.nodeX(start))
										* (Engine.nodeY(end) - Engine.nodeY(start))
										/ (Engine.nodeX(end) - Engine.nodeX(start))));
						// Only walls at or below the centre count, and the nearest is kept.
						if (centerY <= wallY) {
							int distance;
							if ((distance = wallY - centerY) < floorDistance) {
								floorDistance = distance;
								floorWall = index;
							}
						}
					}
				} else {
					if ((Engine.nodeY(start) <= centerY && centerY <= Engine.nodeY(end))
						|| Engine.nodeY(end) <= centerY && centerY <= Engine.nodeY(start)) {
						int wallX = (Engine.nodeX(start)
									 + ((centerY - Engine.nodeY(start))
										* (Engine.nodeX(end) - Engine.nodeX(start))
										/ (Engine.nodeY(end) - Engine.nodeY(start))));
						int distance;
						if ((distance = centerX - wallX) < 0)
							distance = -distance;
						// A downward segment with the centre on or right of it is a left wall; any
						// other segment with the centre on or left of it is a right wall.
						if (spanY > 0) {
							if (centerX >= wallX && distance < leftDistance) {
								leftDistance = distance;
								leftWall = index;
							}
						} else if (centerX <= wallX && distance < rightDistance) {
							rightDistance = distance;
							rightWall = index;
						}
					}
				}
			}
		}
		if (rightWall != -1) {
			int start = ((Segment)objects[rightWall]).nodes[0];
			int end;
			int spanX = (Engine.nodeX(end = ((Segment)objects[rightWall]).nodes[1]) - Engine.nodeX(start));
			int spanY = Engine.nodeY(end) - Engine.nodeY(start);
			// Cross product of the bottom-right corner against the segment; when it is negative,
			// targetX moves so that corner lies on the wall line at the view's bottom y.
			if ((((targetX + width) - Engine.nodeX(start)) * spanY
				 - ((targetY + height) - Engine.nodeY(start)) * spanX) < 0)
				targetX = (short)(Engine.nodeX(start)
							   + (((targetY + height) - Engine.nodeY(start)) * spanX / spanY) - width);
		}
		if (floorWall != -1) {
			int start = ((Segment)objects[floorWall]).nodes[0];
			int end;
			int spanX = (Engine.nodeX(end = ((Segment)objects[floorWall]).nodes[1]) - Engine.nodeX(start));
			int spanY = Engine.nodeY(end) - Engine.nodeY(start);
			// Same test with the bottom-left corner; a hit moves targetY so the bottom edge meets
			// the wall at targetX, then returns and skips the left wall.
			if (((targetX - Engine.nodeX(start)) * spanY
				 - ((targetY + height) - Engine.nodeY(start)) * spanX) < 0) {
				targetY = (short)(Engine.nodeY(start)
							   + ((targetX - Engine.nodeX(start)) * spanY / spanX) - height);
				return;
			}
		}
		if (leftWall != -1) {
			int start = ((Segment)objects[leftWall]).nodes[0];
			int end;
			int spanX = (Engine.nodeX(end = ((Segment)objects[leftWall]).nodes[1]) - Engine.nodeX(start));
			int spanY = Engine.nodeY(end) - Engine.nodeY(start);
			// Tests the top-left corner and moves targetX onto the wall line at targetY.
			if (((targetX - Engine.nodeX(start)) * spanY
				 - (targetY - Engine.nodeY(start)) * spanX) < 0)
				targetX = (short)(Engine.nodeX(start)
							   + ((targetY - Engine.nodeY(start)) * spanX / spanY));
		}
	}
	
	// offsets the view by the shake amount; every 40 time units the shake reverses and halves
	private void applyShake(int delta) {
		// The timer runs even without shake. shakeX 8 gives 8, -4, 2, -1, then 0; the shift rounds
		// toward negative, so 3 gives 3, -2, 1, -1, 0.
		shakeTimer += delta;
		if (shakeX != 0) {
			x += shakeX;
			if (shakeTimer > 40) {
				shakeX = (short)-shakeX;
				shakeX >>= 1;
			}
		}
		if (shakeY != 0) {
			y += shakeY;
			if (shakeTimer > 40) {
				shakeY = (short)-shakeY;
				shakeY >>= 1;
			}
		}
		if (shakeTimer > 40) shakeTimer = 0;
	}
	
	public final void saveState() {
		// Fixed coordinates, targets and shake are not saved.
		savedX = x;
		savedY = y;
		savedOffsetX = offsetX;
		savedOffsetY = offsetY;
		savedWidth = width;
		savedHeight = height;
	}
	
	public final void setState(short newX, short newY, short newWidth, short newHeight,
						  short newOffsetX, short newOffsetY) {
		// fixedX/fixedY are not changed, so the next moving update rebuilds x/y from the old fixed
		// values.
		x = newX;
		y = newY;
		width = newWidth;
		height = newHeight;
		offsetX = newOffsetX;
		offsetY = newOffsetY;
	}
	
	public final void restoreState() {
		x = savedX;
		y = savedY;
		offsetX = savedOffsetX;
		offsetY = savedOffsetY;
		width = savedWidth;
		height = savedHeight;
	}
	
	public final void shake(short amountX, short amountY) {
		shakeX = amountX;
		shakeY = amountY;
		// Restarting the timer gives the first reversal a full period.
		shakeTimer = 0;
	}
}
