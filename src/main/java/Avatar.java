/*
 * Moves a player avatar tile over an isometric scene from held direction keys, keeping the tile's
 * origin 25 pixels right of and 15 below its Unit's position. handleInput calls tryMove, which
 * drawImage and onUpdate then follow: drawImage re-derives the origin from the unit and draws
 * both, and onUpdate compares the origin with the one from the previous update to spawn trail
 * effects.
 */
import javax.microedition.lcdui.Image;

public final class Avatar extends IsoTile
{
	private int lastX, lastY;
	public Unit u;
	
	public Avatar(final Image image)
	{
		super((byte) 3, 160, 160, -60, -50, 120, 60, image);
	}

	public final void drawImage()
	{
		this.u.moving = false;
		this.u.facing = 1;
		this.originX = this.u.x + 25;
		this.originY = this.u.y + 15;
		super.drawImage();
		this.u.draw(false);
	}

	public final void onUpdate()
	{
		this.centerY = this.originY - 4;
		this.u.think(false);
		
		// Spawns only on every sixth frame and only if the origin moved since the last update; the
		// effect goes 31 pixels against the horizontal motion, so an origin of 104 after moving
		// right puts it at 73, and a purely vertical move puts it 31 to the right.
		if ((this.lastX != this.originX || this.lastY != this.originY) && (MainCanvas.frameCount % 6 == 0))
		{
			final int offsetX = (this.originX > this.lastX ? -1 : 1) * 31;
			EffectSpawner.spawn((short) (this.originX + offsetX), (short) (this.originY - 7), (byte) 1);
		}
		
		this.lastX = this.originX;
		this.lastY = this.originY;
	}
	
	private boolean tryMove(final int deltaX, final int deltaY)
	{
		// A step pressed against the 70..890 or 140..320 bounds still counts as a success, so the
		// sliding fallbacks in handleInput are not tried.
		final int newX = MathUtil.clamp(this.u.x + 25 + deltaX, 70, 890);
		final int newY = MathUtil.clamp(this.u.y + 15 + deltaY, 140, 320);
		
		// look for another tile (not an avatar) occupying the new spot
		boolean blocked = false;
		for (int n = Scene.tiles.size() - 1; n >= 0; n--)
		{
			final IsoTile tile = (IsoTile) Scene.tiles.elementAt(n);
			if (tile != this && !(tile instanceof Avatar) && tile.containsPoint(newX, newY))
			{
				blocked = true;
				break;
			}
		}
		
		if (!blocked)
		{
			this.originX = newX;
			this.originY = newY;
			this.u.x = this.originX - 25;
			this.u.y = this.originY - 15;
			return true;
		}
		return false;
	}

	public final void handleInput()
	{
		// Each held key first tries a straight 4-pixel step and then two diagonal slides; keys are
		// handled in turn, so up plus left moves on both axes.
		if (MenuController.keysHeld[MenuController.upKey])
		{
			if (!tryMove(0, -4))
				if (!tryMove(-4, -2))
					tryMove(4, -2);
		}
		if (MenuController.keysHeld[MenuController.downKey])
		{
			if (!tryMove(0, 4))
				if (!tryMove(-4, 2))
					tryMove(4, 2);
		}
		if (MenuController.keysHeld[MenuController.leftKey])
		{
			if (!tryMove(-4, 0))
				if (!tryMove(-4, -2))
					tryMove(-4, 2);
		}
		if (MenuController.keysHeld[MenuController.rightKey])
		{
			if (!tryMove(4, 0))
				if (!tryMove(4, -2))
					tryMove(4, 2);
		}
	}
}
