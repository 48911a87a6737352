import javax.microedition.lcdui.Graphics;

//this class draws a filled, colored disc with a ring of another color around its edge

final class Splash extends Drawable
{
	// (x, y) is the centre and size the diameter, in pixels.
	int x, y;	int size;
	int fillRed, fillGreen, fillBlue;
	int edgeRed, edgeGreen, edgeBlue;

	public Splash () { }

	public final void setFill (int r, int g, int b)
	{
		fillRed = r;
		fillGreen = g;
		fillBlue = b;
	}

	public final void setEdge (int r, int g, int b)
	{
		edgeRed = r;
		edgeGreen = g;
		edgeBlue = b;
	}

	public final void draw (Graphics g, GameCanvas canvas)
	{
		g.setColor (fillRed, fillGreen, fillBlue);
		g.fillArc (x - size / 2, y - size / 2, size, size, 0, 360);
		g.setColor (edgeRed, edgeGreen, edgeBlue);
		g.drawArc (x - size / 2, y - size / 2, size, size, 0, 360);
	}
	public final Drawable copy ()
	{
		Splash s = new Splash ();
		s.x = x;
		s.y = y;
		s.size = size;
		s.setFill (fillRed, fillGreen, fillBlue);
		s.setEdge (edgeRed, edgeGreen, edgeBlue);
		return s;
	}
}
