import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen and loop: the map, the units, effects, messages and popups.
 */
public final class World extends Canvas implements Runnable {

    /**
     * Per terrain: 0 plain, 1 forest, 2 water, 3 road, 4 fort, 5 mountain, 6 bridge, 7 wall. The
     * wall costs more than any movement budget.
     */
    public static final int[] moveCosts = {1, 2, 2, 1, 1, 3, 1, 1000};

    public static final byte[] terrainDefense = {0, 1, 0, 0, 2, 3, 0, 0};

    public static final byte[] terrainAvoid = {0, 15, 0, 0, 20, 30, 0, 0};

    private static final int[] terrainColors = {0x68b040, 0x2f7030, 0x3070d0, 0xc8b080, 0x909090, 0x806040,
            0xa07040, 0x404040};

    /**
     * Milliseconds between ticks, and how long each message is shown.
     */
    private static final int TICK = 50;

    private static final int MESSAGE_TIME = 1500;

    public Vector units = new Vector();

    public byte[] unitCounts = new byte[3];

    public Unit[][] unitSlots = new Unit[3][128];

    /**
     * Team 1 fights beside team 0; team 2 is the other side.
     */
    public byte[] teamAlliance = {0, 0, 1};

    public int mapWidth;

    public int mapHeight;

    private byte[][] terrain;

    public byte[][] reachMap;

    public int stage;

    public int flags;

    public int turn;

    public long time = System.currentTimeMillis();

    public int screenWidth;

    public int screenHeight;

    /**
     * Idle frames per side (0 for teams 0 and 1, 1 for team 2) and typeIndex.
     */
    private Frame[][][] unitFrames = new Frame[2][10][];

    public Sprite[][] unitSprites = new Sprite[2][10];

    public Sprite dustSprite;

    public Sprite itemIcons;

    /**
     * Running effects, and per effect {dx, dy, step, milliseconds left}.
     */
    Vector effects = new Vector();

    private Vector effectMoves = new Vector();

    /**
     * Waiting messages, each {title, text, icon, color}; message is the one on screen.
     */
    Vector messages = new Vector();

    Object[] message;

    private int messageTime;

    public Vector popups = new Vector();

    public Unit healTarget;

    public byte healTargetHp;

    public Unit attackingUnit;

    public boolean summoning;

    public World() {
        terrain = loadMap("/map.txt");
        mapHeight = terrain.length;
        mapWidth = terrain[0].length;
        reachMap = new byte[mapHeight][mapWidth];
        screenWidth = getWidth();
        screenHeight = getHeight();
        Image[] sheets = {loadImage("/units0.png"), loadImage("/units2.png")};
        for (int side = 0; side < 2; side++) {
            for (int type = 0; type < 10; type++) {
                Frame[] row = cutFrames(sheets[side], type * 24, 3, 24);
                unitFrames[side][type] = new Frame[]{row[0], row[1]};
                unitSprites[side][type] = new Sprite(new Frame[]{row[2]});
            }
        }
        itemIcons = new Sprite(cutFrames(loadImage("/icons.png"), 0, 13, 12));
        dustSprite = new Sprite(cutFrames(loadImage("/dust.png"), 0, 2, 8));
    }

    private static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    /**
     * count square frames of the given size, side by side from the left, at row y.
     */
    private static Frame[] cutFrames(Image image, int y, int count, int size) {
        Frame[] frames = new Frame[count];
        for (int i = 0; i < count; i++) {
            frames[i] = new Frame(image, i * size, y, size, size);
        }
        return frames;
    }

    /**
     * One line per map row, one digit (terrain 0 to 7) per tile.
     */
    private static byte[][] loadMap(String name) {
        String[] rows = Texts.load(name);
        byte[][] map = new byte[rows.length][];
        for (int y = 0; y < map.length; y++) {
            map[y] = new byte[rows[y].length()];
            for (int x = 0; x < map[y].length; x++) {
                map[y][x] = (byte) (rows[y].charAt(x) - '0');
            }
        }
        return map;
    }

    public byte terrainAt(int x, int y) {
        return terrain[y][x];
    }

    public Unit unitAt(int tileX, int tileY) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.tileX == tileX && unit.tileY == tileY && !unit.hasStatus((byte) 1)) {
                return unit;
            }
        }
        return null;
    }

    public Unit findUnit(byte kind) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.kind == kind) {
                return unit;
            }
        }
        return null;
    }

    /**
     * typeIndex -1 gives a sprite with no frames.
     */
    public Sprite createUnitSprite(byte team, byte typeIndex) {
        if (typeIndex == -1) {
            return new Sprite(new Frame[0]);
        }
        return new Sprite(unitFrames[team == 2 ? 1 : 0][typeIndex]);
    }

    /**
     * Gives the unit the frames of its team and typeIndex; reselect picks its weapon again.
     */
    public void refreshUnit(Unit unit, boolean reselect) {
        unit.frames = createUnitSprite(unit.team, unit.typeIndex).frames;
        if (reselect) {
            unit.selectBestItem();
        }
    }

    /**
     * A copy of template at x,y, moved by dx,dy and advanced step frames each tick, and dropped
     * after lifetime milliseconds.
     */
    public Sprite spawnEffect(Sprite template, int x, int y, int dx, int dy, int step, int lifetime) {
        Sprite effect = new Sprite(template);
        effect.setPosition(x, y);
        effects.addElement(effect);
        effectMoves.addElement(new int[]{dx, dy, step, lifetime});
        return effect;
    }

    /**
     * Queued behind the messages already waiting. color -1 is the default, white.
     */
    public void showMessage(String title, String text, Unit unit, Frame icon, int color, int last) {
        messages.addElement(new Object[]{title, text, icon, new Integer(color == -1 ? 0xffffff : color)});
    }

    /**
     * The caller adds the popup to popups once it has set it up.
     */
    public Popup createPopup(String title, String text, int y, int duration) {
        Popup popup = new Popup();
        popup.title = title;
        popup.text = text;
        popup.y = y;
        popup.duration = duration;
        return popup;
    }

    public void drawIcon(Graphics g, int icon, int x, int y, int width) {
        itemIcons.frames[icon].draw(g, x, y);
    }

    /**
     * hp of the unit's maxHp, over width pixels.
     */
    public void drawHpBar(Graphics g, Unit unit, byte hp, int x, int y, int width) {
        g.setColor(0x202020);
        g.fillRect(x, y, width, 4);
        if (unit.maxHp > 0) {
            g.setColor(0x40e040);
            g.fillRect(x, y, hp * width / unit.maxHp, 4);
        }
    }

    public void run() {
        while (true) {
            long now = System.currentTimeMillis();
            int elapsed = (int) (now - time);
            // The units vector is locked, as Vector's own methods lock it, so that no other
            // thread adds or removes a unit while a tick or a paint goes through them.
            synchronized (units) {
                time = now;
                tick(elapsed);
            }
            repaint();
            try {
                Thread.sleep(TICK);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void tick(int elapsed) {
        for (int i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).update();
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            Sprite effect = (Sprite) effects.elementAt(i);
            int[] move = (int[]) effectMoves.elementAt(i);
            if ((move[3] -= elapsed) <= 0) {
                effects.removeElementAt(i);
                effectMoves.removeElementAt(i);
                continue;
            }
            effect.setPosition(effect.posX + move[0], effect.posY + move[1]);
            for (int j = 0; j < move[2]; j++) {
                effect.nextFrame();
            }
        }
        if (message != null && (messageTime -= elapsed) <= 0) {
            message = null;
        }
        if (message == null && messages.size() > 0) {
            message = (Object[]) messages.elementAt(0);
            messages.removeElementAt(0);
            messageTime = MESSAGE_TIME;
        }
        for (int i = popups.size() - 1; i >= 0; i--) {
            Popup popup = (Popup) popups.elementAt(i);
            if ((popup.duration -= elapsed) <= 0) {
                popups.removeElementAt(i);
            }
        }
        // The heal step: one HP per tick up to healTargetHp.
        if (healTarget != null) {
            if (healTarget.hp < healTargetHp) {
                healTarget.hp++;
            } else {
                healTarget = null;
            }
        }
    }

    protected void paint(Graphics g) {
        synchronized (units) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int y = 0; y < mapHeight; y++) {
                for (int x = 0; x < mapWidth; x++) {
                    g.setColor(terrainColors[terrain[y][x]]);
                    g.fillRect(x * 24, y * 24, 24, 24);
                }
            }
            for (int i = 0; i < units.size(); i++) {
                ((Unit) units.elementAt(i)).draw(g, 0, 0);
            }
            for (int i = 0; i < effects.size(); i++) {
                ((Sprite) effects.elementAt(i)).draw(g, 0, 0);
            }
            for (int i = 0; i < popups.size(); i++) {
                Popup popup = (Popup) popups.elementAt(i);
                drawBox(g, popup.y - 24, popup.fillColor, popup.borderColor, popup.icon, popup.title, popup.text,
                        popup.textColor);
            }
            if (message != null) {
                drawBox(g, 0, 0, 0xffffff, (Frame) message[2], (String) message[0], (String) message[1],
                        ((Integer) message[3]).intValue());
            }
        }
    }

    /**
     * A box the width of the screen and 24 px high at y: the icon, then the title and the text.
     */
    private void drawBox(Graphics g, int y, int fill, int border, Frame icon, String title, String text,
                         int textColor) {
        g.setColor(fill);
        g.fillRect(0, y, screenWidth - 1, 23);
        g.setColor(border);
        g.drawRect(0, y, screenWidth - 1, 23);
        int x = 4;
        if (icon != null) {
            icon.draw(g, x, y + 6);
            x += icon.width + 4;
        }
        g.setColor(textColor);
        if (title != null) {
            Util.drawString(g, title, x, y + 12, 0, Graphics.LEFT | Graphics.VCENTER);
            x += Util.stringWidth((byte) 0, title) + 4;
        }
        Util.drawString(g, text, x, y + 12, 0, Graphics.LEFT | Graphics.VCENTER);
    }
}
