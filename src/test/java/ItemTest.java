/*
 * Checks Unit's inventory rules, its item data tables and what each kind of item does: adding,
 * equipping, spending and removing items, the static order queue, healing carried out by the
 * world's loop, promotion popups, gold, type changes and capped stat boosts. Each test starts from
 * GameStart.world(), which drops added units and resets hardMode. Unit.queue and Unit.gold are not
 * reset there, so the tests empty the queue themselves and read gold as a difference. Each item is
 * a byte pair of its id and the uses left.
 */
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The inventory, item data, and using items.
 */
public class ItemTest {

    private World world;

    @Before
    public void setUp() {
        world = GameStart.world();
    }

    /**
     * The item added most recently, since addItem appends to the items vector.
     */
    private static byte[] last(Unit unit) {
        return (byte[]) unit.items.lastElement();
    }

    @Test
    public void inventory() {
        Unit unit = GameStart.unit(0, 0, 2, 0, false, 0);
        // Uses -1 takes the item's own count, 88 for item 18, as the next check shows.
        assertTrue(unit.addItem((byte) 18, (byte) -1));
        assertTrue(unit.addItem((byte) 3, (byte) 5));
        byte[] axe = (byte[]) unit.items.elementAt(0);
        assertArrayEquals(new byte[]{18, 88}, axe);
        // Type 0 uses kind 1 only, so the sword is picked over the axe.
        assertTrue(unit.selectBestItem());
        assertEquals(3, unit.action);
        // Equipping sets action to the item's id without moving the item in the inventory.
        assertTrue(unit.equipItem(axe));
        assertEquals(18, unit.action);
        assertSame(axe, unit.items.elementAt(0));
        // useItem(1, true) takes the sword's uses from 5 to 4 and gives 1 experience.
        unit.useItem(1, true);
        assertArrayEquals(new byte[]{3, 4}, last(unit));
        assertEquals(1, unit.experience);
        // Removing the equipped axe makes the unit choose again, going back to the sword, and
        // leaves the used-up message.
        unit.removeItem(axe, true, true);
        assertEquals(1, unit.items.size());
        assertEquals(3, unit.action);
        assertEquals("Iron Axe is used up.", GameStart.lastMessage(world));
        assertEquals(1, Unit.lookupStat((byte) 4, (byte) 3));
        assertEquals(1000, Unit.lookupStat((byte) 7, (byte) 1));
        assertEquals(4, Unit.getItemKind((byte) 18));
        assertEquals(3, Unit.itemIconIndex((byte) 18));
        // Type 1's mask 5 holds kinds 1 and 4.
        assertEquals(5, Unit.getKindMask((byte) 1));
        assertEquals(3, Unit.getTierCost((byte) 48));
        // The drop list for 0 holds 5 byte pairs, the first {47, 3} and the last {25, 40}.
        Vector drops = Unit.getDropList((byte) 0, false);
        assertEquals(5, drops.size());
        assertArrayEquals(new byte[]{47, 3}, (byte[]) drops.elementAt(0));
        assertArrayEquals(new byte[]{25, 40}, (byte[]) drops.elementAt(4));
        assertEquals(18, Unit.getDropList((byte) 5, true).size());
        // Unit.queue is static and GameStart does not clear it, so it is emptied before counting.
        Unit.queue.removeAllElements();
        assertTrue(Unit.enqueueOrder(new byte[]{5, 1}));
        assertEquals(1, Unit.queue.size());
    }

    @Test
    public void inventoryLimits() {
        Unit unit = GameStart.unit(0, 0, 2, 0, false, 0);
        // Item 0 has no kind and is refused.
        assertFalse(unit.addItem((byte) 0, (byte) 1));
        // Six items fit, and the next one is refused.
        for (int i = 0; i < 6; i++) {
            assertTrue(unit.addItem((byte) 41, (byte) 1));
        }
        assertFalse(unit.addItem((byte) 1, (byte) 1));
        // Neither null nor item 41, of kind 32, can be equipped.
        assertFalse(unit.equipItem(null));
        assertFalse(unit.equipItem(last(unit)));
        // Kind 32 is never picked, even by a type whose mask holds it.
        unit.kindMask = 48;
        assertFalse(unit.selectBestItem());
        assertEquals(0, unit.action);
        Unit.queue.removeAllElements();
        // An order starting with 0 is refused; the queue takes 40 orders and refuses the 41st.
        assertFalse(Unit.enqueueOrder(new byte[]{0}));
        for (int i = 0; i < 40; i++) {
            assertTrue(Unit.enqueueOrder(new byte[]{1}));
        }
        assertFalse(Unit.enqueueOrder(new byte[]{1}));
        // Emptied again so that later tests do not start with a full queue.
        Unit.queue.removeAllElements();
    }

    @Test
    public void itemDataAtTheRangeBoundaries() {
        // Stat 6 drops from 10 at item 46 to 3 at item 47, the first item of kind 64, and stat 7
        // reads 0 past the last item, 71.
        assertEquals(0, Unit.lookupStat((byte) 0, (byte) 0));
        assertEquals(10, Unit.lookupStat((byte) 6, (byte) 46));
        assertEquals(3, Unit.lookupStat((byte) 6, (byte) 47));
        assertEquals(0, Unit.lookupStat((byte) 0, (byte) 47));
        assertEquals(1200, Unit.lookupStat((byte) 7, (byte) 47));
        assertEquals(1, Unit.lookupStat((byte) 6, (byte) 49));
        assertEquals(0, Unit.lookupStat((byte) 6, (byte) 68));
        assertEquals(10000, Unit.lookupStat((byte) 7, (byte) 71));
        assertEquals(0, Unit.lookupStat((byte) 7, (byte) 72));
        // Apart from 0 and 72, which lie outside every range and read -1, the ids come in pairs
        // that open and close each kind's range: 1 to 10 kind 1, 11 to 17 kind 2, 18 to 24 kind 4,
        // 25 to 32 kind 8, 33 to 40 kind 16, 41 to 46 kind 32, and 47 to 71 kind 64. Icons do not
        // follow kind order, since kind 32 shows icon 2 and kinds 4 to 16 show icons 3 to 5.
        byte[] ids = {0, 1, 10, 11, 17, 18, 24, 25, 32, 33, 40, 41, 46, 47, 71, 72};
        byte[] kinds = {-1, 1, 1, 2, 2, 4, 4, 8, 8, 16, 16, 32, 32, 64, 64, -1};
        byte[] icons = {-1, 0, 0, 1, 1, 3, 3, 4, 4, 5, 5, 2, 2, 6, 12, -1};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(kinds[i], Unit.getItemKind(ids[i]));
            assertEquals(icons[i], Unit.itemIconIndex(ids[i]));
        }
        // Inside kind 64, item 48 still shows icon 6 like item 47, while 49, 50, 58, 65, 66 and 67
        // show icons 7 to 12 in turn.
        byte[] splits = {48, 49, 50, 58, 65, 66, 67};
        byte[] splitIcons = {6, 7, 8, 9, 10, 11, 12};
        for (int i = 0; i < splits.length; i++) {
            assertEquals(splitIcons[i], Unit.itemIconIndex(splits[i]));
        }
    }

    @Test
    public void useItemSpendsUsesAndExperience() {
        Unit unit = GameStart.unit(0, 0, 2, 0, false, 0);
        unit.addItem((byte) 1, (byte) 1);
        unit.equipItem(last(unit));
        // With false, action goes to 0 but the item keeps its single use; with true, that use is
        // spent and the item leaves the inventory.
        unit.useItem(0, false);
        assertEquals(0, unit.action);
        assertEquals(1, unit.items.size());
        unit.useItem(0, true);
        assertEquals(0, unit.items.size());
        unit.addItem((byte) 1, (byte) 2);
        unit.addItem((byte) 71, (byte) 1);
        // In hard mode the call leaves the first item at 2 uses, and experience reaches 2 + 4.
        Unit.hardMode = true;
        unit.useItem(0, true);
        assertEquals(2, ((byte[]) unit.items.elementAt(0))[1]);
        assertEquals(2 + 4, unit.experience);
    }

    @Test
    public void healingIsCarriedOutByTheLoopAndPromotionShowsAPopup() {
        Unit unit = GameStart.unit(0, 0, 2, 0, false, 1);
        // The potion, item 47, starts with 3 uses; applying it spends one and sets the heal goal
        // 10 above the current 5 HP.
        unit.hp = 5;
        unit.addItem((byte) 47, (byte) -1);
        byte[] potion = last(unit);
        assertTrue(Unit.applyItem(unit, potion));
        assertEquals(2, potion[1]);
        assertEquals(5 + 10, world.healTargetHp);
        // World.tick raises healTarget's HP by one each tick, whether or not the unit is in the
        // units list, so this off-map unit still heals, and healTarget clears once 15 is reached.
        GameStart.waitFor(() -> world.healTarget == null);
        assertEquals(15, unit.hp);
        // Type 3 cannot wield item 33; promoted to type 4 it can, and gains kind 16.
        Unit acolyte = GameStart.unit(3, 0, 3, 0, false, 33);
        assertEquals(0, acolyte.action);
        acolyte.addItem((byte) 61, (byte) -1);
        // At tier 7, item 61 is allowed and canLevelUp with true finds it; findItemIndex places it
        // in slot 1.
        acolyte.tier = 7;
        assertTrue(Unit.canUseAction((byte) 61, acolyte));
        assertTrue(Unit.canLevelUp(acolyte, true));
        assertEquals(1, Unit.findItemIndex(acolyte));
        // Applying 61 promotes the acolyte to type 4, uses up the item so one item is left, and
        // equips the 33 it may now wield.
        assertTrue(Unit.applyItem(acolyte, last(acolyte)));
        assertEquals(4, acolyte.unitType);
        assertEquals(33, acolyte.action);
        assertEquals(1, acolyte.items.size());
        // The popup names the unit, shows kind 16's icon 5, and is dropped by the loop once its
        // duration runs out.
        Popup popup = (Popup) world.popups.lastElement();
        assertSame(acolyte, popup.unit);
        assertSame(world.itemIcons.frames[5], popup.icon);
        assertEquals("New weapon kind!", popup.text);
        GameStart.waitFor(() -> !world.popups.contains(popup));
    }

    @Test
    public void goldTypeChangeAndCappedBoosts() {
        Unit unit = GameStart.unit(5, 0, 2, 0, false, 0);
        // Unit.gold is static and kept between tests, so only the change is checked: 1000 to 3000,
        // repeated in the message.
        int gold = Unit.gold;
        assertTrue(Unit.applyItem(unit, new byte[]{49, 1}));
        assertTrue(Unit.gold - gold >= 1000 && Unit.gold - gold <= 3000);
        assertEquals(Unit.gold - gold + " gold found.", GameStart.lastMessage(world));
        Unit.applyItem(unit, new byte[]{67, 1});
        assertTrue(unit.unitType == 8 || unit.unitType == 11 || unit.unitType == 14 || unit.unitType == 17);
        assertEquals(Texts.get(185 + unit.unitType), unit.description);
        // assertSame holds because createUnitSprite hands each new Sprite the shared array from
        // unitFrames, and refreshUnit keeps that array.
        assertSame(world.createUnitSprite(unit.team, unit.typeIndex).frames, unit.frames);
        // Each boost stops at its cap: attack goes from 98 to 99 and max HP from 59 to 60, while
        // level 10 stays 10 though the crown is still reported as used.
        unit.attackPower = 98;
        unit.maxHp = 59;
        unit.level = 10;
        Unit.applyItem(unit, new byte[]{51, 1});
        Unit.applyItem(unit, new byte[]{57, 1});
        Unit.applyItem(unit, new byte[]{58, 1});
        assertEquals(99, unit.attackPower);
        assertEquals(60, unit.maxHp);
        assertEquals(10, unit.level);
        assertEquals("Level Crown is used.", GameStart.lastMessage(world));
    }

    @Test
    public void healingTargetsAreCappedAndFullHpIsRefused() {
        Unit unit = GameStart.unit(0, 0, 2, 0, false, 0);
        // At full HP the potion is refused, keeps its 3 uses and leaves a message.
        byte[] potion = {47, 3};
        assertFalse(Unit.applyItem(unit, potion));
        assertEquals(3, potion[1]);
        assertEquals("HP is already full.", GameStart.lastMessage(world));
        unit.hp = 15;
        // Heal goals are capped at maxHp 20, so 15 + 10 and item 48 from 1 both end at 20, while
        // item 9 adds 16 to 1 for 17.
        Unit.applyItem(unit, potion);
        assertEquals(20, world.healTargetHp);
        unit.hp = 1;
        Unit.applyItem(unit, new byte[]{48, 1});
        assertEquals(20, world.healTargetHp);
        unit.hp = 1;
        Unit.applyItem(unit, new byte[]{9, 1});
        assertEquals(1 + 16, world.healTargetHp);
        // applyPendingItem needs item 50 in the inventory; once it is there, one use is spent,
        // leaving 2.
        assertFalse(Unit.applyPendingItem(unit));
        unit.addItem((byte) 50, (byte) -1);
        assertTrue(Unit.applyPendingItem(unit));
        assertEquals(2, last(unit)[1]);
    }

    @Test
    public void whoMayUseAnItemAndPromote() {
        Unit unit = GameStart.unit(0, 0, 2, 0, false, 1);
        // Type 0 may use items 9 and 58, but not 50, 67 or 68.
        assertFalse(Unit.canUseAction((byte) 50, unit));
        assertTrue(Unit.canUseAction((byte) 9, unit));
        assertTrue(Unit.canUseAction((byte) 58, unit));
        assertFalse(Unit.canUseAction((byte) 67, unit));
        assertFalse(Unit.canUseAction((byte) 68, unit));
        // Item 62 is refused at tier 6 and allowed at tier 8, while item 66 stays refused.
        unit.tier = 6;
        assertFalse(Unit.canUseAction((byte) 62, unit));
        unit.tier = 8;
        assertTrue(Unit.canUseAction((byte) 62, unit));
        assertFalse(Unit.canUseAction((byte) 66, unit));
        // canLevelUp with false turns true once item 62 is held, while the form with true still
        // refuses it.
        assertEquals(-1, Unit.findItemIndex(unit));
        assertFalse(Unit.canLevelUp(unit, false));
        unit.addItem((byte) 62, (byte) -1);
        assertTrue(Unit.canLevelUp(unit, false));
        assertFalse(Unit.canLevelUp(unit, true));
        // Type 0 to 1 gains kind 4 (icon 3); type 1 to 2 gains nothing, so no popup.
        Unit.applyItem(unit, last(unit));
        assertSame(world.itemIcons.frames[3], ((Popup) world.popups.lastElement()).icon);
        // Popups already on screen may expire meanwhile, so the count is only checked not to grow
        // when item 66 at tier 14 promotes the unit to type 2.
        int popups = world.popups.size();
        unit.tier = 14;
        Unit.applyItem(unit, new byte[]{66, 1});
        assertEquals(2, unit.unitType);
        assertTrue(world.popups.size() <= popups);
        // Type 5 may use item 67, which type 0 may not.
        assertTrue(Unit.canUseAction((byte) 67, GameStart.unit(5, 0, 2, 0, false, 0)));
    }
}
