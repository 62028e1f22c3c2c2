/*
 * Runs the start world from GameStart through placing, cloning, walking and drawing units. Results
 * are checked on the world's units list, the unitSlots table, the unitAt lookup and pixels read
 * back from an offscreen Image. Some tests need the world's loop running by itself, because
 * GameStart.waitFor polls until an animation frame changes or a walk ends. The pixel checks use
 * 24-pixel tiles, so tile x,y starts at pixel x*24, y*24.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The start, placing units, walking them through the loop, and drawing.
 */
public class WorldTest {

    /**
     * Opaque white, the fill of a new mutable MIDP Image, used to tell drawn pixels from untouched
     * ones.
     */
    private static final int WHITE = 0xffffffff;

    private World world;

    @Before
    public void setUp() {
        world = GameStart.world();
    }

    /**
     * Reads one ARGB pixel through getRGB, using a one-pixel region with scan length 1.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void startShowsTheMapAndUnitsAndAnimatesThem() {
        // The start places six units, with team 0 at 0,5 and team 2 at 6,0.
        assertEquals(6, world.units.size());
        assertEquals(0, world.unitAt(0, 5).team);
        assertEquals(2, world.unitAt(6, 0).team);
        Image image = Image.createImage(world.screenWidth, world.screenHeight);
        world.paint(image.getGraphics());
        // Water at tile 2,3, a wall at 5,4, and the team 0 unit at 0,5 over plain ground.
        assertEquals(0xff3070d0, pixel(image, 2 * 24 + 1, 3 * 24 + 1));
        assertEquals(0xff404040, pixel(image, 5 * 24 + 1, 4 * 24 + 1));
        assertNotEquals(0xff68b040, pixel(image, 12, 5 * 24 + 12));
        Unit unit = world.unitAt(0, 5);
        int frame = unit.frame;
        // The test never calls update, so the frame changing shows that the world's loop animates
        // units on its own.
        GameStart.waitFor(() -> unit.frame != frame);
    }

    @Test
    public void spawnPlacesMovesRemovesAndClonesUnits() {
        int count = world.unitCounts[0];
        Unit unit = Unit.spawn((byte) 0, (byte) 0, 3, 0);
        assertTrue(world.units.contains(unit));
        // The slot is the team's unit count before the spawn, capped at 127. unitSlots[team][slot]
        // points back at the unit.
        assertEquals(Math.min(count, 127), unit.slot);
        assertSame(unit, world.unitSlots[0][unit.slot]);
        unit.setTilePosition(4, 1);
        assertSame(unit, world.unitAt(4, 1));
        // The pixel position follows the tile: 4 * 24 = 96.
        assertEquals(96, unit.posX);
        // The clone has status 1 and a kind from 74 to 89, and it is added to world.units.
        Unit copy = Unit.cloneUnit(unit);
        assertTrue(copy.hasStatus((byte) 1));
        assertTrue(copy.kind >= 74 && copy.kind <= 89);
        assertTrue(world.units.contains(copy));
        unit.removeFromWorld();
        assertNull(world.unitAt(4, 1));
        // Removal frees tile 4,1 but keeps the unit in its slot.
        assertSame(unit, world.unitSlots[0][unit.slot]);
        // The form with a final false does not add the unit to world.units, unlike the
        // four-argument spawn.
        Unit enemy = Unit.spawn((byte) 0, (byte) 2, 3, 0, false);
        assertFalse(world.units.contains(enemy));
    }

    @Test
    public void cloneUnitReusesDeadHiddenIdsAndFailsWhenNoneIsFree() {
        Unit source = GameStart.unit(0, 2, 3, 0, false, 1);
        // Taking all sixteen kinds from 74 to 89 leaves the clone no kind to use, so it returns
        // null.
        for (int kind = 74; kind < 90; kind++) {
            Unit.spawn((byte) 0, (byte) 2, 3, 0).kind = (byte) kind;
        }
        assertNull(Unit.cloneUnit(source));
        Unit dead = world.findUnit((byte) 80);
        // Once kind 80 has status 1 and 0 hp, its kind is reused. The dead unit leaves
        // world.units, and the clone starts at the source's maxHp.
        dead.addStatus((byte) 1);
        dead.hp = 0;
        Unit copy = Unit.cloneUnit(source);
        assertEquals(80, copy.kind);
        assertFalse(world.units.contains(dead));
        assertEquals(source.maxHp, copy.hp);
    }

    @Test
    public void theLoopWalksAnLShapedPathRaisingDustAndTheOwnerFollows() {
        Unit walker = GameStart.unit(0, 0, 2, 0, true, 1);
        Unit follower = GameStart.unit(0, 0, 1, 0, true, 1);
        walker.owner = follower;
        walker.setPath(4, 1, false, false);
        // The path starts on the walker's own tile and moves along x before y, making an L shape.
        short[][] expected = {{2, 0}, {3, 0}, {4, 0}, {4, 1}};
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], (short[]) walker.path.elementAt(i));
        }
        // Effects appear while the walk is under way. The second wait needs both units back in
        // state 0 and the follower at x 4.
        GameStart.waitFor(() -> world.effects.size() > 0);
        GameStart.waitFor(() -> walker.state == 0 && follower.state == 0 && follower.tileX == 4);
        assertEquals(4, walker.tileX);
        assertEquals(1, walker.tileY);
        // The final posY is the tile row times 24: 1 * 24 = 24.
        assertEquals(24, walker.posY);
        // The owner is sent to the walker's last completed tile before the end.
        assertEquals(0, follower.tileY);
    }

    @Test
    public void avoidBlockedStopsBesideAnOccupiedTarget() {
        GameStart.unit(0, 2, 4, 1, true, 1);
        Unit mover = GameStart.unit(0, 0, 2, 1, false, 1);
        // With the last argument true, the occupied tile 4,1 is replaced by 3,1 beside it. The
        // path then ends there as well.
        mover.setPath(4, 1, false, true);
        assertEquals(3, mover.targetX);
        assertArrayEquals(new short[]{3, 1}, (short[]) mover.path.lastElement());
        // Without avoidance the target stays on the occupied tile 4,1.
        mover.setPath(4, 1, false, false);
        assertEquals(4, mover.targetX);
        // The start put a unit on 0,5, at the map's edge: the free tile is 0,4, not -1,5 off the map.
        mover.setPath(0, 5, false, true);
        assertEquals(0, mover.targetX);
        assertEquals(4, mover.targetY);
    }

    @Test
    public void updateThawsFrozenUnitsAndSkipsHiddenOnes() {
        Unit unit = GameStart.unit(0, 0, 2, 0, false, 1);
        // freeze(2) lasts two updates: the unit is still frozen after the first, with facingLeft
        // still false, and thawed after the second.
        unit.freeze(2);
        unit.update();
        assertTrue(unit.frozen);
        assertFalse(unit.facingLeft);
        unit.update();
        assertFalse(unit.frozen);
        unit.freeze(2);
        // After status 1 is added, the same two updates leave the unit frozen, so update does not
        // count down for it.
        unit.addStatus((byte) 1);
        unit.update();
        unit.update();
        assertTrue(unit.frozen);
    }

    @Test
    public void drawShowsIdleFramesAttackPoseAndHpInfo() {
        Unit unit = GameStart.unit(0, 0, 1, 1, false, 1);
        Image image = Image.createImage(world.screenWidth, world.screenHeight);
        Graphics g = image.getGraphics();
        // The unit at tile 1,1 is drawn with no offset, covering pixels 24 to 47.
        unit.draw(g, 0, 0);
        // The idle frame leaves the tile's corner empty; the attack pose fills the tile.
        assertNotEquals(WHITE, pixel(image, 36, 36));
        assertEquals(WHITE, pixel(image, 25, 25));
        unit.state = 2;
        unit.draw(g, 0, 0);
        assertNotEquals(WHITE, pixel(image, 25, 25));
        // The returned width is 28 plus the width of "10/20" in font 0. Along y 116 the bar is
        // green at x 1 and dark at width-1.
        int width = unit.drawInfo(g, 0, 100, 60, (byte) 10, 0, true, true, true);
        assertEquals(28 + Util.stringWidth((byte) 0, "10/20"), width);
        assertNotEquals(WHITE, pixel(image, 5, 105));
        assertEquals(0xff40e040, pixel(image, 1, 116));
        assertEquals(0xff202020, pixel(image, width - 1, 116));
    }

    @Test
    public void drawCullsOffScreenShakesFrozenAndHidesHiddenUnits() {
        Unit unit = GameStart.unit(0, 0, 1, 1, false, 1);
        Image image = Image.createImage(world.screenWidth, world.screenHeight);
        Graphics g = image.getGraphics();
        unit.state = 2;
        // Offsets -48 and screenHeight-24 move tile 1,1 fully past the left and bottom edges, so
        // neither draw puts a pixel on the image.
        unit.draw(g, -48, 0);
        unit.draw(g, 0, world.screenHeight - 24);
        unit.addStatus((byte) 1);
        // A unit with status 1 draws nothing, even at offset 0.
        unit.draw(g, 0, 0);
        // Sampling every fourth pixel in both directions confirms the whole image is still white.
        for (int x = 0; x < world.screenWidth; x += 4) {
            for (int y = 0; y < world.screenHeight; y += 4) {
                assertEquals(WHITE, pixel(image, x, y));
            }
        }
        unit.removeStatus((byte) 1);
        unit.state = 0;
        unit.frozen = true;
        unit.facingLeft = true;
        unit.draw(g, 0, 0);
        // A frozen unit facing left is still drawn, and a pixel near its tile's left edge, 26,36,
        // is covered.
        assertNotEquals(WHITE, pixel(image, 26, 36));
    }
}
