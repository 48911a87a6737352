import javax.microedition.lcdui.Graphics;

//this class draws a colored, one-pixel line to the display

final class ColorPen extends Drawable
{
	// The line runs from (x, y) to (width, height): width and height hold the end point, not a size.
	int x, y;	int width, height;
	int red, green, blue;

	public ColorPen () { }

	private ColorPen (int startX, int startY, int endX, int endY, int r, int g, int b)
	{
		x = startX;
		y = startY;
		width = endX;
		height = endY;
		red = r;
		green = g;
		blue = b;
	}

	public final void setColor (int r, int g, int b)
	{
		red = r;
		green = g;
		blue = b;
	}

	public final void draw (Graphics g, GameCanvas canvas)
	{
		g.setColor (red, green, blue);
		g.drawLine (x, y, width, height);
	}
	public final Drawable copy ()
	{
		return new ColorPen (x, y, width, height, red, green, blue);
	}
}
