public final class Popup {

    public String title;

    public String text;

    /**
     * The bottom edge of the popup on screen.
     */
    public int y;

    /**
     * Milliseconds left; the world's loop counts it down and drops the popup at 0.
     */
    public int duration;

    public Frame icon;

    public Unit unit;

    public int textColor = 0xffffff;

    public int borderColor = 0xffffff;

    public int fillColor = 0;
}
