/*
 * Paints a white 176 by 208 background and tiles the first image over it from a scroll position
 * that each scroll call moves down by scrollSpeed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBackground {
    private GameCanvas canvas = null;
    private int scrollOffset = 320;
    private int scrollSpeed = 2;
    public int tileX = 0;
    public int tileY = 0;

    public ScrollingBackground(GameCanvas canvas) {
        this.canvas = canvas;
        tileX = 0;
        tileY = 0;
    }

    public final void scroll() {
        scrollOffset += scrollSpeed;
    }

    public final void draw(Graphics graphics, Image[] images) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 208);

        int tileHeight = images[0].getHeight();
        int tileWidth = images[0].getWidth();
        // Subtracting whole tiles keeps the start between 320 and 320 plus one tile height: height
        // 64 and offset 400 give a start of 336, so tiles land at 272, 208 and on up to -48.
        int tileCount = (scrollOffset - 320) / tileHeight;
        // tile the image from the scroll position up to the top of the screen
        for (int y = scrollOffset - tileCount * tileHeight; y > 0; y -= tileHeight) {
            graphics.drawImage(images[0], 0, y - tileHeight, 0);
        }
    }
}
