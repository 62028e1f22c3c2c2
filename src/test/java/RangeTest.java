/*
 * Checks how units spread movement reach over terrain and other units, how findPath follows that
 * reach, how tile cost depends on move type, map edge and team, and which units and tiles fall in
 * an attack range. Each test starts from the shared start world built by GameStart. Each test
 * reads its results from the world's reachMap grid, which is flattened row by row so that a whole
 * map compares as one string.
 */
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Movement range and paths, attack range and targets.
 */
public class RangeTest {

    /**
     * Set before every test from GameStart.world(). The tests read its reachMap, its units list
     * and its unitAt lookup.
     */
    private World world;

    @Before
    public void setUp() {
        world = GameStart.world();
    }

    /**
     * Walks y in the outer loop and x in the inner one, and appends each byte as a decimal number
     * with a '/' after each row, so a 2x2 grid of 1,2 over 3,0 gives "12/30/". Values of two or
     * more digits run into their neighbours, so a row can be longer than the map is wide.
     */
    private static String rows(byte[][] table) {
        StringBuffer out = new StringBuffer();
        for (int y = 0; y < table.length; y++) {
            for (int x = 0; x < table[y].length; x++) {
                out.append(table[y][x]);
            }
            out.append('/');
        }
        return out.toString();
    }

    @Test
    public void markMoveRangeSpendsTerrainCostsAndFindPathFollowsIt() {
        // Budget 3 at 4,3: the mountain above costs 3, the water to the left 2, the wall at 5,4
        // more than any budget, and the map ends at x 6.
        Unit unit = GameStart.unit(0, 0, 4, 3, false, 1);
        unit.markMoveRange(world.reachMap);
        // Each tile holds the budget left on arrival: 3 at the start, 3-1=2 at 5,3 and 4,4, 3-2=1
        // on the water at 3,3, and 2-1=1 at 6,3 and 5,2. The mountain at 4,2 would leave 0, so it
        // stays unmarked.
        assertEquals("0000000/0000000/0000010/0001321/0000200/0000100/0000000/", rows(world.reachMap));
        // Element 0 is the start tile, followed by one short[]{x, y} per step, so the two-step
        // move to 6,3 has three elements.
        Vector path = unit.findPath(4, 3, 6, 3);
        assertEquals(3, path.size());
        assertArrayEquals(new short[]{5, 3}, (short[]) path.elementAt(1));
        assertArrayEquals(new short[]{6, 3}, (short[]) path.elementAt(2));
    }

    @Test
    public void spreadReachStopsAtEnemiesAndPassesAllies() {
        Unit unit = GameStart.unit(0, 0, 2, 0, false, 1);
        GameStart.unit(0, 2, 3, 0, true, 1);
        GameStart.unit(0, 1, 1, 0, true, 1);
        unit.markMoveRange(world.reachMap);
        // reachMap is indexed [y][x]. The team 2 tile 3,0 is never entered, but the team 1 tile
        // 1,0 is entered with 3-1=2 and 0,0 beyond it with 1. Tile 3,1 gets 1 by going round
        // through 2,1.
        assertEquals(0, world.reachMap[0][3]);
        assertEquals(2, world.reachMap[0][1]);
        assertEquals(1, world.reachMap[0][0]);
        assertEquals(1, world.reachMap[1][3]);
    }

    @Test
    public void spreadReachWithStopOnUnitEndsOnTheFirstFreeTile() {
        GameStart.unit(0, 0, 2, 0, true, 1);
        // The start tile 2,0 holds a unit, so the spread marks 3 there and 2 on 2,1 and marks
        // nothing else. The call returns true.
        assertTrue(Unit.spreadReach(world.reachMap, 2, 0, 3, -1, (byte) 0, (byte) 0, true));
        assertEquals("0030000/0020000/0000000/0000000/0000000/0000000/0000000/", rows(world.reachMap));
    }

    @Test
    public void getTileCostByMoveTypeEdgeAndAlliance() {
        // The arguments are tile x, tile y, move type and the mover's team. The water at 2,3 costs
        // 2, 3 or 1 for move types 0, 4 and 5.
        assertEquals(2, Unit.getTileCost(2, 3, (byte) 0, (byte) 0));
        assertEquals(3, Unit.getTileCost(2, 3, (byte) 4, (byte) 0));
        assertEquals(1, Unit.getTileCost(2, 3, (byte) 5, (byte) 0));
        assertEquals(3, Unit.getTileCost(4, 2, (byte) 5, (byte) 0));
        // Tiles past either edge of the 7x7 map, x -1 or y 7, cost 10000.
        assertEquals(10000, Unit.getTileCost(-1, 0, (byte) 0, (byte) 0));
        assertEquals(10000, Unit.getTileCost(0, 7, (byte) 0, (byte) 0));
        // The start placed team 2 at 6,0: team 1 is on team 0's side.
        assertEquals(1000, Unit.getTileCost(6, 0, (byte) 0, (byte) 1));
        // The same tile costs only 1 for a mover of team 2, the team standing on it.
        assertEquals(1, Unit.getTileCost(6, 0, (byte) 0, (byte) 2));
        // A hidden clone stands at 0,0 but is not on the map.
        Unit.cloneUnit(world.unitAt(6, 0));
        assertEquals(1, Unit.getTileCost(0, 0, (byte) 0, (byte) 0));
        // Because the clone is not on the map, getUnitsInRange from 1,0 also finds nothing.
        assertEquals(0, GameStart.unit(0, 0, 1, 0, false, 1).getUnitsInRange(1, 0, (byte) 0).length);
    }

    @Test
    public void targetsInTheRangeRingIncludingWallMarkers() {
        // The bow reaches exactly two tiles; the wall at 5,4 is two tiles from 4,5.
        Unit archer = GameStart.unit(15, 0, 4, 5, true, 25);
        Unit enemy = GameStart.unit(0, 2, 6, 5, true, 1);
        Unit near = GameStart.unit(0, 2, 4, 4, true, 1);
        Unit ally = GameStart.unit(0, 1, 2, 5, true, 1);
        assertTrue(archer.canTarget(archer.action, enemy, 6, 5, false));
        // The unit at 4,4 is one tile away, inside the ring the bow cannot reach. The ally at 2,5
        // is two tiles away, but it counts only when the last argument is true.
        assertFalse(archer.canTarget(archer.action, near, 4, 4, false));
        assertFalse(archer.canTarget(archer.action, ally, 2, 5, false));
        assertTrue(archer.canTarget(archer.action, ally, 2, 5, true));
        Unit[] targets = archer.getUnitsInRange(4, 5, (byte) 0);
        assertEquals(2, targets.length);
        // The first target is a marker for the wall tile 5,4. It has state 4 and is not in
        // world.units, and the real enemy comes after it.
        assertEquals(4, targets[0].state);
        assertEquals(5, targets[0].tileX);
        assertEquals(4, targets[0].tileY);
        assertFalse(world.units.contains(targets[0]));
        assertSame(enemy, targets[1]);
        // With filter 2 the same search returns only the team 1 ally.
        assertArrayEquals(new Unit[]{ally}, archer.getUnitsInRange(4, 5, (byte) 2));
        // Tile 6,5 is given 5 before the marking, and the expected grid shows that 5 kept.
        world.reachMap[5][6] = 5;
        archer.markReachable(world.reachMap, 4, 5, -1, -1);
        // Every tile exactly two steps from 4,5 gets 127: 4,3, then 3,4 and 5,4, then 2,5 and 3,6
        // and 5,6. The one exception is 6,5, which keeps its earlier 5. Each 127 makes its row two
        // characters longer.
        assertEquals("0000000/0000000/0000000/000012700/00012701270/001270005/00012701270/",
                rows(world.reachMap));
    }

    @Test
    public void targetFiltersAndSpecialAttacks() {
        Unit unit = GameStart.unit(0, 0, 2, 0, true, 1);
        Unit enemy = GameStart.unit(0, 2, 3, 0, true, 1);
        // Filter 1 finds nothing next to 2,0. Filter 2 returns only the caller, not the adjacent
        // team 2 unit at 3,0.
        assertEquals(0, unit.findTargetsInRange(2, 0, 0, 1, (byte) 1).length);
        assertArrayEquals(new Unit[]{unit}, unit.findTargetsInRange(2, 0, 0, 1, (byte) 2));
        enemy.action = 39;
        // Setting the enemy's action to 39 is enough for canTarget to refuse it, even though it
        // stands one tile away.
        assertFalse(unit.canTarget(unit.action, enemy, 3, 0, false));
    }
}
