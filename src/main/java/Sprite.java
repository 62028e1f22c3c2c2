import javax.microedition.lcdui.Graphics;

public class Sprite {

    public Frame[] frames;

    public int frame;

    public short posX;

    public short posY;

    public int width;

    public int height;

    /**
     * The size is that of the first frame; with no frames the sprite draws nothing.
     */
    public Sprite(Frame[] frames) {
        this.frames = frames;
        if (frames.length > 0) {
            width = frames[0].width;
            height = frames[0].height;
        }
    }

    /**
     * The template's frames and size, at 0,0.
     */
    public Sprite(Sprite template) {
        this(template.frames);
    }

    public void setPosition(int x, int y) {
        posX = (short) x;
        posY = (short) y;
    }

    public void nextFrame() {
        if (frames.length > 0) {
            frame = (frame + 1) % frames.length;
        }
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        if (frames.length > 0) {
            frames[frame].draw(g, posX + offsetX, posY + offsetY);
        }
    }
}
