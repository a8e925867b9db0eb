/*
 * Mutable pair of integer coordinates.
 */
package app.ui;

public final class Point2 
{
	public int posX, posY; // Position

	public Point2() {
	}

	public Point2(int x, int y) {
		this.posX = x;
		this.posY = y;
	}
}
