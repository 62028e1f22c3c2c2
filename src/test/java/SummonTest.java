/*
 * Checks how createRandomUnit builds a summoned unit from the summoner's tier in normal and hard
 * mode, and how applyVolumeDelta raises team 2 units toward bestStats and gives them drops by
 * stage. It also checks how the leader, status and items feed getStatBonus and getExperience, and
 * the name, category and table lookups on Unit. Many of these calls read or write static fields on
 * Unit (hardMode, bestStats, leader, lastSummoned, lastSummoner, baseScore) together with the
 * world's stage. Each test therefore sets the ones it needs before calling.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Summons, enemy catch-up and the leader bonus, names and tables.
 */
public class SummonTest {

    private World world;

    /**
     * A team 0 unit at 2,0 that is passed to createRandomUnit and changed by several tests.
     */
    private Unit summoner;

    @Before
    public void setUp() {
        world = GameStart.world();
        summoner = GameStart.unit(0, 0, 2, 0, false, 1);
    }

    /**
     * Checks membership by a linear scan over the array. An empty array gives false.
     */
    private static boolean holds(byte[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void summonMakesAClassUnitNearTheSummonersTier() {
        summoner.tier = 10;
        // Forty draws let the random class, tier offset and action each take several values. A
        // summoner tier of 10 must give a unit tier from 9 to 12.
        for (int i = 0; i < 40; i++) {
            Unit unit = Unit.createRandomUnit(summoner);
            // Kinds 101 to 104 map to class rows 0 to 3. The row selects the name text 180+row,
            // the unit type and the action pool.
            int row = unit.kind - 101;
            assertTrue(row >= 0 && row <= 3);
            assertEquals(Texts.get(180 + row), unit.name);
            assertTrue(unit.tier >= 9 && unit.tier <= 12);
            // Between the two thresholds each class gives its middle unit.
            assertEquals(7 + 3 * row, unit.unitType);
            assertTrue(holds(Unit.summonPools[row], unit.action));
            assertEquals(2, unit.team);
            assertFalse(world.units.contains(unit));
            // The level is taken from column 7 of the class row in classTable.
            assertEquals(Unit.classTable[row][7], unit.level);
            assertEquals(unit.maxHp, unit.hp);
            assertSame(unit, Unit.lastSummoned);
            assertSame(summoner, Unit.lastSummoner);
            // The equality holds on every pass, so baseScore is reset to 2450 plus the newest
            // summon's power each time rather than added up.
            assertEquals(2450 + Unit.getPower(unit), Unit.baseScore);
        }
        // The flag is set first so that clearSummon can be seen clearing it along with both static
        // summon references.
        world.summoning = true;
        Unit.clearSummon();
        assertNull(Unit.lastSummoned);
        assertNull(Unit.lastSummoner);
        assertFalse(world.summoning);
    }

    @Test
    public void lowTierSummonsAreTheLowestUnitsWithoutBonusAttackForTypeIndexThree() {
        for (int i = 0; i < 200; i++) {
            Unit unit = Unit.createRandomUnit(summoner);
            int row = unit.kind - 101;
            // With the tier left as setUp made it, every summon is the lowest unit of its class, 6
            // + 3*row.
            assertEquals(6 + 3 * row, unit.unitType);
            if (row == 0) {
                assertTrue(holds(new byte[]{18, 19, 20, 21, 24}, unit.action));
            }
            if (row == 1) {
                assertEquals(3, unit.typeIndex);
                assertEquals(0, unit.attackPower);
            }
        }
        // Both bounds are negative here, and the result is 0.
        assertEquals(0, Unit.randomByte(-5, -1));
    }

    @Test
    public void highTierSummonsAreTheTopUnitsWithCappedStats() {
        // At tier 124 every summon is the top unit of its class, 8 + 3*row.
        summoner.tier = 124;
        for (int i = 0; i < 100; i++) {
            Unit unit = Unit.createRandomUnit(summoner);
            assertEquals(8 + 3 * (unit.kind - 101), unit.unitType);
            // The six stats are listed in the same order as maxStats, so stats[j] is checked
            // against maxStats[j] and must not fall below 0.
            byte[] stats = {unit.attackPower, unit.hitRate, unit.magicPower, unit.armor, unit.magicDefense,
                    unit.luck};
            for (int j = 0; j < stats.length; j++) {
                assertTrue(stats[j] >= 0 && stats[j] <= Unit.maxStats[j]);
            }
            assertEquals(60, unit.maxHp);
        }
    }

    @Test
    public void hardModeSummonsSometimesRareUnitsAndNeverAThirdItem() {
        Unit.hardMode = true;
        // In hard mode kinds 94 to 99 are rare summons, and kind-94 indexes this table. For
        // example, kind 97 must have unitType 7.
        int[] rareTypes = {14, 25, 11, 7, 16, 2};
        int rare = 0;
        for (int i = 0; i < 300; i++) {
            Unit unit = Unit.createRandomUnit(summoner);
            // No summon, rare or ordinary, carries a third item.
            assertEquals(0, unit.thirdItem);
            if (unit.kind >= 94 && unit.kind <= 99) {
                rare++;
                assertEquals(rareTypes[unit.kind - 94], unit.unitType);
            } else {
                assertTrue(unit.kind >= 101 && unit.kind <= 104);
            }
        }
        // Over 300 draws at least one rare kind must appear. Every other draw is a class kind from
        // 101 to 104.
        assertTrue(rare > 0);
    }

    @Test
    public void enemiesCatchUpInHardModeAndTeamOneFollowsItsLeader() {
        Unit hero = GameStart.unit(0, 0, 3, 1, true, 1);
        hero.attackPower = 20;
        hero.hitRate = 14;
        hero.experience = 300;
        Unit.updateReset();
        // The start's team 0 units have attack 5, hit 5 and no magic, so the hero leads.
        assertArrayEquals(new byte[]{20, 14, 8, 8, 8, 8, 30, 8}, Unit.bestStats);
        Unit.hardMode = true;
        world.stage = 1;
        // Spawned with false, so the enemy is not added to world.units before initStats raises it.
        Unit enemy = Unit.spawn((byte) 0, (byte) 2, 3, 0, false);
        enemy.attackPower = 12;
        enemy.hitRate = 4;
        enemy.maxHp = 20;
        Unit.initStats(enemy);
        // Attack closes a quarter of the gap to the best value, 12 + (8 >> 2) = 14, and hit closes
        // half, 4 + (10 >> 1) = 9. Magic and armor start from 0 and get 4 and 2 from the best
        // value of 8.
        assertEquals(12 + ((20 - 12) >> 2), enemy.attackPower);
        assertEquals(4 + ((14 - 4) >> 1), enemy.hitRate);
        assertEquals(8 >> 1, enemy.magicPower);
        assertEquals(8 >> 2, enemy.armor);
        // The experience comes out as (30 >> 2) * 10 = 70, and hp is refilled to the new maxHp of
        // 20.
        assertEquals((30 >> 2) * 10, enemy.experience);
        assertEquals(20, enemy.hp);
        Unit.leader = hero;
        Unit ally = GameStart.unit(0, 1, 4, 1, false, 1);
        ally.attackPower = 10;
        ally.experience = 250;
        // With the hero as leader, the team 1 ally gains half the attack gap, (20 - 10) >> 1 = 5.
        // The team 0 summoner gets no bonus.
        assertEquals((20 - 10) >> 1, Unit.getStatBonus(ally, (byte) 0));
        assertEquals(0, Unit.getStatBonus(summoner, (byte) 1));
        // In hard mode the ally's experience reads as 99, and in normal mode as 25 against its
        // stored 250.
        assertEquals(99, Unit.getExperience(ally));
        Unit.hardMode = false;
        assertEquals(25, Unit.getExperience(ally));
    }

    @Test
    public void catchUpIsForTeamTwoFromStageOneAndCapped() {
        Unit.bestStats = new byte[]{120, 120, 120, 120, 120, 120, 120, 8};
        Unit enemy = GameStart.unit(0, 2, 3, 0, false, 0);
        enemy.attackPower = 98;
        enemy.experience = 790;
        // At stage 0 the call returns 0 and leaves the enemy as it was.
        assertEquals(0, Unit.applyVolumeDelta(enemy));
        assertEquals(98, enemy.attackPower);
        world.stage = 1;
        // A team 0 unit stays unchanged even from stage 1.
        Unit.applyVolumeDelta(summoner);
        assertEquals(0, summoner.attackPower);
        // From stage 1 the team 2 enemy is raised toward bestStats, but only to caps of 99 attack
        // and 800 experience.
        Unit.applyVolumeDelta(enemy);
        assertEquals(99, enemy.attackPower);
        assertEquals(800, enemy.experience);
        // At stage 10, 100 calls never give a third item.
        world.stage = 10;
        for (int i = 0; i < 100; i++) {
            Unit.applyVolumeDelta(enemy);
            assertEquals(0, enemy.thirdItem);
        }
        world.stage = 4;
        int drops = 0;
        // At stage 4, at least one of 300 calls must give a drop. Every drop is an item id up to
        // 70 other than 39, 40 and 46.
        for (int i = 0; i < 300; i++) {
            enemy.thirdItem = 0;
            Unit.applyVolumeDelta(enemy);
            if (enemy.thirdItem != 0) {
                drops++;
                assertTrue(enemy.thirdItem <= 70 && !holds(new byte[]{39, 40, 46}, enemy.thirdItem));
            }
        }
        assertTrue(drops > 0);
    }

    @Test
    public void statBonusesFromStatusAndItems() {
        // With status 4 added, stat 3 gains 8 while the action is 22. After the action becomes 29,
        // stat 4 gains 5 + 5 and stat 0 gains 5.
        summoner.addStatus((byte) 4);
        summoner.action = 22;
        assertEquals(8, Unit.getStatBonus(summoner, (byte) 3));
        summoner.action = 29;
        assertEquals(5 + 5, Unit.getStatBonus(summoner, (byte) 4));
        assertEquals(5, Unit.getStatBonus(summoner, (byte) 0));
    }

    @Test
    public void namesAndTables() {
        // Each kind maps to a fixed name. Kind 91 is shown as "??".
        int[] kinds = {3, 20, 50, 91, 93, 102};
        String[] names = {"Dara", "Soldier", "Bandit", "??", "Witch", "Mage"};
        for (int i = 0; i < kinds.length; i++) {
            summoner.kind = (byte) kinds[i];
            summoner.updateName();
            assertEquals(names[i], summoner.name);
        }
        // A typeIndex of 6 overrides the name from the kind: the kind is still 102, but the name
        // becomes Monster.
        summoner.typeIndex = 6;
        summoner.updateName();
        assertEquals("Monster", summoner.name);
        summoner.unitType = 10;
        summoner.updateDescription();
        assertEquals("Mage", summoner.description);
        summoner.kind = 5;
        summoner.updateCategory();
        assertEquals(5, summoner.category);
        // Kinds 99 and 50 both fall into category 18, while kind 5 gives category 5.
        summoner.kind = 99;
        summoner.updateCategory();
        assertEquals(18, summoner.category);
        summoner.kind = 50;
        summoner.updateCategory();
        assertEquals(18, summoner.category);
        // typeIndexOf maps both 14 and 25 to 4, 26 to 9, and the unknown -1 to -1.
        assertEquals(4, Unit.typeIndexOf((byte) 14));
        assertEquals(4, Unit.typeIndexOf((byte) 25));
        assertEquals(9, Unit.typeIndexOf((byte) 26));
        assertEquals(-1, Unit.typeIndexOf((byte) -1));
        assertSame(Unit.frameTable[2], Unit.getAnimFrames(4));
        assertSame(Unit.frameTable[3], Unit.getAnimFrames(5));
        // The assertion fixes the output for {0, 90} as {0, 1}.
        assertArrayEquals(new byte[]{0, 1}, Unit.randomizeBytes(new byte[]{0, 90}));
        // A copy of row 1 taken before the item is added, used to check the added stat and that
        // the table itself is left unchanged.
        byte[] row = (byte[]) Unit.statTable[1].clone();
        summoner.addItem((byte) 69, (byte) 1);
        // Item 69 adds 10 to stat 0 and leaves stat 4 alone. statTable keeps its values, and a
        // second call returns the same contents, so the bonus is not applied twice.
        byte[] stats = Unit.getStatsBuffer(summoner, 1, 0);
        assertEquals(row[0] + 10, stats[0]);
        assertEquals(row[4], stats[4]);
        assertArrayEquals(row, Unit.statTable[1]);
        assertArrayEquals(stats, Unit.getStatsBuffer(summoner, 1, 0));
    }
}
