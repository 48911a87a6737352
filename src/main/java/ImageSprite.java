import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a drawable that draws an image at an anchored position
public final class ImageSprite extends Drawable {

    // the image this sprite draws
    Image image;
    // horizontal position
    public int offsetX;
    // vertical position
    public int offsetY;
    // horizontal anchor: 0 left, 1 center, 2 right
    public int anchorX;
    // vertical anchor: 0 top, 1 center, 2 bottom
    public int anchorY;

    // method to create an empty image sprite
    public ImageSprite() {
    }

    // method to create a new sprite from the given parameters
    private ImageSprite(Image image, int x, int y, int anchorX, int anchorY) {
        // Called only by copy.
        this.image = image;
        offsetX = x;
        offsetY = y;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    // method to set the sprite from the given parameters
    public final void set(Image image, int x, int y, int anchorX, int anchorY) {
        this.image = image;
        offsetX = x;
        offsetY = y;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    /**
     * image must be set first. The empty constructor leaves it null.
     */
    public final int getWidth() {
        return image.getWidth();
    }

    // method to display the image with the chosen anchor
    public final void draw(Graphics g, GameCanvas canvas) {
        // anchorX picks the Graphics anchor LEFT, HCENTER or RIGHT, and anchorY picks TOP, VCENTER
        // or BOTTOM. (offsetX, offsetY) is where that anchor point lands. An anchorX or anchorY
        // outside 0 to 2 draws nothing.
        switch (anchorX) {
        // left anchored
        case 0:
            switch (anchorY) {
            default:
                break;

            case 0:
                g.drawImage(image, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                g.drawImage(image, offsetX, offsetY, Graphics.VCENTER | Graphics.LEFT);
                break;

            case 2:
                g.drawImage(image, offsetX, offsetY, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            break;

        // horizontally centered
        case 1:
            switch (anchorY) {
            default:
                break;

            case 0:
                g.drawImage(image, offsetX, offsetY, Graphics.TOP | Graphics.HCENTER);
                break;

            case 1:
                g.drawImage(image, offsetX, offsetY, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case 2:
                g.drawImage(image, offsetX, offsetY, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            break;

        // right anchored
        case 2:
            switch (anchorY) {
            default:
                break;

            case 0:
                g.drawImage(image, offsetX, offsetY, Graphics.TOP | Graphics.RIGHT);
                break;

            case 1:
                g.drawImage(image, offsetX, offsetY, Graphics.VCENTER | Graphics.RIGHT);
                break;

            case 2:
                g.drawImage(image, offsetX, offsetY, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            break;
        }
    }

    // method to return a copy of the current sprite
    public final Drawable copy() {
        // The copy shares the same Image object. Its position and anchor fields are separate, so
        // later set calls here leave the copy unchanged.
        return new ImageSprite(image, offsetX, offsetY, anchorX, anchorY);
    }
}
