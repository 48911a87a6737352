import javax.microedition.lcdui.Graphics;

public final class Tile
        extends Drawable {

    int imageSet = 1;
    int posX;
    int posY;
    int frame;
    // the sprite group, 0 to 3, that the tile is drawn in; layer 3 is on top
    int layer = 1;

    public final void draw(Graphics g, GameCanvas screen) {
        int row;
        int col;
        if (this.imageSet == 1) {
            // Frames are numbered row by row across the sheet. For example, a 160-pixel-wide sheet
            // with 16-pixel tiles has 10 per row, so frame 23 is row 2, column 3.
            col = screen.tileSet16.getWidth() / screen.tileSize;
            row = this.frame / col;
            col = this.frame % col;
            // Clip to one tile inside the screen, then draw the whole sheet shifted so the chosen
            // tile falls in the clip. Other imageSet values draw nothing.
            g.setClip(this.posX, this.posY, screen.tileSize, screen.tileSize);
            g.clipRect(0, 0, screen.screenWidth, screen.screenHeight);
            g.drawImage(screen.tileSet16, this.posX - col * screen.tileSize, this.posY - row * screen.tileSize, Graphics.TOP | Graphics.LEFT);
        } else if (this.imageSet == 2) {
            col = screen.tileSet32.getWidth() / screen.doubleTileSize;
            row = this.frame / col;
            col = this.frame % col;
            g.setClip(this.posX, this.posY, screen.doubleTileSize, screen.doubleTileSize);
            g.clipRect(0, 0, screen.screenWidth, screen.screenHeight);
            g.drawImage(screen.tileSet32, this.posX - col * screen.doubleTileSize, this.posY - row * screen.doubleTileSize, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final Drawable copy() {
        Tile newObj = new Tile();
        newObj.posX = posX;
        newObj.posY = posY;
        newObj.frame = frame;
        newObj.layer = layer;
        newObj.imageSet = imageSet;
        return newObj;

    }
}
