import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Util {

    private static final Random random = new Random();

    /**
     * 0 to n - 1.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * min to max, both included.
     */
    public static int randomRange(int min, int max) {
        return min + random(max - min + 1);
    }

    public static int currentTime() {
        return (int) System.currentTimeMillis();
    }

    /**
     * The game's one font, id 0: the small system font.
     */
    private static Font font() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static int stringWidth(byte font, String s) {
        return font().stringWidth(s);
    }

    /**
     * MIDP refuses VCENTER for text, so it is placed here: y moves up by half the font height and
     * the text is drawn with TOP.
     */
    public static void drawString(Graphics g, String s, int x, int y, int font, int anchor) {
        Font f = font();
        g.setFont(f);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() / 2;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        g.drawString(s, x, y, anchor);
    }
}
