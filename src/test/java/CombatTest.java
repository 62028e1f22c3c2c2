/*
 * Checks Unit's combat formulas against worked numbers: damage, hit, critical and evade chances,
 * the weapon-advantage cycle and its caps, status bonuses, turn resets and the scores used to
 * choose moves. Each test starts from GameStart.world(), which drops added units and resets
 * hardMode, the leader and bestStats, so a test that turns hardMode on does not carry it into the
 * next. setUp then builds a sword-holding attacker at 2,0 and an empty-handed target at 3,0, both
 * off the map, so the world's loop leaves them alone.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Combat numbers, status and turn, and the scores for choosing moves.
 */
public class CombatTest {

    private World world;

    private Unit attacker;

    private Unit target;

    @Before
    public void setUp() {
        world = GameStart.world();
        // Item 1: power 6, hit 70, weight 4. The target holds nothing and stands on plain ground.
        attacker = GameStart.unit(0, 0, 2, 0, false, 1);
        attacker.attackPower = 12;
        attacker.hitRate = 10;
        attacker.magicPower = 9;
        attacker.luck = 3;
        target = GameStart.unit(0, 2, 3, 0, false, 0);
        target.armor = 10;
        target.luck = 4;
    }

    @Test
    public void combatNumbers() {
        // With the last argument true, attack and weapon power 12 + 6 are doubled before the
        // target's armor 10 comes off: 36 - 10 = 26.
        assertEquals((12 + 6) * 2 - 10, Unit.calcDamage(attacker, (byte) 1, target, true));
        // With no target nothing comes off: hitRate 10 * 3 plus the sword's hit 70 gives 100.
        assertEquals(100, Unit.calcHitChance(attacker, (byte) 1, null));
        // Against the target, its avoid of 4 comes off.
        assertEquals(100 - 4, Unit.calcHitChance(attacker, (byte) 1, target));
        assertEquals(5, attacker.getSpeed((byte) 1));
        // Critical chance is twice the attacker's speed plus its luck: 5 * 2 + 3 = 13.
        assertEquals(5 * 2 + 3, Unit.calcCriticalChance(attacker, (byte) 1, target));
        assertEquals(10, Unit.calcEvade(attacker, (byte) 1, target));
        // Speed order runs one way only, and a sword against no weapon gives neither side the
        // advantage.
        assertTrue(Unit.isFaster(attacker, target));
        assertFalse(Unit.isFaster(target, attacker));
        assertFalse(Unit.hasAdvantageOver(attacker, target));
        assertEquals(15, attacker.getHitPercent(target, false));
        // Kind 93 raises the percent when the second argument is true; hardMode then pins it at
        // 100.
        target.kind = 93;
        assertTrue(attacker.getHitPercent(target, true) >= 60);
        Unit.hardMode = true;
        assertEquals(100, attacker.getHitPercent(target, true));
    }

    @Test
    public void weaponTriangleShiftsDamageByOneAndHitByFifteen() {
        // hitRate 0 leaves the sword's hit 70 as the whole base of the attacker's hit chance.
        attacker.hitRate = 0;
        Unit axe = GameStart.unit(6, 2, 3, 0, false, 18);
        axe.attackPower = 12;
        assertTrue(Unit.hasAdvantageOver(attacker, axe));
        // Advantage adds 1 to the winner's damage and takes 1 from the loser's, with no armor
        // taken off either side: 12 + 6 + 1 = 19, and the axe's 12 + 9 - 1 = 20.
        assertEquals(12 + 6 + 1, Unit.calcDamage(attacker, (byte) 1, axe, false));
        assertEquals(12 + 9 - 1, Unit.calcDamage(axe, (byte) 18, attacker, false));
        assertEquals(70 + 15, Unit.calcHitChance(attacker, (byte) 1, axe));
        // Less the sword wielder's avoid: speed 5 * 2 + luck 3.
        assertEquals(60 - 15 - 13, Unit.calcHitChance(axe, (byte) 18, attacker));
        // Each pair is {winning item, losing item}, set straight into action because
        // hasAdvantageOver reads each unit's current item. Checking both directions shows that no
        // pair gives the advantage both ways.
        int[][] wins = {{35, 33}, {36, 34}, {37, 35}, {38, 36}, {33, 37}, {34, 38}};
        for (int i = 0; i < wins.length; i++) {
            attacker.action = (byte) wins[i][0];
            axe.action = (byte) wins[i][1];
            assertTrue(Unit.hasAdvantageOver(attacker, axe));
            assertFalse(Unit.hasAdvantageOver(axe, attacker));
        }
    }

    @Test
    public void defenseComesFromArmorTerrainMagicDefenseAndItems() {
        // The tile at 4,4 is the fort, and its terrain defense 2 comes off after the armor: 18 -
        // 10 - 2 = 6.
        target.setTilePosition(4, 4);
        assertEquals(12 + 6 - 10 - 2, Unit.calcDamage(attacker, (byte) 1, target, false));
        target.setTilePosition(3, 0);
        // Holding item 28 halves what the armor leaves: (18 - 10) >> 1 = 4.
        target.action = 28;
        assertEquals((12 + 6 - 10) >> 1, Unit.calcDamage(attacker, (byte) 1, target, false));
        target.action = 0;
        // Magic (item 33, power 8) is met by half the magic defense, two thirds in hard mode.
        Unit mage = GameStart.unit(9, 0, 2, 0, false, 33);
        mage.magicDefense = 8;
        target.magicDefense = 12;
        assertEquals(8 + 8 - 6, Unit.calcDamage(mage, (byte) 33, target, false));
        // Now 12 * 2 / 3 = 8 comes off, where 6 came off before; hardMode stays on for the rest of
        // this test.
        Unit.hardMode = true;
        assertEquals(8 + 8 - 8, Unit.calcDamage(mage, (byte) 33, target, false));
        mage.action = 40;
        // For item 40 the target makes no difference: the damage equals the one computed with no
        // target.
        assertEquals(Unit.calcDamage(mage, (byte) 40, null, false), Unit.calcDamage(mage, (byte) 40, target, false));
        // Items 41 to 46 deal magicDefense + 10 that nothing blocks, and score no attack.
        mage.action = 41;
        assertEquals(8 + 10, Unit.calcDamage(mage, (byte) 41, target, false));
        assertEquals(0, Unit.getAttackScore(mage));
    }

    @Test
    public void hitAndEvadeAreHeldToTheirBounds() {
        // hitRate 50 gives 50 * 3 + 70 = 220, held to 200 with no target and to 100 against one.
        attacker.hitRate = 50;
        assertEquals(200, Unit.calcHitChance(attacker, (byte) 1, null));
        assertEquals(100, Unit.calcHitChance(attacker, (byte) 1, target));
        // Luck 120 outweighs the sword's 70, and the chance stops at 0 instead of going negative.
        target.luck = 120;
        attacker.hitRate = 0;
        assertEquals(0, Unit.calcHitChance(attacker, (byte) 1, target));
        // Evade stops at 99 however high the hit rate, and item 68 in the target's inventory
        // brings it to 0.
        attacker.hitRate = 120;
        assertEquals(99, Unit.calcEvade(attacker, (byte) 1, target));
        target.addItem((byte) 68, (byte) -1);
        assertEquals(0, Unit.calcEvade(attacker, (byte) 1, target));
        // Moving the attacker to 1,1 adds that tile's 15 to the critical chance of 13.
        attacker.setTilePosition(1, 1);
        assertEquals(5 * 2 + 3 + 15, Unit.calcCriticalChance(attacker, (byte) 1, target));
    }

    @Test
    public void hitPercentFallsWithTierAndDoublesForHealers() {
        // Tier 23 still leaves 1 percent and tier 24 leaves none; at tier 0, action 7 doubles the
        // 15 to 30.
        attacker.tier = 23;
        assertEquals(1, attacker.getHitPercent(null, false));
        attacker.tier = 24;
        assertEquals(0, attacker.getHitPercent(null, false));
        attacker.tier = 0;
        attacker.action = 7;
        assertEquals(30, attacker.getHitPercent(null, false));
        attacker.action = 1;
        attacker.maxHp = 60;
        attacker.armor = 30;
        // With maxHp 60 and armor 30, the target-aware percent drops to 10.
        assertEquals(10, attacker.getHitPercent(target, true));
        Unit.hardMode = true;
        // In hard mode the result is random, so it is sampled 20 times and each result must fall
        // in 75 to 100.
        for (int i = 0; i < 20; i++) {
            int percent = attacker.getHitPercent(target, true);
            assertTrue(percent >= 75 && percent <= 100);
        }
    }

    @Test
    public void statusAndTurn() {
        // This unit is on the map, so the world's loop calls its update and ends the freeze;
        // waitFor allows ten seconds.
        Unit unit = GameStart.unit(0, 0, 2, 0, true, 1);
        unit.freeze(10);
        assertTrue(unit.frozen);
        GameStart.waitFor(() -> !unit.frozen);
        unit.addStatus((byte) 4);
        // Adding status 4 twice does not stack: stats 0 and 4 each get only 5.
        unit.addStatus((byte) 4);
        assertTrue(unit.hasStatus((byte) 4));
        assertEquals(5, Unit.getStatBonus(unit, (byte) 0));
        assertEquals(5, Unit.getStatBonus(unit, (byte) 4));
        unit.addStatus((byte) 2);
        // Status 4 goes while status 2 stays, and bonusAttack reads 0.
        unit.removeStatus((byte) 4);
        assertFalse(unit.hasStatus((byte) 4));
        assertTrue(unit.hasStatus((byte) 2));
        assertEquals(0, unit.bonusAttack);
        unit.hp = 3;
        // With 3 HP, beginAttack moves the unit to state 2 and records it as the world's attacking
        // unit; resetTurn then restores full HP and clears the status flags and the state.
        unit.beginAttack();
        assertEquals(2, unit.state);
        assertSame(unit, world.attackingUnit);
        Unit.resetTurn(unit);
        assertEquals(unit.maxHp, unit.hp);
        assertEquals(0, unit.statusFlags);
        assertEquals(0, unit.state);
    }

    @Test
    public void scoresForChoosingMoves() {
        // Damage 4 + 6 = 10 and hit 10 * 3 + 70 = 100 give 30; speed 5 gives 31, evade 10 gives 34.
        attacker.attackPower = 4;
        attacker.armor = 5;
        assertEquals(34, Unit.getAttackScore(attacker));
        // Armor 5 * 3 = 15, with critical 10 and speed 5.
        assertEquals(15 * 105 / 100 * 105 / 100, Unit.getDefenseScore(attacker));
        // Integer division keeps the defense score at 15, since 15 * 105 / 100 = 15 at both steps.
        // Power sums maxHp 20, attack 34, defense 15, the magic defense score and 2.
        int power = Unit.getPower(attacker);
        assertEquals(20 + 34 + 15 + Unit.getMagicDefenseScore(attacker) + 2, power);
        // The terrain bonus adds nothing at 2,0 and adds 15 on the fort at 4,4.
        assertEquals(power, Unit.getTerrainBonus(attacker, 2, 0, null));
        assertEquals(power + 15, Unit.getTerrainBonus(attacker, 4, 4, null));
        int team = Unit.getTeamPower();
        // Adding a team-0 unit on the map raises team power by exactly that unit's power.
        Unit joined = GameStart.unit(0, 0, 3, 1, true, 1);
        assertEquals(team + Unit.getPower(joined), Unit.getTeamPower());
        // Turn 3 counts as transformed and turn 4 does not.
        world.turn = 3;
        assertTrue(Unit.isTransformed());
        world.turn = 4;
        assertFalse(Unit.isTransformed());
    }

    @Test
    public void scoresDependOnTheTileAndTypeIndexEight() {
        attacker.armor = 5;
        int power = Unit.getPower(attacker);
        // On the fort: armor 5 + 2, critical 10 + 20.
        attacker.setTilePosition(4, 4);
        // Armor 7 * 3 gives 21, and critical 30 gives the factor 115: 21 * 115 / 100 = 24, then 24
        // * 105 / 100 = 25.
        assertEquals(21 * 115 / 100 * 105 / 100, Unit.getDefenseScore(attacker));
        attacker.setTilePosition(2, 0);
        // The attacker goes back to 2,0 first, so only typeIndex 8 and its extra 1000 separate the
        // two powers.
        attacker.typeIndex = 8;
        assertEquals(power + 1000, Unit.getPower(attacker));
    }
}
