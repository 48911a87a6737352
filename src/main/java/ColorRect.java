/*
 * Holds a rectangle and an RGB color and fills it when drawn; setBounds and the private
 * constructor take corner coordinates and store them as origin plus size.
 */
import javax.microedition.lcdui.Graphics;

//this class draws a filled, colored rectangle to the display

final class ColorRect extends Drawable
{
	int x, y;	int width, height;
	int red, green, blue;
	
	public ColorRect () { }

	private ColorRect (int left, int top, int right, int bottom, int r, int g, int b)	
	{		
		x = left;
		y = top;
		// Right edge minus left edge, so left 10 and right 50 give width 40.
		width = right - left;
		height = bottom - top;
		red = r;
		green = g;
		blue = b;
	}
	
	public final void setBounds (int left, int top, int right, int bottom, int r, int g, int b)
	{
		x = left;		y = top;
		width = right - left;
		height = bottom - top;
		red = r;
		green = g;
		blue = b;
	}
	
	public final void draw (Graphics g, GameCanvas canvas)
	{
		g.setColor (red, green, blue);
		g.fillRect (x, y, width, height);
	}
	public final Drawable copy ()
	{
		// Passing x + width as the right edge lets the constructor rebuild the same width.
		return new ColorRect (x, y, x + width, y + height, red, green, blue);
	}
}
