import javax.microedition.lcdui.Graphics;

/**
 * <code>Drawable</code> is an abstract class for immediate-mode drawing objects on the game screen <code>GameCanvas</code>.
 */
abstract class Drawable {

	/**
	 * Default constructor.
	 */
	public Drawable() {
	}

	/**
	 * Draws this object to the display graphics context; does nothing by default.
	 * @param g			game display context passed from host <code>Canvas</code> object
	 * @param gamecanvas	the GameCanvas to be drawn onto
	 */
	public void draw(Graphics g, GameCanvas gamecanvas) {
	}

	/**
	 * Creates a memory copy of this drawing instruction; by default returns this same instance.
	 * @return	reference to the Drawable's copy;
	 */
	public Drawable copy() {
		// This instance is shared by default; a subclass with mutable fields must override copy,
		// as BitmapLabel does, or the copies change together.
		return this;
	};
}
