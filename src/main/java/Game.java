import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the World, places the units and runs the loop.
 */
public final class Game extends MIDlet {

    protected void startApp() {
        if (Unit.world != null) {
            return;
        }
        Unit.world = new World();
        place(0, 0, 1, 0, 5, 1);
        place(6, 0, 2, 0, 6, 18);
        place(9, 0, 3, 1, 6, 33);
        place(12, 2, 92, 6, 0, 11);
        place(15, 2, 93, 5, 0, 25);
        place(1, 2, 95, 6, 1, 2);
        Display.getDisplay(this).setCurrent(Unit.world);
        new Thread(Unit.world).start();
    }

    /**
     * A unit of the given type, team and kind at a tile, with a weapon and its starting stats.
     */
    private static void place(int unitType, int team, int kind, int tileX, int tileY, int weapon) {
        Unit unit = Unit.spawn((byte) unitType, (byte) team, tileX, tileY);
        unit.kind = (byte) kind;
        unit.action = (byte) weapon;
        unit.attackPower = 5;
        unit.hitRate = 5;
        unit.armor = 3;
        unit.maxHp = 20;
        unit.level = 3;
        Unit.initStats(unit);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
