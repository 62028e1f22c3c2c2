/*
 * Names a rectangle inside a shared image and draws only that rectangle at a chosen screen point;
 * World cuts its sheets into these.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation frame: a region of an image.
 */
public final class Frame {

    public Image image;

    public int x;

    public int y;

    public int width;

    public int height;

    public Frame(Image image, int x, int y, int width, int height) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void draw(Graphics g, int x, int y) {
        // Transform 0 draws the region unrotated and unmirrored, with its top-left corner at x,y.
        g.drawRegion(image, this.x, this.y, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
