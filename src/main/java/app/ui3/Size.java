/*
 * Holds a mutable pair of integers, x and y.
 */
package app.ui3;

public final class Size {

	// fields
	public int x;
	public int y;

	// components
	public Size() {}
	
	public Size(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
