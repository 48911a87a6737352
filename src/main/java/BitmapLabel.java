import javax.microedition.lcdui.Graphics;

/**
 * <code>BitmapLabel</code> draws text from bitmapped fonts, using a set of <code>glyphBounds</code>
 * to locate the source glyphs in the font images <code>textImage</code> and <code>textLargeImage</code>.
 */
final class BitmapLabel extends Drawable {

	/** printable string content of the label*/
	String text;
	/** x-position of the label's center, in screen pixels*/
	int x;
	/** y-position of the text's first line, in pixels from top down*/
	int y;
	/** if nonnegative, text will be wrapped in lines no wider than this many pixels*/
	int width;
	/** if nonnegative, text will be clipped to this drawn height*/
	int limit;
	/** if true, use large font and larger line height*/
	boolean large;
	/** line spacing value; kept on copy but not used for layout*/
	int spacing;

	/**
	 * Creates an empty label.
	 */
	public BitmapLabel() {
	}

	/**
	 * Constructor for a BitmapLabel object.
	 * @param text_	printable string content of the label
	 * @param x_		x-position of the label's center, in screen pixels
	 * @param y_		y-position of the text's top line, in pixels from top down
	 * @param width_	if nonnegative, text will be wrapped in lines no wider than this many pixels
	 * @param limit_	if nonnegative, text will be clipped to this drawn height
	 * @param large_	if true, use large font and larger line height
	 * @param spacing_	line spacing value
	 */
	private BitmapLabel(String text_, int x_, int y_,
				int width_, int limit_, boolean large_, int spacing_) {
		text = text_;
		x = x_;
		y = y_;
		width = width_;
		limit = limit_;
		large = large_;
		spacing = spacing_;
	}

	/**
	 * Resets this label to the specified unwrapped text.
	 */
	public final void init(String text_,
				  int x_, int y_) {
		text = text_;
		x = x_;
		y = y_;
		// -1 turns off wrapping and clipping, and large and spacing are reset, so a reused label
		// keeps nothing from its previous text.
		width = -1;
		limit = -1;
		large = false;
		spacing = 0;
	}

	/**
	 * Changes the limit height of this label.
	 * @param limit_	if nonnegative, text will be clipped to this drawn height
	 */
	public final void setLimit(int limit_) {
		limit = limit_;
	}

	/**
	 * Resets the content of this label to the specified text.
	 * @param text_	printable string content of the label
	 * @param x_		x-position of the label's center, in screen pixels
	 * @param y_		y-position of the text's top line, in pixels from top down
	 * @param width_	if nonnegative, text will be wrapped in lines no wider than this many pixels
	 */
	public final void initWrapped(String text_,
				  int x_, int y_, int width_) {
		text = text_;
		x = x_;
		y = y_;
		width = width_;
		// Clipping and the large font are reset here; call setLimit or enableLarge after this, not
		// before.
		limit = -1;
		large = false;
		spacing = 0;
	}

	/**
	 * Modifies this label to draw large text.
	 */
	public final void enableLarge() {
		large = true;
	}

	/**
	 * Draws this label's text to the display <code>Graphics</code> context.
	 * @param g			game display context passed from host <code>Canvas</code> object
	 * @param gamecanvas	the GameCanvas to be drawn onto
	 */
	public final void draw(Graphics g, GameCanvas gamecanvas) {
		if (width < 0) {
			// Unwrapped text is one line centered on x: a 40-pixel string at x 60 starts at 20.
			// Newlines are not broken here, only advanced over.
			drawLine(x - measure(text, gamecanvas) / 2, y, 0, text.length(),
					g, gamecanvas);
		}
		else {
			// The large line height is used only when the large image is loaded, matching
			// drawChar's fallback to the small font.
			int cellHeight = BitmapLabel.SMALL_LINE_HEIGHT;
			if (large && gamecanvas.textLargeImage != null)
				cellHeight = BitmapLabel.LARGE_LINE_HEIGHT;

			int pos = 0;
			int chars = 0;
			int lx = 0;
			int ln = 0;

			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == '\n') {
					// The newline is counted into the line it ends; it draws nothing but keeps
					// pos+chars in step with i.
					++chars;
					drawLine(x - lx / 2, y + ln * cellHeight, pos, chars,
							g, gamecanvas);
					pos = i + 1;
					chars = 0;
					ln++;
					lx = 0;
					// With draw false this only measures; the next line starts with the newline's
					// 4-pixel advance, as in measureHeight.
					lx += drawChar(0, 0, text.charAt(i), g, gamecanvas, false);
				}
				else {
					int cx = drawChar(0, 0, text.charAt(i), null, gamecanvas, false);
					// Strict less-than: a line stays narrower than width, and the glyph that would
					// reach it starts the next line. A glyph on an empty line is kept, however wide.
					if (lx + cx < width || lx == 0) {
						++chars;
						lx += cx;
					}
					else {
						drawLine(x - lx / 2, y + ln * cellHeight, pos, chars, g, gamecanvas);
						pos = i;
						// Step back so the glyph that did not fit is measured again as the first
						// of the new line.
						i--;
						chars = 0;
						ln++;
						lx = 0;
					}
				}
			}
			if (pos + chars < text.length())
				chars++;
			// The last line is drawn after the loop, centered by its accumulated width.
			drawLine(x - lx / 2, y + ln * cellHeight, pos, chars, g, gamecanvas);
		}
	}

	/**
	 * Draws a single line of this label's text.
	 * @param ox		screen pixel x-coordinate
	 * @param oy		screen pixel y-coordinate
	 * @param pos	string offset of line to draw
	 * @param chars	length of line to draw
	 * @param g		game display context passed from host <code>Canvas</code> object
	 */
	private void drawLine(int ox, int oy, int pos, int chars,
				   Graphics g, GameCanvas gamecanvas) {
		// Empty runs, such as two wraps in a row, draw nothing.
		if (chars < 1)
			return;

		int cHeight;
		if (large) {
			cHeight = BitmapLabel.LARGE_LINE_HEIGHT;
		}
		else {
			cHeight = BitmapLabel.SMALL_LINE_HEIGHT;
		}

		int lx = 0;

		// Lines wholly above the screen are skipped; partly visible ones are drawn and clipped.
		if (oy + cHeight < 0)
			return;

		for (int i = 0; i < chars; i++) {
			int ww = drawChar(ox + lx, oy, text.charAt(pos + i), g, gamecanvas, true);
			// -1 means this glyph is below the screen or the limit; later glyphs on the line share
			// its y, so stop.
			if (ww == -1)
				break;
			lx += ww;
		}
	}

	/**
	 * Measures and returns the width of the specified text, in pixels.
	 * @param s		the text string to measure
	 * @param gamecanvas	the GameCanvas to be drawn onto
	 * @return		text width in pixels
	 */
	public final int measure(String s, GameCanvas gamecanvas) {
		int lx = 0;
		for (int i = 0; i < s.length(); i++) {
			// Only advances are summed, so each newline adds 4 pixels and the result is a
			// single-line width.
			int cx = drawChar(0, y, s.charAt(i), null, gamecanvas, false);
			lx += cx;
		}
		return lx;
	}

	/**
	 * Measures and returns the height of the specified text, in pixels, with current wrap width.
	 * @param str	the text string to measure
	 * @param gamecanvas	the GameCanvas to be drawn onto
	 * @return		text height in pixels
	 */
	public final int measureHeight(String str, GameCanvas gamecanvas) {
		int lx = 0;
		int ln = 0;
		int cellHeight = BitmapLabel.SMALL_LINE_HEIGHT;

		if (large && gamecanvas.textLargeImage != null)
			cellHeight = BitmapLabel.LARGE_LINE_HEIGHT;

		// Unwrapped labels always report one line, whatever newlines the text holds.
		if (width < 0)
			return cellHeight;

		// This must break lines exactly as draw does, or the reported height will not match what
		// is drawn.
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '\n') {
				ln++;
				lx = 0;
				lx += drawChar(0, 0, str.charAt(i), null, gamecanvas, false);
			}
			else {
				int cx = drawChar(0, 0, str.charAt(i), null, gamecanvas, false);
				if (lx + cx < width || lx == 0) {
					lx += cx;
				}
				else {
					lx = 0;
					ln++;
					i--;
				}
			}
		}

		// Count the last line: two wrapped lines in the small font give 20 pixels.
		ln++;
		return ln * cellHeight;
	}

	/**
	 * Draws character <code>ch</code> from the bitmapped font image
	 * at pixel position <code>ox,oy</code> on the display context <code>g</code>.
	 * 		<br>characters outside the supported range are not drawn, but still advance the position.
	 * @param ox		screen pixel x-coordinate
	 * @param oy		screen pixel y-coordinate
	 * @param ch		character to draw
	 * @param g		game display context passed from host <code>Canvas</code> object
	 * @param gamecanvas	this game's custom <code>GameCanvas</code>
	 * @param draw	drawing flag; false means width only
	 * @return			number of pixels advanced, or -1 if drawing is past the screen or limit height
	 */
	private int drawChar(int ox, int oy, char ch,
				Graphics g, GameCanvas gamecanvas, boolean draw) {

		// Only real drawing is cut off; measuring with draw false always returns an advance.
		if (draw) {
			if (limit == -1) {
				if (oy > gamecanvas.screenHeight)
					return -1;
			}
			else {
				// limit is compared with the glyph's bottom, oy plus one line height.
				if (oy + measureHeight("A",gamecanvas) > limit)
					return -1;
			}
		}

		// The default of 3 with no glyph gives a 4-pixel advance for space and unmapped
		// characters.
		int glyphEnd = 3;
		int glyphStart = 0;
		int cp = -1;

		// Upper and lower case share glyphs: 'a' and 'A' both map to 0, digits to 26-35, accented
		// letters to 46-65.
		if (ch > '`' && ch < '{') {
//			if a-z
			cp = ch - 97;
		}
		else if (ch > '@' && ch < '[') {
//			else if A-Z
			cp = ch - 65;
		}
		else if (ch > '/' && ch < ':') {
//			else if 0-9
			cp = ch - 22;
		}
		else if (ch > 191 && ch < 198) {
//			else if uc À-Å
			cp = ch - 146;
		}
		else if (ch > 223 && ch < 230) {
//			else if lc à-å
			cp = ch - 178;
		}
		else if (ch > 199 && ch < 208) {
//			else if uc È-Ï
			cp = ch - 148;
		}
		else if (ch > 231 && ch < 240) {
//			else if lc è-ï
			cp = ch - 180;
		}
		else if (ch > 208 && ch < 215) {
//			else if uc Ñ-Ö
			cp = ch - 149;
		}
		else if (ch > 240 && ch < 247) {
//			else if lc ñ-ö
			cp = ch - 181;
		}

		// The switch runs after the ranges and overrides them; every index stays within 0-76 to
		// fit glyphBounds.
		switch (ch) {
			case 39:
			case '’':
				cp = 41;
				break;
			case ' ':
				cp = -1;
				break;
			// Carriage return draws nothing and advances only 1 pixel.
			case 13:
				glyphEnd = 0;
				cp = -1;
				break;
			case 'Ù':
			case 'ù':
				cp = 66;
				break;
			case 'Ú':
			case 'ú':
				cp = 67;
				break;
			case 'Û':
			case 'û':
				cp = 68;
				break;
			case 'Ü':
			case 'ü':
				cp = 69;
				break;
			case 199:
			case 231:
				cp = 70;
				break;
			case 'Ý':
			case 'ý':
				cp = 71;
				break;
			case 'ß':
				cp = 72;
				break;
			case 191:
				cp = 73;
				break;
			case '"':
				cp = 74;
				break;
			case '@':
				cp = 75;
				break;
			case 161:
				cp = 76;
				break;
			case '#':
				cp = 42;
				break;
			case '*':
				cp = 43;
				break;
			case '?':
				cp = 38;
				break;
			case '!':
				cp = 37;
				break;
			case '.':
				cp = 36;
				break;
			case ':':
				cp = 40;
				break;
			case '-':
				cp = 39;
				break;
			case '%':
				cp = 44;
				break;
			case ',':
				cp = 45;
				break;
		}

		if (cp > -1) {
			if (large && gamecanvas.textLargeImage != null) {
//				large has separate bounds array
				glyphEnd = BitmapLabel.glyphBounds[1][cp];
				if (cp == 0)
					glyphStart = 0;
				else
					glyphStart = BitmapLabel.glyphBounds[1][cp - 1];
			}
			else {
				glyphEnd = BitmapLabel.glyphBounds[0][cp];
				if (cp == 0)
					glyphStart = 0;
				else
					glyphStart = BitmapLabel.glyphBounds[0][cp - 1];
			}
		}

		if (cp > -1 && draw) {
			if (large && gamecanvas.textLargeImage != null) {
				// Clip to the glyph cell, then draw the whole font image shifted so only that
				// glyph shows; the cell starts 3 pixels above oy, and the clip stays set
				// afterwards.
				g.setClip(ox, oy - 3, glyphEnd - glyphStart, BitmapLabel.LARGE_LINE_HEIGHT);
				// keep the glyph clip within the screen
				g.clipRect(0, 0, gamecanvas.screenWidth, gamecanvas.screenHeight);
				g.drawImage(gamecanvas.textLargeImage,
						ox - glyphStart,
						oy - 3,
						Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.setClip(ox, oy - 3, glyphEnd - glyphStart, BitmapLabel.SMALL_LINE_HEIGHT);
				g.clipRect(0, 0, gamecanvas.screenWidth, gamecanvas.screenHeight);
				g.drawImage(gamecanvas.textImage,
						ox - glyphStart,
						oy - 3,
						Graphics.TOP | Graphics.LEFT);
			}
		}

		return glyphEnd - glyphStart + 1;
	}

	/**
	 * Creates a memory copy of this label.
	 * @return	copy of this label
	 */
	public final Drawable copy() {
		// Every field is carried over, including spacing.
		return new BitmapLabel(text, x, y, width, limit, large, spacing );
	}

	/** large font line height*/
	public static int LARGE_LINE_HEIGHT = 13;
	/** small line height*/
	public static int SMALL_LINE_HEIGHT = 10;
	/** glyph end offsets in the bitmap fonts; row 0 for the small font, row 1 for the large font*/
	public static int[][] glyphBounds = new int[2][77];
}
