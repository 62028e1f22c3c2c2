import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game once per test run, as the host does, and puts the world back between tests.
 */
final class GameStart {

    private static Vector startUnits;

    static World world() {
        if (startUnits == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Game"});
            waitFor(() -> Unit.world != null && Unit.world.isShown());
            startUnits = (Vector) Unit.world.units.clone();
        }
        World world = Unit.world;
        for (int i = world.units.size() - 1; i >= 0; i--) {
            if (!startUnits.contains(world.units.elementAt(i))) {
                world.units.removeElementAt(i);
            }
        }
        world.reachMap = new byte[world.mapHeight][world.mapWidth];
        world.stage = 0;
        world.flags = 0;
        world.turn = 0;
        Unit.hardMode = false;
        Unit.leader = null;
        Unit.bestStats = null;
        return world;
    }

    /**
     * A unit of the given type and team at a tile, with stats and items from initStats; off the
     * map when inMap is false, so the loop leaves it alone.
     */
    static Unit unit(int unitType, int team, int tileX, int tileY, boolean inMap, int weapon) {
        Unit unit = Unit.spawn((byte) unitType, (byte) team, tileX, tileY, inMap);
        unit.action = (byte) weapon;
        unit.maxHp = 20;
        unit.level = 2;
        Unit.initStats(unit);
        return unit;
    }

    /**
     * Waits up to ten seconds for the world's loop to make the condition true.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The text of the latest message, waiting or on screen.
     */
    static String lastMessage(World world) {
        synchronized (world.units) {
            Object[] message = world.messages.isEmpty() ? world.message : (Object[]) world.messages.lastElement();
            return (String) message[1];
        }
    }
}
