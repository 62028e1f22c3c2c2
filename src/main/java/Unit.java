/*
 * Models the units on a tile map, together with the static tables and rules that judge them:
 * items, stats, movement, combat odds and summoning. Units are built through spawn, which takes a
 * sprite from the shared world and may register the unit in world.units and, for team 0, in
 * world.unitSlots. initStats then fills the derived fields and the item list from the action,
 * secondItem and thirdItem ids. Each frame, update walks a unit along a path built by setPath,
 * moveTo or findPath, and draw or drawSprite paints it. Combat values chain from lookupStat
 * through getStatBonus, calcDamage, calcHitChance and calcCriticalChance, and getPower sums them
 * into scores.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite supplies posX, posY, width, height, frames, setPosition, nextFrame and draw; a unit's
 * pixel position is its tile times 24.
 */
public final class Unit extends Sprite {

    /**
     * Hard mode adds experience per item use, changes counter odds, lets magic defense block two
     * thirds instead of half, boosts team 2 units through applyVolumeDelta, adds rare summons and
     * grants extra items to some kinds.
     */
    public static boolean hardMode = false;

    public static byte slotFlag;

    /**
     * When set, team 1 units gain half their gap below this unit's stats in getStatBonus, and in
     * hard mode half its raw experience in getExperience.
     */
    public static Unit leader;

    /**
     * Tier a unit needs before its promotion item works, indexed by unitType % 3; createRandomUnit
     * also compares tiers to entries 0 and 1 to pick a unit id.
     */
    public static final byte[] thresholds = {7, 14, 100};

    /**
     * Caps for the generated stats in createRandomUnit, in the order attack, hit, magic, armor,
     * magic defense, luck and max hp.
     */
    public static final byte[] maxStats = {30, 30, 30, 30, 30, 30, 60, 10};

    /**
     * Indexed by unitType: the item id that promotes that type, or -1 when it has none. Example:
     * unitType 0 needs item 62.
     */
    public static final byte[] promotionCodes = {62, 66, -1, 61, 65, -1, 60, 64, -1, 61, 65, -1, 59, 63, -1, 60, 64,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Row itemId - 1 for ids 1 to 46. Columns: 0 power added to damage, 1 hit bonus, 2 bonus in
     * calcEvade, 3 and 4 minimum and maximum range, 5 subtracted from speed, 6 default use count.
     */
    public static final byte[][] itemStats = {{6, 70, 0, 1, 1, 4, 50}, {9, 60, 0, 1, 1, 6, 40},
            {7, 90, 20, 1, 1, 3, 24}, {12, 80, 0, 1, 1, 4, 25}, {8, 65, 0, 1, 2, 7, 23}, {14, 80, 0, 1, 1, 3, 20},
            {12, 85, 7, 1, 1, 3, 28}, {7, 70, 5, 1, 1, 4, 20}, {16, 100, 10, 1, 1, 3, 35}, {9, 70, 0, 1, 1, 5, 40},
            {8, 85, 0, 1, 1, 7, 55}, {10, 100, 20, 1, 1, 7, 28}, {12, 100, 0, 1, 1, 6, 32},
            {10, 55, 7, 1, 2, 7, 20}, {10, 68, 0, 1, 2, 9, 30}, {17, 100, 0, 1, 1, 13, 30},
            {9, 80, 0, 1, 1, 8, 48}, {9, 60, 0, 1, 1, 9, 88}, {14, 50, 0, 1, 1, 13, 52}, {10, 54, 0, 1, 2, 7, 32},
            {2, 45, 12, 1, 1, 7, 14}, {18, 25, 7, 1, 1, 17, 20}, {20, 78, 0, 1, 1, 15, 40},
            {14, 70, 0, 1, 1, 11, 48}, {6, 70, 0, 2, 2, 5, 40}, {10, 65, 0, 2, 2, 8, 35}, {13, 80, 0, 2, 2, 6, 28},
            {10, 75, 5, 2, 2, 10, 25}, {8, 65, 0, 2, 3, 14, 15}, {7, 100, 20, 2, 2, 14, 23},
            {16, 80, 7, 2, 3, 10, 30}, {10, 70, 0, 2, 2, 8, 60}, {8, 70, 0, 1, 2, 6, 30}, {13, 54, 8, 1, 2, 10, 25},
            {7, 80, 5, 1, 2, 4, 30}, {10, 75, 0, 1, 2, 8, 30}, {6, 84, 0, 2, 3, 5, 30}, {11, 70, 8, 2, 3, 16, 18},
            {1, 55, 0, 1, 100, 20, 10}, {5, 80, 0, 1, 3, 10, 99}, {10, 100, 0, 1, 1, 4, 23},
            {10, 100, 0, 1, 100, 4, 18}, {5, 100, 0, 1, 1, 4, 18}, {6, 100, 0, 1, 1, 4, 4},
            {6, 100, 0, 1, 1, 4, 15}, {6, 100, 0, 1, 1, 4, 10}};

    /**
     * Price per item id, at index itemId - 1.
     */
    public static final short[] prices = {1000, 1500, 3880, 3500, 3650, 8000, 8000, 5000, 12000, 7500, 1200, 4500,
            3800, 4500, 1500, 15000, 6800, 980, 1560, 2560, 3320, 5000, 18000, 5500, 1200, 2300, 2980, 6000, 3500,
            2300, 9000, 4800, 3000, 4500, 2800, 4000, 2400, 4800, 8880, 10000, 2500, 5500, 5000, 10000, 10000, 10000,
            1200, 3000, 4000, 5000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000,
            10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000};

    /**
     * Shared game world; it must be set before any unit is constructed, because the constructor
     * asks it for a sprite.
     */
    public static World world;

    /**
     * Unit this one trails: while owner is set, each tile-aligned update sends owner to this
     * unit's tile, and no dust is spawned.
     */
    public Unit owner;

    /**
     * world.time of the last animation frame change; update advances a frame once 300 time units
     * have passed since then.
     */
    public long lastTick;

    public static byte baseSpeed = 12;

    /**
     * Counts walking updates between dust puffs and is reset when a puff is made.
     */
    public int moveTicks;

    /**
     * Pixels moved per update while walking, shared by all units. At 12 a 24-pixel tile takes two
     * updates.
     */
    public static byte speed = baseSpeed;

    /**
     * Flipped on every update while frozen, which makes drawSprite shift the sprite 2 pixels left
     * or right.
     */
    public boolean facingLeft;

    public boolean frozen;

    /**
     * Updates left before the freeze ends; update decrements it before testing, so freeze(1) ends
     * on the next update without a flip.
     */
    public byte freezeTurns;

    public int counter;

    /**
     * Orders added by enqueueOrder: at most 40, and only those whose first byte is positive.
     */
    public static Vector queue = new Vector();

    /**
     * Shared money; item 49 adds a random amount in applyItem.
     */
    public static int gold = 5000;

    /**
     * Animation rows chosen by getAnimFrames from a unit id.
     */
    public static final byte[][] frameTable = {{1, 2, 3, 1, 1, 1, 2, 1}, {4, 5, 4, 3, 4, 3, 4, 0},
            {0, 2, 2, 2, 1, 1, 2, 1}, {0, 1, 2, 1, 2, 3, 2, 0}, {1, 2, 2, 1, 2, 2, 1, 1}, {2, 3, 2, 1, 1, 2, 1, 0},
            {0, 1, 1, 2, 1, 2, 2, 1}, {0, 2, 2, 1, 2, 1, 3, 0}, {1, 1, 2, 2, 2, 2, 2, 1}, {2, 2, 2, 1, 3, 1, 1, 0},
            {2, 1, 1, 2, 1, 2, 3, 1}, {1, 2, 2, 1, 3, 1, 1, 0}};

    /**
     * Growth rows: createRandomUnit adds entry * tier / 100 to a class base, and getStatsBuffer
     * copies a row before adding item boosts.
     */
    public static byte[][] statTable = {{40, 40, 35, 25, 25, 30, 55, 0}, {0, 40, 45, 15, 35, 35, 45, 0},
            {35, 30, 30, 30, 20, 25, 80, 0}, {35, 55, 35, 25, 20, 25, 65, 0}, {40, 25, 30, 35, 25, 30, 70, 0},
            {30, 40, 45, 25, 25, 35, 55, 0}, {35, 35, 55, 25, 25, 35, 45, 0}, {0, 40, 35, 30, 25, 30, 45, 0},
            {0, 35, 40, 25, 40, 30, 40, 0}, {0, 60, 40, 25, 30, 35, 45, 0}};

    /**
     * Base stats per summoned class, indexed by kind - 101; column 7 becomes the level.
     */
    public static final byte[][] classTable = {{4, 5, 4, 6, 4, 3, 28, 4}, {0, 7, 6, 3, 4, 6, 22, 4},
            {6, 6, 6, 5, 3, 5, 26, 6}, {5, 7, 8, 4, 6, 5, 24, 4}};

    /**
     * Entries are byte[2] of item id and uses left. addItem keeps at most 6, and equipItem or
     * selectBestItem moves the equipped entry to index 0.
     */
    public Vector items = new Vector();

    public String name;

    public String description;

    /**
     * Identity code behind names, categories and special grants: under 10 it is copied into
     * category, 92 to 100 mark special kinds, 101 to 104 are summoned classes, and cloneUnit
     * stores a slot id from 74 to 89 here.
     */
    public byte kind;

    /**
     * Index in world.unitSlots[team]; set only for team 0 units spawned into the map.
     */
    public byte slot;

    /**
     * Set by updateCategory; it stays -1 for kinds that method does not map.
     */
    public byte category = -1;

    /**
     * Status flag n is bit n - 1. Status 1 hides a unit and stops its updates; status 4 grants +5
     * attack and defense bonus.
     */
    public byte statusFlags;

    /**
     * Index into world.teamAlliance; units with equal entries are allies. Team 0 counts toward
     * team power and bestStats, team 1 catches up to the leader, and summons and clones are
     * spawned as team 2.
     */
    public byte team;

    public byte tileX;

    public byte tileY;

    /**
     * Equipped item id, 0 for none; getStat and most combat rules read it.
     */
    public byte action;

    /**
     * Item ids that initStats adds after action; 0 adds nothing.
     */
    public byte secondItem;

    public byte thirdItem;

    /**
     * Bits of the item kinds the unit can wield, from getKindMask; selectBestItem and promote test
     * item kinds against it.
     */
    public int kindMask;

    public boolean active = true;

    public byte attackPower;

    public byte hitRate;

    public byte magicPower;

    public byte armor;

    public byte magicDefense;

    /**
     * Capped at 60 by item 57 and by maxStats in summons.
     */
    public byte maxHp;

    /**
     * The movement budget in markMoveRange is level + 1; item 58 raises level up to 10.
     */
    public byte level;

    public byte luck;

    public byte hp;

    /**
     * Sprite row and name selector from typeIndexOf(unitType); 8 is drawn centred and
     * bottom-aligned, is never culled and adds 1000 to getPower.
     */
    public byte typeIndex;

    /**
     * Unit id; promote steps it by one, so each promotable id is followed by its promoted form.
     */
    public byte unitType;

    /**
     * Growth level: it scales summoned stats, is checked against thresholds, and picks the
     * non-counter hit percent.
     */
    public byte tier;

    public byte reserved;

    /**
     * Stored as ten times the value getExperience returns; useItem adds 1, or 4 in hard mode.
     */
    public short experience;

    /**
     * Set by recalcBonuses from status flags; getStatBonus and getGrowthBonus add it to attack,
     * and bonusDefense to magic defense.
     */
    public byte bonusAttack;

    public byte bonusDefense;

    public byte shield;

    /**
     * Unit ids that item 67 can turn a unit into, and the only types canUseAction allows item 67
     * for.
     */
    public static final byte[] specialTypes = {5, 8, 11, 14, 17};

    public static boolean globalFlag;

    /**
     * createRandomUnit resets it to 2450 plus the newest summon's power.
     */
    public static int baseScore = 2450;

    /**
     * Latest createRandomUnit result and its summoner; clearSummon drops both.
     */
    public static Unit lastSummoned;

    public static Unit lastSummoner;

    /**
     * Action pools for summoned classes, indexed by kind - 101.
     */
    public static final byte[][] summonPools = {{18, 19, 20, 21, 24, 1, 2, 3, 4, 5, 10}, {33, 34, 35, 36, 37, 38},
            {1, 2, 3, 4, 5, 10, 11, 12, 13, 15, 17}, {25, 26, 27, 28, 30, 32}};

    /**
     * Tiles as short[2] {x, y} from the current tile to the target; pathIndex points at the next
     * tile to reach.
     */
    public Vector path;

    public byte targetX;

    public byte targetY;

    public short pathIndex;

    /**
     * 0 idle, 1 walking a path, 2 attacking, 4 a terrain placeholder from findTargetsInRange that
     * is never drawn.
     */
    public byte state;

    /**
     * Highest team 0 stats seen by updateReset, each starting at 8; getGrowthBonus lets hard-mode
     * team 2 units catch up toward them.
     */
    public static byte[] bestStats;

    /**
     * Item lists returned by getDropList, chosen through dropListIndex.
     */
    public static final byte[][] dropLists = {
            {9, 16, 23, 31, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 63, 64, 65}, {47, 1, 11, 18, 25},
            {47, 2, 11, 19, 26, 35, 41}, {48, 4, 13, 15, 20, 27, 33, 35, 37, 41, 42},
            {48, 3, 5, 12, 21, 30, 34, 36, 38, 41, 42}, {10, 17, 24, 32}, {33, 34, 35, 36, 37, 38, 41, 42}};

    public static final byte[] dropListIndex = {1, 2, 3, 4, 5, 6, 1, 4, 5, 6, 1};

    // Compared against SeedTable.seeds; on a mismatch the methods do nothing.
    public static int checkSeed8 = 9044;
    public static int checkSeed9 = 33023;
    public static int checkSeed10 = 19113;
    public static int checkSeed11 = 43554;
    public static int checkSeed12 = 26466;
    public static int checkSeed13 = 7580;

    /**
     * world.createUnitSprite is called inside super, so world must already be set. inMap adds the
     * unit to world.units but registers no slot.
     */
    public Unit(byte unitId, byte team, int tileX, int tileY, boolean inMap) {
        super(world.createUnitSprite(team, typeIndexOf(unitId)));
        facingLeft = true;
        unitType = unitId;
        this.team = team;
        this.tileX = (byte) tileX;
        this.tileY = (byte) tileY;
        // Pixel position is the tile times 24, the tile size used by update and draw.
        setPosition(this.tileX * 24, this.tileY * 24);
        if (inMap) {
            world.units.addElement(this);
        }
    }

    /**
     * Always places the unit in the map.
     */
    public static final Unit spawn(byte unitId, byte team, int tileX, int tileY) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return null;
        }
        return spawn(unitId, team, tileX, tileY, true);
    }

    public static final Unit spawn(byte unitId, byte team, int tileX, int tileY, boolean inMap) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return null;
        }
        Unit unit = new Unit(unitId, team, tileX, tileY, inMap);
        // Only team 0 gets a slot. The slot is the current count, and the count stops at 127 so it
        // fits a byte, after which new team 0 units reuse slot 127.
        if (inMap && team == 0) {
            unit.slot = world.unitCounts[team];
            world.unitSlots[team][unit.slot] = unit;
            if (world.unitCounts[team] < 127) {
                world.unitCounts[team]++;
            }
        }
        return unit;
    }

    /**
     * Per-frame step: the freeze countdown, then one speed step along path, then animation timing.
     * Units with status 1 skip it entirely.
     */
    public final void update() {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return;
        }
        if (hasStatus((byte) 1)) {
            return;
        }
        if (frozen) {
            if (--freezeTurns <= 0) {
                frozen = false;
            } else {
                facingLeft = !facingLeft;
            }
        }
        if (state == 1) {
            // Past the last step the walk ends, and the tile is recomputed from pixels so it
            // matches where the sprite stopped.
            if (pathIndex >= path.size()) {
                state = 0;
                tileX = (byte) (posX / 24);
                tileY = (byte) (posY / 24);
                path = null;
                pathIndex = 0;
            } else {
                // On tile boundaries the followed unit is sent to this unit's current tile, so it
                // trails behind.
                if (owner != null && posX % 24 == 0 && posY % 24 == 0) {
                    owner.moveTo(tileX, tileY, false);
                }
                short[] step = (short[]) path.elementAt(pathIndex);
                int targetX = step[0] * 24;
                int targetY = step[1] * 24;
                Sprite dust = null;
                // Dust appears only for units without an owner, every 24 / speed / 2 updates; at
                // speed 12 that is every update.
                if (owner == null && (++moveTicks >= 24 / speed / 2)) {
                    dust = world.spawnEffect(world.dustSprite, posX, posY, 0, 0, 1, Util.randomRange(1, 4) * 50);
                    moveTicks = 0;
                }
                // The horizontal gap is closed first, then the vertical one, one speed step per
                // update; the dust goes on the side the unit is leaving.
                if (targetX < posX) {
                    posX -= speed;
                    if (dust != null) {
                        dust.setPosition(posX + width, posY + height - dust.height);
                    }
                } else if (targetX > posX) {
                    posX += speed;
                    if (dust != null) {
                        dust.setPosition(posX - dust.width, posY + height - dust.height);
                    }
                } else if (targetY < posY) {
                    posY -= speed;
                    if (dust != null) {
                        dust.setPosition(posX + (width - dust.width) / 2, posY + height);
                    }
                } else if (targetY > posY) {
                    posY += speed;
                    if (dust != null) {
                        dust.setPosition(posX + (width - dust.width) / 2, posY - dust.height);
                    }
                }
                // Arrival needs exact equality, so each step must land on a multiple of 24 for the
                // path to advance.
                if (posX == targetX && posY == targetY) {
                    tileX = (byte) step[0];
                    tileY = (byte) step[1];
                    pathIndex++;
                }
            }
            super.setPosition(posX, posY);
            // Frames advance at most once per 300 units of world.time, both while walking and
            // while idle; other states do not animate here.
            if (world.time - lastTick >= 300L) {
                nextFrame();
                lastTick = world.time;
            }
            return;
        }
        if (state == 0) {
            if (world.time - lastTick >= 300L) {
                nextFrame();
                lastTick = world.time;
            }
        }
    }

    /**
     * Writes posX and posY directly instead of going through setPosition as the constructor does.
     */
    public final void setTilePosition(int tileX, int tileY) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return;
        }
        this.tileX = (byte) tileX;
        this.tileY = (byte) tileY;
        posX = (short) (tileX * 24);
        posY = (short) (tileY * 24);
    }

    public final void removeFromWorld() {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return;
        }
        world.units.removeElement(this);
    }

    /**
     * True when other is a foe and (tileX, tileY) lies within this unit's item range, measured as
     * |dx| + |dy| from this unit's own tile. ignoreRange skips every check, and action 39 on
     * either side blocks it. Example: range 1 to 2 with the tile two columns and one row away
     * gives distance 3, so false.
     */
    public final boolean canTarget(byte action, Unit other, int tileX, int tileY, boolean ignoreRange) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return false;
        }
        if (ignoreRange) {
            return true;
        }
        if (world.teamAlliance[other.team] == world.teamAlliance[team]) {
            return false;
        }
        if (isSpecialAttack(action) || other.isSpecialAttack(other.action)) {
            return false;
        }
        int minRange = getStat((byte) 3);
        int maxRange = getStat((byte) 4);
        int distance;
        if ((distance = Math.abs(this.tileX - tileX) + Math.abs(this.tileY - tileY)) >= minRange
                && distance <= maxRange) {
            return true;
        }
        return false;
    }

    /**
     * Writes 127 into every cell of table, indexed [y][x], whose Manhattan distance from (tileX,
     * tileY) lies in range and whose value is 0 or less, so positive cells keep their value.
     * Passing -1 for a bound keeps the equipped item's range, and the scan box is clamped to the
     * map.
     */
    public final void markReachable(byte[][] table, int tileX, int tileY, int minRange, int maxRange) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return;
        }
        int minRangeValue = getStat((byte) 3);
        int maxRangeValue = getStat((byte) 4);
        if (minRange != -1) {
            minRangeValue = minRange;
        }
        if (maxRange != -1) {
            maxRangeValue = maxRange;
        }
        int startX;
        if ((startX = tileX - maxRangeValue) < 0) {
            startX = 0;
        }
        int startY;
        if ((startY = tileY - maxRangeValue) < 0) {
            startY = 0;
        }
        int endX;
        if ((endX = tileX + maxRangeValue) >= world.mapWidth) {
            endX = world.mapWidth - 1;
        }
        int endY;
        if ((endY = tileY + maxRangeValue) >= world.mapHeight) {
            endY = world.mapHeight - 1;
        }
        for (int i = startX; i <= endX; i++) {
            for (int j = startY; j <= endY; j++) {
                int distance;
                if ((distance = Math.abs(i - tileX) + Math.abs(j - tileY)) >= minRangeValue && distance <= maxRangeValue && table[j][i] <= 0) {
                    table[j][i] = 127;
                }
            }
        }
    }

    public final void freeze(int turns) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return;
        }
        frozen = true;
        freezeTurns = (byte) turns;
    }

    /**
     * State 2 makes drawSprite use the shared attack sprite, and world.attackingUnit names the
     * attacker for the world.
     */
    public final void beginAttack() {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return;
        }
        state = 2;
        world.attackingUnit = this;
    }

    /**
     * Restores full hp and clears every status flag and the state.
     */
    public static final void resetTurn(Unit unit) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return;
        }
        unit.hp = unit.maxHp;
        unit.statusFlags = 0;
        unit.state = 0;
    }

    /**
     * Flags are numbered from 1: flag n is bit n - 1, so flag 4 tests the value 8.
     */
    public final boolean hasStatus(byte flag) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return false;
        }
        if ((statusFlags & 1 << flag - 1) != 0) {
            return true;
        }
        return false;
    }

    public final void addStatus(byte flag) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return;
        }
        // Each change reapplies the bonuses so that bonusAttack and bonusDefense follow the flags.
        statusFlags |= 1 << flag - 1;
        recalcBonuses();
    }

    public final void removeStatus(byte flag) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return;
        }
        statusFlags &= ~(1 << flag - 1);
        recalcBonuses();
    }

    /**
     * Bonuses are rebuilt from zero, so status 4 set twice still gives only +5.
     */
    private final void recalcBonuses() {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return;
        }
        bonusAttack = 0;
        bonusDefense = 0;
        if (hasStatus((byte) 4)) {
            bonusAttack += 5;
            bonusDefense += 5;
        }
    }

    /**
     * Stat of the equipped item through lookupStat; stats 3 and 4 serve as minimum and maximum
     * range.
     */
    public final int getStat(byte stat) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return 0;
        }
        return lookupStat(stat, action);
    }

    /**
     * itemId is an item id from 1 to 71; anything else yields 0. Stat 7 is the price and stat 6 the
     * default use count. Stats 0 to 5 come from itemStats and are 0 for ids 47 and up. Example: id
     * 3 with stat 4 gives itemStats[2][4] = 1.
     */
    public static final int lookupStat(byte stat, byte itemId) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return 0;
        }
        if (itemId <= 0) {
            return 0;
        }
        if (itemId >= 72) {
            return 0;
        }
        if (stat == 7) {
            return prices[itemId - 1];
        }
        if (stat == 6) {
            if (itemId < 47) {
                return itemStats[itemId - 1][stat];
            }
            return getTierCost(itemId);
        }
        if (itemId < 47) {
            return itemStats[itemId - 1][stat];
        }
        return 0;
    }

    /**
     * Default use count for ids 47 and up: 3 for 47, 48 and 50, 0 for 68 and up, and 1 otherwise.
     * Example: id 49 gives 1.
     */
    public static final int getTierCost(byte itemId) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return 0;
        }
        if (itemId == 47 || itemId == 48 || itemId == 50) {
            return 3;
        }
        if (itemId >= 68) {
            return 0;
        }
        return 1;
    }

    public static final boolean enqueueOrder(byte[] order) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return false;
        }
        if (queue.size() < 40 && order[0] > 0) {
            queue.addElement(order);
            return true;
        }
        return false;
    }

    /**
     * An amount of -1 takes the item's default use count. The call fails when 6 items are held or
     * the id is 0 or less, so initStats can pass empty slots. Example: id 3 with -1 stores {3,
     * 24}.
     */
    public final boolean addItem(byte itemId, byte amount) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return false;
        }
        if (items.size() < 6 && itemId > 0) {
            byte[] entry = {itemId, amount};
            if (amount == -1) {
                entry[1] = (byte) lookupStat((byte) 6, itemId);
            }
            items.addElement(entry);
            return true;
        }
        return false;
    }

    /**
     * Only ids 1 to 40 equip; the entry becomes action and moves to the front of items.
     */
    public final boolean equipItem(byte[] entry) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return false;
        }
        if (entry == null) {
            return false;
        }
        if (items.size() > 6 || entry[0] <= 0) {
            return false;
        }
        if (entry[0] >= 41) {
            return false;
        }
        action = entry[0];
        items.removeElement(entry);
        items.insertElementAt(entry, 0);
        return true;
    }

    /**
     * Equips the first held item whose kind is in kindMask and moves it to the front. action is
     * cleared first, so with no match the unit ends unarmed. Kind 32 never matches because hasKind
     * rejects it, and ids 47 and up have kind 64, which no mask from getKindMask holds. Example:
     * kindMask 5 takes the first id from 1 to 10 or 18 to 24.
     */
    public final boolean selectBestItem() {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return false;
        }
        action = 0;
        if (items.size() <= 0) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            byte[] entry = (byte[]) items.elementAt(i);
            byte itemId = entry[0];
            if (hasKind(getItemKind(itemId))) {
                action = itemId;
                items.removeElement(entry);
                items.insertElementAt(entry, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * autoEquip reselects action from what remains. log shows a message built from text 211 + id
     * and the item's icon.
     */
    public final void removeItem(byte[] entry, boolean autoEquip, boolean log) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return;
        }
        items.removeElement(entry);
        if (autoEquip) {
            selectBestItem();
        }
        if (log) {
            world.showMessage(
                null,
                new StringBuffer().append(Texts.get(entry[0] + 211)).append(Texts.get(86)).toString(),
                this, world.itemIcons.frames[itemIconIndex(entry[0])], -1, -1
            );
        }
    }

    /**
     * Item 71 makes useItem leave the use count alone.
     */
    public static final boolean hasFreeUseItem(Unit unit) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return false;
        }
        for (int i = 0; i < unit.items.size(); i++) {
            if (((byte[]) unit.items.elementAt(i))[0] == 71) {
                return true;
            }
        }
        return false;
    }

    /**
     * Item 68 drops an attacker's calcEvade to 0 when this unit is the target.
     */
    public static final boolean hasSpecialItem(Unit unit) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return false;
        }
        for (int i = 0; i < unit.items.size(); i++) {
            if (((byte[]) unit.items.elementAt(i))[0] == 68) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each use adds experience, 1 or 4 in hard mode, even when item 71 makes it free. At 0 uses
     * the unit is unarmed; with log set, the entry is removed and the best remaining item equipped
     * with no message, and without log the spent entry stays in items.
     */
    public final void useItem(int index, boolean log) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return;
        }
        byte[] entry = (byte[]) items.elementAt(index);
        experience++;
        if (hardMode) {
            experience += 3;
        }
        // Item 71 keeps every use free.
        if (hasFreeUseItem(this)) {
            return;
        }
        entry[1]--;
        if (entry[1] <= 0) {
            action = 0;
            if (log) {
                removeItem(entry, log, false);
            }
        }
    }

    /**
     * Bits are item kinds as given by getItemKind. Example: unit 1 gives 5, kinds 1 and 4. Ids not
     * listed, such as 20 and 23, get 0.
     */
    public static final byte getKindMask(byte unitId) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return 0;
        }
        switch (unitId) {
            case 0:
                return 1;
            case 1:
            case 2:
                return 5;
            case 3:
                return 32;
            case 4:
            case 5:
                return 48;
            case 6:
                return 4;
            case 7:
            case 8:
                return 5;
            case 9:
            case 10:
                return 16;
            case 11:
                return 48;
            case 12:
                return 3;
            case 13:
            case 14:
            case 25:
                return 7;
            case 15:
            case 16:
            case 17:
                return 8;
            case 18:
                return 4;
            case 19:
                return 5;
            case 21:
            case 22:
                return 16;
            case 24:
                return 16;
            case 26:
                return 0;
            default:
                return 0;
        }
    }

    public final boolean hasKind(int mask) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return false;
        }
        // Kind 32 is never wieldable, whatever the mask.
        if (mask == 32) {
            return false;
        }
        if ((kindMask & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Item 14 counts as ranged on a random 20 in 100 roll, so repeated calls can differ; items 10,
     * 17, 24 and 32 always count.
     */
    public final boolean isRanged() {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return false;
        }
        if (action == 14 && Util.random(100) < 20) {
            return true;
        }
        if (action != 10 && action != 17 && action != 24 && action != 32) {
            return false;
        }
        return true;
    }

    public final boolean isSpecialAttack(byte action) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return false;
        }
        if (action == 39) {
            return true;
        }
        return false;
    }

    /**
     * True on every third world turn, turn 0 included.
     */
    public static final boolean isTransformed() {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return false;
        }
        if (world.turn % 3 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Action 7 doubles getHitPercent.
     */
    public final boolean isHealer() {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return false;
        }
        if (action == 7) {
            return true;
        }
        return false;
    }

    /**
     * Ids 9, 16, 23 and 31 heal; their power column sets the amount in applyItem.
     */
    public static final boolean isHealSpell(byte action) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return false;
        }
        if (action == 9 || action == 16 || action == 23 || action == 31) {
            return true;
        }
        return false;
    }

    /**
     * Whether an item can be used from the inventory: heal spells and ids 47 to 58 always; 59 to
     * 66 only when the id is the unit type's promotion item and tier has reached its threshold; 67
     * only for special types; 50 and anything else never. Example: unitType 3 needs item 61 and
     * tier 7 or more.
     */
    public static final boolean canUseAction(byte action, Unit unit) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return false;
        }
        if (action == 50) {
            return false;
        }
        if (isHealSpell(action)) {
            return true;
        }
        if (action >= 47 && action <= 58) {
            return true;
        }
        if (action >= 59 && action <= 66
            && (action == promotionCodes[unit.unitType] && unit.tier >= thresholds[unit.unitType % 3])) {
            return true;
        }
        if (action == 67 && unit != null) {
            for (int i = 0; i < specialTypes.length; i++) {
                if (unit.unitType == specialTypes[i]) {
                    return true;
                }
            }
        }
        if (action >= 68) {
            return false;
        }
        return false;
    }

    /**
     * Applies a consumable and spends one use. It returns false without spending only when healing
     * a unit at full hp. 49 grants gold, 67 rerolls the type, 51 to 58 raise a stat, 59 to 66
     * promote, and any other id just spends a use.
     */
    public static final boolean applyItem(Unit unit, byte[] entry) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return false;
        }
        byte action = entry[0];
        if (action == 49) {
            int money = Util.randomRange(1000, 3000);
            gold += money;
            world.showMessage(
                Texts.get(55),
                new StringBuffer().append(money).append(Texts.get(56)).toString(),
                unit, null, 16776960, -1
            );
        } else if (action == 67) {
            randomizeType(unit);
            world.showMessage(
                null,
                new StringBuffer().append(Texts.get(211 + action)).append(Texts.get(17)).toString(),
                unit, world.itemIcons.frames[12], 16776960, -1
            );
        } else if (!isHealSpell(action) && action != 47 && action != 48) {
            // Each boost is capped: 99 for the combat stats, 60 for max hp and 10 for level.
            if (action >= 51 && action <= 58) {
                switch (action) {
                    case 51:
                        unit.attackPower += 2;
                        unit.attackPower = unit.attackPower >= 99 ? (byte) 99 : unit.attackPower;
                        break;
                    case 52:
                        unit.hitRate += 2;
                        unit.hitRate = unit.hitRate >= 99 ? (byte) 99 : unit.hitRate;
                        break;
                    case 53:
                        unit.magicPower += 2;
                        unit.magicPower = unit.magicPower >= 99 ? (byte) 99 : unit.magicPower;
                        break;
                    case 54:
                        unit.luck += 2;
                        unit.luck = unit.luck >= 99 ? (byte) 99 : unit.luck;
                        break;
                    case 55:
                        unit.armor += 2;
                        unit.armor = unit.armor >= 99 ? (byte) 99 : unit.armor;
                        break;
                    case 56:
                        unit.magicDefense += 2;
                        unit.magicDefense = unit.magicDefense >= 99 ? (byte) 99 : unit.magicDefense;
                        break;
                    case 57:
                        unit.maxHp += 3;
                        unit.maxHp = unit.maxHp >= 60 ? (byte) 60 : unit.maxHp;
                        break;
                    case 58:
                        unit.level++;
                        unit.level = unit.level >= 10 ? (byte) 10 : unit.level;
                }
                world.showMessage(
                    null,
                    new StringBuffer().append(Texts.get(211 + action)).append(Texts.get(17)).toString(),
                    unit, world.itemIcons.frames[9], 16776960, -1
                );
            } else {
                if (action >= 59 && action <= 66) {
                    promote(unit);
                }
            }
        } else {
            // The hp change is not made here; the goal hp goes to world.healTargetHp and
            // world.healTarget, capped at maxHp. Example: id 9 has power 16, so hp 20 of 30 sets a
            // goal of 36, capped to 30.
            if (unit.hp == unit.maxHp) {
                world.showMessage(null, Texts.get(53), unit, null, -1, -1);
                return false;
            }
            int hpGain = 0;
            if (isHealSpell(action)) {
                hpGain = lookupStat((byte) 0, action);
            }
            // 47 heals a fixed 10 and 48 restores all missing hp.
            if (action == 47) {
                hpGain = 10;
            } else if (action == 48) {
                hpGain = unit.maxHp - unit.hp;
            }
            world.healTargetHp = (byte) (unit.hp + hpGain);
            if (world.healTargetHp > unit.maxHp) {
                world.healTargetHp = unit.maxHp;
            }
            world.healTarget = unit;
        }
        // A removal message is shown only for items whose default use count is above 1, and never
        // for item 50. Removal does not re-equip.
        boolean log = lookupStat((byte) 6, action) > 1;
        if (action == 50) {
            log = false;
        }
        entry[1]--;
        if (entry[1] <= 0) {
            unit.removeItem(entry, false, log);
        }
        return true;
    }

    /**
     * Uses the first held item 50, if there is one.
     */
    public static final boolean applyPendingItem(Unit unit) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return false;
        }
        for (int i = 0; i < unit.items.size(); i++) {
            byte[] entry = (byte[]) unit.items.elementAt(i);
            if (entry[0] == 50) {
                Unit.applyItem(unit, entry);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a new special type, stepping to the next entry when the roll repeats the current one,
     * so a unit already of a special type always changes. Derived fields and sprite frames are
     * rebuilt, and the best item is re-equipped under the new kindMask.
     */
    public static final void randomizeType(Unit unit) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return;
        }
        int nextType = Util.random(specialTypes.length);
        if (unit.unitType == specialTypes[nextType]) {
            nextType = (nextType + 1) % specialTypes.length;
        }
        unit.unitType = specialTypes[nextType];
        unit.typeIndex = typeIndexOf(unit.unitType);
        unit.updateName();
        unit.updateDescription();
        unit.kindMask = getKindMask(unit.unitType);
        unit.selectBestItem();
        unit.frames = Unit.world.createUnitSprite(unit.team, unit.typeIndex).frames;
    }

    /**
     * Needs the type's promotion item in items. bossOnly demands a tier exactly equal to the
     * threshold; otherwise the tier must be at least the threshold.
     */
    public static final boolean canLevelUp(Unit unit, boolean bossOnly) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return false;
        }
        if (findItemIndex(unit) == -1) {
            return false;
        }
        if (bossOnly) {
            if (unit.tier == Unit.thresholds[unit.unitType % 3]) {
                return true;
            }
            return false;
        }
        if (unit.tier >= Unit.thresholds[unit.unitType % 3]) {
            return true;
        }
        return false;
    }

    /**
     * Index of the first entry holding the type's promotion item, or -1.
     */
    public static final int findItemIndex(Unit unit) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return 0;
        }
        for (int i = 0; i < unit.items.size(); i++) {
            if (((byte[]) unit.items.elementAt(i))[0] == promotionCodes[unit.unitType]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Advances unitType by one and rebuilds what depends on it; the equipped item is dropped if
     * the new mask no longer covers it. The popup icon shows the first gained kind bit of kindMask
     * - oldMask, tested in the order 1, 2, 4, 8, 32, 16. Example: unit 0 with mask 1 becomes unit
     * 1 with mask 5, a gain of 4, so icon 3.
     */
    private static final void promote(Unit unit) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return;
        }
        int oldMask = unit.kindMask;
        unit.unitType++;
        unit.kindMask = getKindMask(unit.unitType);
        unit.typeIndex = typeIndexOf(unit.unitType);
        unit.updateName();
        unit.updateDescription();
        if (!unit.hasKind(getItemKind(unit.action))) {
            unit.action = 0;
        }
        world.refreshUnit(unit, true);
        Frame icon = null;
        if ((unit.kindMask - oldMask & 1) != 0) {
            icon = world.itemIcons.frames[0];
        } else if ((unit.kindMask - oldMask & 2) != 0) {
            icon = world.itemIcons.frames[1];
        } else if ((unit.kindMask - oldMask & 4) != 0) {
            icon = world.itemIcons.frames[3];
        } else if ((unit.kindMask - oldMask & 8) != 0) {
            icon = world.itemIcons.frames[4];
        } else if ((unit.kindMask - oldMask & 0x20) != 0) {
            icon = world.itemIcons.frames[2];
        } else if ((unit.kindMask - oldMask & 0x10) != 0) {
            icon = world.itemIcons.frames[5];
        }
        if (icon != null) {
            Popup popup = world.createPopup(null, Texts.get(96), world.screenHeight, 1200);
            popup.icon = icon;
            popup.unit = unit;
            popup.textColor = 16776960;
            popup.borderColor = 3103382;
            popup.fillColor = 3103382;
            world.popups.addElement(popup);
        }
    }

    /**
     * Row index is unitId / 3 * 2 plus unitId % 3 - 1. Example: id 4 gives row 2 and id 5 gives
     * row 3.
     */
    public static final byte[] getAnimFrames(int unitId) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return null;
        }
        int index = unitId / 3 * 2 + (unitId % 3 - 1);
        return Unit.frameTable[index];
    }

    /**
     * Returns a fresh copy of a statTable row, row 0 when index is 10 or more, so the table itself
     * is never changed. Each held item 69 adds 10 to entries 0 to 3, and each item 70 adds 10 to
     * entries 4 to 6.
     */
    public static final byte[] getStatsBuffer(Unit unit, int index, int hint) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return null;
        }
        byte[] stats = new byte[8];
        System.arraycopy(index < 10 ? statTable[index] : statTable[0], 0, stats, 0, 8);
        for (int i = 0; i < unit.items.size(); i++) {
            byte itemId = ((byte[]) unit.items.elementAt(i))[0];
            if (itemId == 69) {
                stats[0] += 10;
                stats[1] += 10;
                stats[2] += 10;
                stats[3] += 10;
            }
            if (itemId == 70) {
                stats[4] += 10;
                stats[5] += 10;
                stats[6] += 10;
            }
        }
        return stats;
    }

    /**
     * Each result entry is 1 when Util.random(90) falls below the matching chance and 0 otherwise;
     * the result has the same length as chances.
     */
    public static final byte[] randomizeBytes(byte[] chances) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return null;
        }
        byte[] result = new byte[chances.length];
        for (int i = 0; i < chances.length; i++) {
            if (Util.random(90) < chances[i]) {
                result[i] = 1;
            }
        }
        return result;
    }

    /**
     * Attack mode: 0 and 1 are physical, 2 is fixed magic, and 3 and up are kind 16 weapons (ids
     * 33 to 40 map to 3 to 10). Action 5 is forced to 5. calcDamage and getDefenseAgainst switch on
     * this value.
     */
    public final byte getAttackMode(byte action) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return 0;
        }
        if (action == 5) {
            return 5;
        }
        byte itemKind;
        // Ids 25 to 32 (kind 8) give mode 1 and ids 41 to 46 (kind 32) give mode 2; kind 1, 2 and
        // 4 items, no item and ids 47 and up fall through to mode 0.
        if ((itemKind = Unit.getItemKind(action)) == 8) {
            return 1;
        }
        if (itemKind == 32) {
            return 2;
        }
        if (itemKind == 16) {
            switch (action) {
                case 33:
                    return 3;
                case 34:
                    return 4;
                case 35:
                    return 5;
                case 36:
                    return 6;
                case 37:
                    return 7;
                case 38:
                    return 8;
                case 39:
                    return 9;
                case 40:
                    return 10;
            }
        }
        return 0;
    }

    /**
     * Returns the first id from 74 to 89 that world.findUnit does not find, or that belongs to a
     * hidden unit (status 1) with no hp left; such a unit is removed from world.units to free its
     * id. Returns -1 when all 16 are taken.
     */
    private static final int findFreeSlot() {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return 0;
        }
        for (int i = 74; i < 90; i++) {
            Unit unit;
            if ((unit = world.findUnit((byte) i)) == null) {
                return i;
            }
            if (unit.hasStatus((byte) 1) && unit.hp <= 0) {
                unit.removeFromWorld();
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a hidden team 2 copy of source at tile (0, 0) and stores the free id in kind; status
     * 1 keeps it out of update and drawSprite. initStats then sets hp to maxHp and builds items
     * only from the copied action, secondItem and thirdItem. Returns null without a source or a
     * free id.
     */
    public static final Unit cloneUnit(Unit source) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return null;
        }
        if (source == null) {
            return null;
        }
        int freeSlot;
        if ((freeSlot = findFreeSlot()) == -1) {
            return null;
        }
        Unit clone = Unit.spawn(source.unitType, (byte) 2, 0, 0, true);
        clone.kind = (byte) freeSlot;
        clone.addStatus((byte) 1);
        clone.tier = source.tier;
        clone.attackPower = source.attackPower;
        clone.magicPower = source.magicPower;
        clone.armor = source.armor;
        clone.magicDefense = source.magicDefense;
        clone.maxHp = source.maxHp;
        clone.luck = source.luck;
        clone.level = source.level;
        clone.action = source.action;
        clone.secondItem = source.secondItem;
        clone.thirdItem = source.thirdItem;
        clone.hitRate = source.hitRate;
        Unit.initStats(clone);
        return clone;
    }

    /**
     * Also clears world.summoning.
     */
    public static final void clearSummon() {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return;
        }
        lastSummoned = null;
        lastSummoner = null;
        world.summoning = false;
    }

    /**
     * Rolls a summoned team 2 unit near the summoner's tier. It is not put in world.units; callers
     * reach it through the return value and lastSummoned.
     */
    public static final Unit createRandomUnit(Unit summoner) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return null;
        }
        // The tier is drawn from summoner.tier - 1 to summoner.tier + 2 by randomByte, which
        // floors it at 0.
        byte tier = randomByte(summoner.tier - 1, summoner.tier + 2);
        byte kind = (byte) (100 + Util.randomRange(1, 4));
        int unitId = 0;
        byte forcedAction = 0;
        // Each class picks its unit id by tier: the base id below thresholds[0] (7), the next id
        // below thresholds[1] (14), and the one after that otherwise. Example for class 101: tier
        // 5 gives 6, tier 10 gives 7 and tier 14 gives 8. Id 6 draws its action from only the
        // first five pool entries.
        switch (kind) {
            case 101:
                if ((unitId = tier < Unit.thresholds[1] ? 7 : 8) == 7) {
                    unitId = tier < Unit.thresholds[0] ? 6 : 7;
                }
                if (unitId == 6) {
                    forcedAction = summonPools[0][randomByte(0, 4)];
                } else {
                    forcedAction = summonPools[0][randomByte(0, summonPools[0].length - 1)];
                }
                break;
            case 102:
                if ((unitId = tier < Unit.thresholds[1] ? 10 : 11) == 10) {
                    unitId = tier < Unit.thresholds[0] ? 9 : 10;
                }
                forcedAction = summonPools[1][randomByte(0, summonPools[1].length - 1)];
                break;
            case 103:
                if ((unitId = tier < Unit.thresholds[1] ? 13 : 14) == 13) {
                    unitId = tier < Unit.thresholds[0] ? 12 : 13;
                }
                forcedAction = summonPools[2][randomByte(0, summonPools[2].length - 1)];
                break;
            case 104:
                if ((unitId = tier < Unit.thresholds[1] ? 16 : 17) == 16) {
                    unitId = tier < Unit.thresholds[0] ? 15 : 16;
                }
                forcedAction = summonPools[3][randomByte(0, summonPools[3].length - 1)];
                break;
        }
        byte rareOverride = -1;
        // In hard mode one summon in ten becomes a fixed rare. Kind, unit id and action are
        // replaced, and unit.kind later takes the code from 94 to 99, while classBase still
        // follows the class from 101 to 104.
        if (hardMode && Util.random(100) < 10) {
            switch (rareOverride = (byte) Util.randomRange(94, 99)) {
                case 94:
                    kind = 103;
                    unitId = 14;
                    forcedAction = (byte) Util.randomRange(11, 17);
                    break;
                case 95:
                    kind = 103;
                    unitId = 25;
                    forcedAction = (byte) Util.randomRange(1, 10);
                    break;
                case 96:
                    kind = 102;
                    unitId = 11;
                    forcedAction = (byte) Util.randomRange(33, 38);
                    break;
                case 97:
                    kind = 101;
                    unitId = 7;
                    forcedAction = (byte) Util.randomRange(18, 24);
                    break;
                case 98:
                    kind = 104;
                    unitId = 16;
                    forcedAction = (byte) Util.randomRange(25, 32);
                    break;
                case 99:
                    kind = 104;
                    unitId = 2;
                    forcedAction = 6;
                    break;
            }
        }
        Unit unit = spawn((byte) unitId, (byte) 2, summoner.tileX, summoner.tileY, false);
        unit.tier = tier;
        unit.kind = kind;
        unit.action = forcedAction;
        byte[] scale = Unit.statTable[randomByte(0, Unit.statTable.length - 1)];
        byte[] classBase = Unit.classTable[kind - 101];
        if (rareOverride != -1) {
            unit.kind = rareOverride;
        }
        // Type index 3, unit ids 9 to 11, gets no attack roll.
        int attackRand = Util.randomRange(0, 3);
        if (typeIndexOf(unit.unitType) == 3) {
            attackRand = 0;
        }
        int hitRand = Util.randomRange(0, 2);
        int magicRand = Util.randomRange(0, 2);
        int armorRand = Util.randomRange(0, 2);
        int magicDefenseRand = Util.randomRange(0, 2);
        int luckRand = Util.randomRange(0, 5);
        int hpRand = Util.randomRange(0, 2);
        // Each stat is class base + row * tier / 100 + roll, capped by maxStats. Example: class
        // 101 with row 0 at tier 10 gives attack 4 + 40 * 10 / 100 = 8 plus its roll, and max hp
        // 28 + 55 * 10 / 100 = 33 plus its roll.
        unit.attackPower = (byte) (classBase[0] + scale[0] * tier / 100 + attackRand);
        unit.attackPower = unit.attackPower > Unit.maxStats[0] ? Unit.maxStats[0] : unit.attackPower;
        unit.hitRate = (byte) (classBase[1] + scale[1] * tier / 100 + hitRand);
        unit.hitRate = unit.hitRate > Unit.maxStats[1] ? Unit.maxStats[1] : unit.hitRate;
        unit.magicPower = (byte) (classBase[2] + scale[2] * tier / 100 + magicRand);
        unit.magicPower = unit.magicPower > Unit.maxStats[2] ? Unit.maxStats[2] : unit.magicPower;
        unit.armor = (byte) (classBase[3] + scale[3] * tier / 100 + armorRand);
        unit.armor = unit.armor > Unit.maxStats[3] ? Unit.maxStats[3] : unit.armor;
        unit.magicDefense = (byte) (classBase[4] + scale[4] * tier / 100 + magicDefenseRand);
        unit.magicDefense = unit.magicDefense > Unit.maxStats[4] ? Unit.maxStats[4] : unit.magicDefense;
        unit.luck = (byte) (classBase[5] + scale[5] * tier / 100 + luckRand);
        unit.luck = unit.luck > Unit.maxStats[5] ? Unit.maxStats[5] : unit.luck;
        unit.maxHp = (byte) (classBase[6] + scale[6] * tier / 100 + hpRand);
        // A byte that wrapped below zero is set to the cap instead.
        if (unit.maxHp < 0) {
            unit.maxHp = Unit.maxStats[6];
        }
        unit.maxHp = unit.maxHp > Unit.maxStats[6] ? Unit.maxStats[6] : unit.maxHp;
        unit.level = classBase[7];
        Unit.initStats(unit);
        if (hardMode) {
            unit.thirdItem = 0;
        }
        // baseScore tracks the last summon's power on top of 2450.
        Unit.baseScore = 2450 + getPower(unit);
        lastSummoner = summoner;
        lastSummoned = unit;
        return unit;
    }

    /**
     * Results of 0 or below, negatives included, become 0.
     */
    public static final byte randomByte(int min, int max) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return 0;
        }
        byte out;
        if ((out = (byte) Util.randomRange(min, max)) <= 0) {
            out = 0;
        }
        return out;
    }

    /**
     * Completes a unit whose ids and raw stats are already set. Order matters: typeIndex is set
     * before updateName, which reads it, and kindMask before selectBestItem, which tests against
     * it. Items come from action, secondItem and thirdItem at default use counts, then from grants
     * by kind, stage and hard mode, with addItem stopping at 6.
     */
    public static final void initStats(Unit unit) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return;
        }
        unit.hp = unit.maxHp;
        if (hardMode) {
            // Hard-mode growth runs before items are added, so a random drop it places in
            // thirdItem is included.
            applyVolumeDelta(unit);
        }
        unit.typeIndex = typeIndexOf(unit.unitType);
        unit.updateName();
        unit.updateDescription();
        unit.updateCategory();
        unit.kindMask = getKindMask(unit.unitType);
        if (world.stage == 3 && unit.kind == 96) {
            unit.secondItem = 34;
        }
        unit.addItem(unit.action, (byte) -1);
        unit.addItem(unit.secondItem, (byte) -1);
        unit.addItem(unit.thirdItem, (byte) -1);
        if (unit.kind == 94) {
            unit.addItem((byte) 15, (byte) -1);
            if (hardMode) {
                unit.addItem((byte) 68, (byte) -1);
            }
        }
        if (unit.kind == 2) {
            unit.addItem((byte) 18, (byte) -1);
            unit.addItem((byte) 20, (byte) -1);
        }
        if (world.stage == 4 && unit.kind == 92) {
            unit.addItem((byte) 20, (byte) -1);
        }
        if (world.stage == 14 && unit.kind == 34) {
            unit.addItem((byte) 36, (byte) -1);
        }
        if ((world.flags & 0x10) != 0 && unit.kind == 95) {
            unit.thirdItem = unit.action;
        }
        if (hardMode) {
            if (unit.kind == 99) {
                unit.addItem((byte) 68, (byte) -1);
            }
            if (unit.kind == 95) {
                unit.shield = 2;
            }
        }
        unit.selectBestItem();
    }

    /**
     * Three unit ids share each type index, id / 3, so 17 gives 5. Ids 25 and 26 are special-cased
     * to 4 and 9, and -1 stays -1 for placeholders.
     */
    public static final byte typeIndexOf(byte unitId) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return 0;
        }
        if (unitId == -1) {
            return -1;
        }
        if (unitId == 25) {
            return 4;
        }
        if (unitId == 26) {
            return 9;
        }
        return (byte) (unitId / 3);
    }

    /**
     * Kinds 92 to 100; getHitPercent gives counters against them different odds.
     */
    public final boolean isSpecialKind() {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return false;
        }
        if (kind >= 92 && kind <= 100) {
            return true;
        }
        return false;
    }

    /**
     * Type indexes 6 and 7 share one name whatever the kind. Otherwise the kind picks a text:
     * under 10 its own at 159 + kind, 10 to 29 one shared text, 30 to 90 another, 91 a literal, 92
     * to 100 texts 171 to 179, and 101 to 104 texts 180 to 183. Any other kind keeps the old name.
     */
    public final void updateName() {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return;
        }
        if (typeIndex == 6 || typeIndex == 7) {
            name = Texts.get(184);
            return;
        }
        if (kind < 10) {
            name = Texts.get(kind + 159);
            return;
        }
        if (kind < 30) {
            name = Texts.get(169);
            return;
        }
        if (kind < 92) {
            if (kind == 91) {
                name = "??";
                return;
            }
            name = Texts.get(170);
            return;
        }
        if (kind <= 100) {
            name = Texts.get(171 + (kind - 92));
            return;
        }
        switch (kind) {
            case 101:
                name = Texts.get(180);
                break;
            case 102:
                name = Texts.get(181);
                break;
            case 103:
                name = Texts.get(182);
                break;
            case 104:
                name = Texts.get(183);
                break;
        }
    }

    /**
     * The text index follows unitType, so this must be rerun whenever unitType changes.
     */
    public final void updateDescription() {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return;
        }
        description = Texts.get(unitType + 185);
    }

    /**
     * Kinds under 10 are copied into category, kinds 92 to 100 map into 11 to 19 in a fixed order,
     * and any other kind keeps the old value.
     */
    public final void updateCategory() {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return;
        }
        if (kind < 10) {
            category = kind;
            return;
        }
        switch (kind) {
            case 91:
                return;
            case 92:
                category = 11;
                return;
            case 93:
                category = 17;
                return;
            case 94:
                category = 12;
                return;
            case 95:
                category = 13;
                return;
            case 96:
                category = 14;
                return;
            case 97:
                category = 15;
                return;
            case 98:
                category = 16;
                return;
            case 99:
                category = 18;
                return;
            case 100:
                category = 19;
        }
    }

    /**
     * One bit per item group, matching the getKindMask bits: 1 for ids 1 to 10, 2 for 11 to 17, 4
     * for 18 to 24, 8 for 25 to 32, 16 for 33 to 40, 32 for 41 to 46, 64 for 47 to 71, and -1
     * outside 1 to 71.
     */
    public static final byte getItemKind(byte itemId) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return 0;
        }
        if (itemId <= 0) {
            return -1;
        }
        if (itemId < 11) {
            return 1;
        }
        if (itemId < 18) {
            return 2;
        }
        if (itemId < 25) {
            return 4;
        }
        if (itemId < 33) {
            return 8;
        }
        if (itemId < 41) {
            return 16;
        }
        if (itemId < 47) {
            return 32;
        }
        if (itemId < 72) {
            return 64;
        }
        return -1;
    }

    /**
     * Frame index into world.itemIcons: the weapon groups map to 0 to 5, and ids 47 to 71 split
     * into frames 6 to 12. Example: id 55 gives 9.
     */
    public static final byte itemIconIndex(byte itemId) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return 0;
        }
        if (itemId <= 0) {
            return -1;
        }
        if (itemId < 11) {
            return 0;
        }
        if (itemId < 18) {
            return 1;
        }
        if (itemId < 25) {
            return 3;
        }
        if (itemId < 33) {
            return 4;
        }
        if (itemId < 41) {
            return 5;
        }
        if (itemId < 47) {
            return 2;
        }
        if (itemId < 72) {
            if (itemId <= 48) {
                return 6;
            }
            if (itemId <= 49) {
                return 7;
            }
            if (itemId <= 50) {
                return 8;
            }
            if (itemId <= 58) {
                return 9;
            }
            if (itemId <= 65) {
                return 10;
            }
            if (itemId <= 66) {
                return 11;
            }
            if (itemId <= 71) {
                return 12;
            }
        }
        return -1;
    }

    /**
     * Builds a straight path with no avoidance, or uses findPath when useSearch is set.
     */
    public final void moveTo(int targetX, int targetY, boolean useSearch) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return;
        }
        setPath(targetX, targetY, useSearch, false);
    }

    /**
     * With useSearch the route comes from findPath over world.reachMap. Otherwise a straight route
     * is built, and avoidBlocked may first move an occupied target to a free in-map tile near it.
     * pathIndex starts at 1 because entry 0 is the current tile, and state 1 lets update walk the
     * route.
     */
    public final void setPath(int targetX, int targetY, boolean useSearch, boolean avoidBlocked) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return;
        }
        if (useSearch) {
            path = findPath(tileX, tileY, targetX, targetY);
        } else {
            if (avoidBlocked && world.unitAt(targetX, targetY) != null) {
                boolean placeFound = false;
                for (int x = targetX - 1; x <= targetX + 1; x++) {
                    for (int y = targetY - 1; y <= targetY + 1; y++) {
                        if (((x != targetX || y != targetY) && x == targetX || y == targetY)
                            && x >= 0 && y >= 0 && x < world.mapWidth && y < world.mapHeight
                            && world.unitAt(x, y) == null) {
                            targetX = x;
                            targetY = y;
                            placeFound = true;
                            break;
                        }
                    }
                    if (placeFound) {
                        break;
                    }
                }
            }
            // Example: from (2, 3) to (4, 2) the route is (2, 3), (3, 3), (4, 3), (4, 2).
            path = new Vector();
            path.addElement(new short[]{tileX, tileY});
            short currentX = tileX;
            short currentY = tileY;
            int dx = Math.abs(targetX - tileX);
            if (dx > 0) {
                int dir = (targetX - tileX) / dx;
                for (int i = 0; i < dx; i++) {
                    currentX += dir;
                    path.addElement(new short[]{currentX, currentY});
                }
            }
            int dy = Math.abs(targetY - tileY);
            if (dy > 0) {
                int dir = (targetY - tileY) / dy;
                for (int i = 0; i < dy; i++) {
                    currentY += dir;
                    path.addElement(new short[]{currentX, currentY});
                }
            }
        }
        this.targetX = (byte) targetX;
        this.targetY = (byte) targetY;
        pathIndex = 1;
        state = 1;
    }

    /**
     * Builds the route backwards. From the end tile it steps to the neighbour with the largest
     * world.reachMap value, with ties going up, down, left, right, and recurses until it reaches
     * the start; each level appends its own tile, so the list runs from start to end. Off-map
     * neighbours count as 0. The recursion ends only at the start, so reachMap values must rise
     * toward it.
     */
    public final Vector findPath(int startX, int startY, int endX, int endY) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return null;
        }
        Vector route = null;
        short[] destination = new short[]{(short) endX, (short) endY};
        if (startX == endX && startY == endY) {
            Vector path = new Vector();
            path.addElement(destination);
            return path;
        }
        byte up = 0;
        byte down = 0;
        byte left = 0;
        byte right = 0;
        if (endY > 0) {
            up = world.reachMap[endY - 1][endX];
        }
        if (endY < world.mapHeight - 1) {
            down = world.reachMap[endY + 1][endX];
        }
        if (endX > 0) {
            left = world.reachMap[endY][endX - 1];
        }
        if (endX < world.mapWidth - 1) {
            right = world.reachMap[endY][endX + 1];
        }
        int best = Math.max(Math.max(up, down), Math.max(left, right));
        if (best == up) {
            route = findPath(startX, startY, endX, endY - 1);
        } else if (best == down) {
            route = findPath(startX, startY, endX, endY + 1);
        } else if (best == left) {
            route = findPath(startX, startY, endX - 1, endY);
        } else if (best == right) {
            route = findPath(startX, startY, endX + 1, endY);
        }
        route.addElement(destination);
        return route;
    }

    /**
     * Uses the equipped item's range.
     */
    public final Unit[] getUnitsInRange(int tileX, int tileY, byte filter) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return null;
        }
        return findTargetsInRange(tileX, tileY, getStat((byte) 3), getStat((byte) 4), filter);
    }

    /**
     * Filter 0 collects foes in range, and for each empty tile of terrain 7 a fresh off-map
     * placeholder with unit id -1, team -1 and state 4. Filter 2 collects allies, and any other
     * filter collects nothing. The scan box is clamped to the map.
     */
    public final Unit[] findTargetsInRange(int tileX, int tileY, int minRange, int maxRange, byte filter) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return null;
        }
        Vector units = new Vector();
        int startX;
        if ((startX = tileX - maxRange) < 0) {
            startX = 0;
        }
        int startY;
        if ((startY = tileY - maxRange) < 0) {
            startY = 0;
        }
        int endX;
        if ((endX = tileX + maxRange) >= world.mapWidth) {
            endX = world.mapWidth - 1;
        }
        int endY;
        if ((endY = tileY + maxRange) >= world.mapHeight) {
            endY = world.mapHeight - 1;
        }
        for (int x = startX; x <= endX; x++) {
            for (int y = startY; y <= endY; y++) {
                int distance;
                if ((distance = Math.abs(x - tileX) + Math.abs(y - tileY)) >= minRange && distance <= maxRange) {
                    if (filter == 0) {
                        Unit unit;
                        if ((unit = world.unitAt(x, y)) != null) {
                            if (world.teamAlliance[unit.team] != world.teamAlliance[team]) {
                                units.addElement(unit);
                            }
                        } else {
                            if (world.terrainAt(x, y) == 7) {
                                Unit placeholder = spawn((byte) -1, (byte) -1, x, y, false);
                                placeholder.state = 4;
                                units.addElement(placeholder);
                            }
                        }
                    } else {
                        Unit unit;
                        if (filter == 2 && (unit = world.unitAt(x, y)) != null
                            && world.teamAlliance[unit.team] == world.teamAlliance[team]) {
                            units.addElement(unit);
                        }
                    }
                }
            }
        }
        Unit[] out = new Unit[units.size()];
        units.copyInto(out);
        return out;
    }

    /**
     * The budget is level + 1 and the move type is typeIndex. Example: level 4 gives a budget of
     * 5, enough for five steps of cost 1.
     */
    public final void markMoveRange(byte[][] table) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return;
        }
        spreadReach(table, tileX, tileY, level + 1, -1, typeIndex, team, false);
    }

    /**
     * Flood fill of a movement budget. table keeps, per tile, the largest budget left on arrival.
     * A tile is expanded again only when reached with more than it already holds, which bounds the
     * search. lastStep records the step just taken (2 up, 1 down, 8 left, 4 right) so the next step
     * never goes straight back; -1 allows all four. With stopOnUnit set, the fill returns true as
     * soon as it stands on a tile with no unit, and every caller unwinds at once.
     */
    public static final boolean spreadReach(byte[][] table, int tileX, int tileY, int remaining, int lastStep, byte moveType,
                                            byte team, boolean stopOnUnit) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return false;
        }
        // Cells must start below the budgets they are to record; a tile reached with 0 left is
        // stored only if its cell began negative.
        if (remaining > table[tileY][tileX]) {
            table[tileY][tileX] = (byte) remaining;
            if (stopOnUnit && world.unitAt(tileX, tileY) == null) {
                return true;
            }
            int left;
            // Each direction subtracts the neighbour's cost first, and a negative result skips
            // that neighbour.
            if (lastStep != 1 && (left = remaining - getTileCost(tileX, tileY - 1, moveType, team)) >= 0
                && spreadReach(table, tileX, tileY - 1, left, 2, moveType, team, stopOnUnit) && stopOnUnit) {
                return true;
            }
            if (lastStep != 2 && (left = remaining - getTileCost(tileX, tileY + 1, moveType, team)) >= 0
                && spreadReach(table, tileX, tileY + 1, left, 1, moveType, team, stopOnUnit) && stopOnUnit) {
                return true;
            }
            if (lastStep != 4 && (left = remaining - getTileCost(tileX - 1, tileY, moveType, team)) >= 0
                && spreadReach(table, tileX - 1, tileY, left, 8, moveType, team, stopOnUnit) && stopOnUnit) {
                return true;
            }
            if (lastStep != 8 && (left = remaining - getTileCost(tileX + 1, tileY, moveType, team)) >= 0
                && spreadReach(table, tileX + 1, tileY, left, 4, moveType, team, stopOnUnit) && stopOnUnit) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Off-map tiles cost 10000 and tiles held by foes cost 1000, both beyond any byte budget, so
     * spreadReach never enters them, while tiles held by allies can be passed. Move types 4 and 5
     * have their own cost on terrain 2; every other cost comes from World.moveCosts.
     */
    public static final int getTileCost(int tileX, int tileY, byte moveType, byte team) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return 0;
        }
        if (tileX < 0 || tileY < 0 || tileX >= world.mapWidth || tileY >= world.mapHeight) {
            return 10000;
        }
        Unit unit;
        if ((unit = world.unitAt(tileX, tileY)) != null && world.teamAlliance[unit.team] != world.teamAlliance[team]) {
            return 1000;
        }
        byte tile = world.terrainAt(tileX, tileY);
        if (moveType == 4 && tile == 2) {
            return 3;
        }
        if (moveType == 5 && tile == 2) {
            return 1;
        }
        return World.moveCosts[tile];
    }

    /**
     * Each bestStats entry starts at 8 and only rises, to the best team 0 value per stat. Entry 6
     * holds getExperience, and entry 7 stays at 8.
     */
    public static final void updateReset() {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return;
        }
        if (bestStats == null) {
            bestStats = new byte[8];
            for (int i = 0; i < bestStats.length; i++) {
                bestStats[i] = 8;
            }
        }
        int count = world.units.size();
        for (int i = 0; i < count; i++) {
            Unit unit;
            if ((unit = (Unit) world.units.elementAt(i)).team == 0) {
                if (unit.attackPower > bestStats[0]) {
                    bestStats[0] = unit.attackPower;
                }
                if (unit.hitRate > bestStats[1]) {
                    bestStats[1] = unit.hitRate;
                }
                if (unit.magicPower > bestStats[2]) {
                    bestStats[2] = unit.magicPower;
                }
                if (unit.armor > bestStats[3]) {
                    bestStats[3] = unit.armor;
                }
                if (unit.magicDefense > bestStats[4]) {
                    bestStats[4] = unit.magicDefense;
                }
                if (unit.luck > bestStats[5]) {
                    bestStats[5] = unit.luck;
                }
                int exp;
                if ((exp = getExperience(unit)) > bestStats[6]) {
                    bestStats[6] = (byte) exp;
                }
            }
        }
    }

    /**
     * Raises a team 2 unit on a stage above 0 toward bestStats, capping stats at 99 and experience
     * at 800; the experience gain is ten times the bonus because experience is stored times ten.
     * Always returns 0.
     */
    public static final int applyVolumeDelta(Unit unit) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return 0;
        }
        if (unit.team != 2) {
            return 0;
        }
        if (world.stage <= 0) {
            return 0;
        }
        unit.attackPower += Unit.getGrowthBonus(unit, (byte) 0);
        if (unit.attackPower > 99) {
            unit.attackPower = 99;
        }
        unit.hitRate += Unit.getGrowthBonus(unit, (byte) 1);
        if (unit.hitRate > 99) {
            unit.hitRate = 99;
        }
        unit.magicPower += Unit.getGrowthBonus(unit, (byte) 2);
        if (unit.magicPower > 99) {
            unit.magicPower = 99;
        }
        unit.armor += Unit.getGrowthBonus(unit, (byte) 3);
        if (unit.armor > 99) {
            unit.armor = 99;
        }
        unit.magicDefense += Unit.getGrowthBonus(unit, (byte) 4);
        if (unit.magicDefense > 99) {
            unit.magicDefense = 99;
        }
        unit.luck += Unit.getGrowthBonus(unit, (byte) 5);
        if (unit.luck > 99) {
            unit.luck = 99;
        }
        unit.experience += Unit.getGrowthBonus(unit, (byte) 6) * 10;
        if (unit.experience > 800) {
            unit.experience = 800;
        }
        int drop;
        // From stage 4 on, except stages 10 and 11, a unit with no thirdItem has a 10 in 100
        // chance of getting a random id from randomRange(1, 70); the ids 39, 40 and 46 are
        // discarded.
        if (world.stage >= 4 && world.stage != 10 && world.stage != 11 && unit.thirdItem == 0
            && Util.random(100) < 10 && (drop = Util.randomRange(1, 70)) != 39 && drop != 40 && drop != 46) {
            unit.thirdItem = (byte) drop;
        }
        return 0;
    }

    /**
     * Base bonuses as in getStatBonus, plus a share of the gap to bestStats: a quarter for attack,
     * armor, luck and experience, and half for hit, magic and magic defense. Subtraction binds
     * before the shift. Example: best attack 20 and attack 12 give (20 - 12) >> 2 = 2.
     */
    private static int getGrowthBonus(Unit unit, byte statIndex) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return 0;
        }
        int bonus = 0;
        if (statIndex == 0) {
            bonus = unit.bonusAttack;
        }
        if (statIndex == 3) {
            bonus = getArmorBonus(unit.action);
        }
        if (statIndex == 4) {
            bonus = unit.bonusDefense + getMagicDefenseBonus(unit.action);
        }
        if (bestStats == null) {
            return bonus;
        }
        switch (statIndex) {
            case 0:
                if (bestStats[0] > unit.attackPower) {
                    bonus += bestStats[0] - unit.attackPower >> 2;
                }
                break;
            case 1:
                if (bestStats[1] > unit.hitRate) {
                    bonus += bestStats[1] - unit.hitRate >> 1;
                }
                break;
            case 2:
                if (bestStats[2] > unit.magicPower) {
                    bonus += bestStats[2] - unit.magicPower >> 1;
                }
                break;
            case 3:
                if (bestStats[3] > unit.armor) {
                    bonus += bestStats[3] - unit.armor >> 2;
                }
                break;
            case 4:
                if (bestStats[4] > unit.magicDefense) {
                    bonus += bestStats[4] - unit.magicDefense >> 1;
                }
                break;
            case 5:
                if (bestStats[5] > unit.luck) {
                    bonus += bestStats[5] - unit.luck >> 2;
                }
                break;
            case 6:
                final int experience;
                if (bestStats[6] > (experience = getExperience(unit))) {
                    bonus += bestStats[6] - experience >> 2;
                }
        }
        return bonus;
    }

    /**
     * The base bonus is bonusAttack for stat 0, item 22's +8 for stat 3, and bonusDefense plus
     * item 29's +5 for stat 4. Team 1 units with a leader add half their gap below it for stats 0
     * to 5. Example: leader armor 14 and unit armor 8 with item 22 give 8 + 3 = 11.
     */
    public static final int getStatBonus(Unit unit, byte statIndex) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return 0;
        }
        int bonus = 0;
        if (statIndex == 0) {
            bonus = unit.bonusAttack;
        }
        if (statIndex == 3) {
            bonus = getArmorBonus(unit.action);
        }
        if (statIndex == 4) {
            bonus = unit.bonusDefense + getMagicDefenseBonus(unit.action);
        }
        if (leader != null && unit.team == 1) {
            switch (statIndex) {
                case 0:
                    if (Unit.leader.attackPower > unit.attackPower) {
                        bonus += Unit.leader.attackPower - unit.attackPower >> 1;
                    }
                    break;
                case 1:
                    if (Unit.leader.hitRate > unit.hitRate) {
                        bonus += Unit.leader.hitRate - unit.hitRate >> 1;
                    }
                    break;
                case 2:
                    if (Unit.leader.magicPower > unit.magicPower) {
                        bonus += Unit.leader.magicPower - unit.magicPower >> 1;
                    }
                    break;
                case 3:
                    if (Unit.leader.armor > unit.armor) {
                        bonus += Unit.leader.armor - unit.armor >> 1;
                    }
                    break;
                case 4:
                    if (Unit.leader.magicDefense > unit.magicDefense) {
                        bonus += Unit.leader.magicDefense - unit.magicDefense >> 1;
                    }
                    break;
                case 5:
                    if (Unit.leader.luck > unit.luck) {
                        bonus += Unit.leader.luck - unit.luck >> 1;
                    }
            }
        }
        return bonus;
    }

    /**
     * An attack value by mode, ±1 for weapon advantage, doubled when useMultiplier is set, minus
     * the target's defense unless action is 40, halved when the target's action is 28, and floored
     * at 0. Example: mode 0, attack 10 and item 1 power 6 with advantage give 17, doubled 34;
     * defense 8 leaves 26, and item 28 on the target makes it 13. A null target skips advantage
     * and defense.
     */
    public static final int calcDamage(Unit attacker, byte action, Unit target, boolean useMultiplier) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return 0;
        }
        if (action == 0) {
            return 0;
        }
        int attackStat = 0;
        switch (attacker.getAttackMode(action)) {
            case 0:
                attackStat += attacker.attackPower + Unit.getStatBonus(attacker, (byte) 0) + lookupStat((byte) 0, action);
                break;
            case 1:
                attackStat += attacker.attackPower + Unit.getStatBonus(attacker, (byte) 0) + lookupStat((byte) 0, action);
                break;
            case 2:
                // Attack mode 2 ignores the item's power and uses magicDefense + 10.
                attackStat += attacker.magicDefense + 10;
                break;
            default:
                attackStat += attacker.magicDefense + Unit.getStatBonus(attacker, (byte) 4) + lookupStat((byte) 0, action);
        }
        if (target != null) {
            if (Unit.hasAdvantageOver(attacker, target)) {
                attackStat++;
            } else {
                if (Unit.hasAdvantageOver(target, attacker)) {
                    attackStat--;
                }
            }
        }
        if (useMultiplier) {
            attackStat *= 2;
        }
        if (target != null) {
            if (action != 40) {
                attackStat -= getDefenseAgainst(target, attacker);
            }
            if (target.action == 28) {
                attackStat >>= 1;
            }
        }
        if (attackStat < 0) {
            attackStat = 0;
        }
        return attackStat;
    }

    /**
     * Kind cycle 1 over 4, 4 over 2, 2 over 1; within ids 33 to 38, pairs 35 and 36 beat 33 and
     * 34, 37 and 38 beat 35 and 36, and 33 and 34 beat 37 and 38. Anything else, no item included,
     * gives no edge.
     */
    public static final boolean hasAdvantageOver(Unit attacker, Unit defender) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return false;
        }
        byte atkKind = getItemKind(attacker.action);
        byte defKind = getItemKind(defender.action);
        if (atkKind == 1 && defKind == 4) {
            return true;
        }
        if (atkKind == 4 && defKind == 2) {
            return true;
        }
        if (atkKind == 2 && defKind == 1) {
            return true;
        }
        if ((attacker.action == 35 || attacker.action == 36) && (defender.action == 33 || defender.action == 34)) {
            return true;
        }
        if ((attacker.action == 37 || attacker.action == 38) && (defender.action == 35 || defender.action == 36)) {
            return true;
        }
        if ((attacker.action == 33 || attacker.action == 34) && (defender.action == 37 || defender.action == 38)) {
            return true;
        }
        return false;
    }

    /**
     * (hit + bonus) * 3 + item hit + experience, ±15 for advantage, clamped to 0..200. With a
     * target, the target's calcCriticalChance is subtracted and the result clamped to 0..100.
     * Example: hit 10, item 1 (hit 70) and experience 0 give 100, and a target at 40 leaves 60.
     * Without a target the value can exceed 100, the form getAttackScore uses.
     */
    public static final int calcHitChance(Unit attacker, byte action, Unit target) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return 0;
        }
        int hit = (attacker.hitRate + Unit.getStatBonus(attacker, (byte) 1)) * 3 + lookupStat((byte) 1, action)
            + getExperience(attacker);
        if (target != null) {
            if (hasAdvantageOver(attacker, target)) {
                hit += 15;
            } else {
                if (hasAdvantageOver(target, attacker)) {
                    hit -= 15;
                }
            }
        }
        if (hit < 0) {
            hit = 0;
        }
        if (hit > 200) {
            hit = 200;
        }
        if (target != null) {
            if ((hit -= calcCriticalChance(target, target.action, attacker)) < 0) {
                hit = 0;
            }
            if (hit > 100) {
                hit = 100;
            }
        }
        return hit;
    }

    /**
     * Sum of hit, its bonus, the item's column 2 and experience, capped at 99; a target holding
     * item 68 makes it 0.
     */
    public static final int calcEvade(Unit attacker, byte action, Unit target) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return 0;
        }
        int evade = attacker.hitRate + Unit.getStatBonus(attacker, (byte) 1) + lookupStat((byte) 2, action)
            + getExperience(attacker);
        if (target != null) {
            if (Unit.hasSpecialItem(target)) {
                evade = 0;
            }
        }
        if (evade > 99) {
            evade = 99;
        }
        return evade;
    }

    /**
     * What target blocks of a blow from striker. The striker's attack mode decides what blocks:
     * armor for 0 and 1, nothing for 2, magic defense for the rest.
     */
    private static final int getDefenseAgainst(Unit target, Unit striker) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return 0;
        }
        int defense = 0;
        switch (striker.getAttackMode(striker.action)) {
            case 0:
                if ((defense += getArmorDefense(target, striker)) < 0) {
                    defense = 0;
                }
                break;
            case 1:
                if ((defense += getArmorDefense(target, striker)) < 0) {
                    defense = 0;
                }
                break;
            case 2:
                break;
            default:
                if ((defense += getMagicDefense(target, striker)) < 0) {
                    defense = 0;
                }
        }
        return defense;
    }

    /**
     * Armor, its bonus from item 22 and leader catch-up, and the defense of the terrain under the
     * unit.
     */
    private static final int getArmorDefense(Unit unit, Unit striker) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return 0;
        }
        return unit.armor + getStatBonus(unit, (byte) 3)
            + World.terrainDefense[world.terrainAt(unit.tileX, unit.tileY)];
    }

    /**
     * Normal mode blocks half and hard mode two thirds. Example: magic defense plus bonus 9 blocks
     * 4 normally and 18 / 3 = 6 in hard mode.
     */
    private static final int getMagicDefense(Unit unit, Unit striker) {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return 0;
        }
        int defense;
        if (hardMode) {
            defense = (unit.magicDefense + Unit.getStatBonus(unit, (byte) 4) << 1) / 3;
        } else {
            defense = unit.magicDefense + Unit.getStatBonus(unit, (byte) 4) >> 1;
        }
        return defense;
    }

    /**
     * An avoid value: speed * 2 + luck + bonus + 20 with item 21 + terrain avoid, clamped to
     * 0..200. calcHitChance subtracts it from the attacker's hit, and the defense scores scale by
     * half of it. Example: speed 4 and luck 5 on terrain with 0 avoid give 13.
     */
    public static final int calcCriticalChance(Unit unit, byte action, Unit other) {
        if (checkSeed11 != SeedTable.seeds[11]) {
            return 0;
        }
        int chance = unit.getSpeed(action) * 2 + unit.luck + getStatBonus(unit, (byte) 5)
            + getAvoidBonus(action) + World.terrainAvoid[world.terrainAt(unit.tileX, unit.tileY)];
        if (chance > 200) {
            chance = 200;
        }
        if (chance <= 0) {
            chance = 0;
        }
        return chance;
    }

    /**
     * True on a speed lead of 5 or more.
     */
    public static final boolean isFaster(Unit attacker, Unit defender) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return false;
        }
        if (attacker.getSpeed(attacker.action)
            - defender.getSpeed(defender.action) >= 5) {
            return true;
        }
        return false;
    }

    /**
     * Magic power plus its bonus, minus the item's column 5. Example: magic 8 with item 1, whose
     * column 5 is 4, gives 4.
     */
    public final int getSpeed(byte action) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return 0;
        }
        return magicPower + getStatBonus(this, (byte) 2) - lookupStat((byte) 5, action);
    }

    /**
     * As a counter against a target: special kinds get 100 in hard mode, else 50 + gap / 3 with a
     * floor of 60; other kinds get a 75 to 100 roll in hard mode, else 35 + gap / 3 with a floor
     * of 10. The gap is target power minus this unit's, and each result caps at 100. Otherwise
     * tier picks a value from 15 down to 1, and 0 past tier 23. Healers double it, and only hard
     * mode caps that at 100. Example: a non-special counter with gap 30 gives 45.
     */
    public final int getHitPercent(Unit target, boolean counter) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return 0;
        }
        int percent = 0;
        if (counter && target != null) {
            if (target.isSpecialKind()) {
                if (Unit.hardMode) {
                    percent = 100;
                } else {
                    percent = Math.max(50 + (getPower(target) - getPower(this)) / 3, 60);
                }
                if (percent > 100) {
                    percent = 100;
                }
            } else {
                if (Unit.hardMode) {
                    percent = Util.randomRange(75, 100);
                } else {
                    percent = Math.max(35 + (getPower(target) - getPower(this)) / 3, 10);
                }
                if (percent > 100) {
                    percent = 100;
                }
            }
        } else {
            switch (tier + 1) {
                case 1:
                    percent = 15;
                    break;
                case 2:
                    percent = 14;
                    break;
                case 3:
                    percent = 13;
                    break;
                case 4:
                    percent = 12;
                    break;
                case 5:
                    percent = 12;
                    break;
                case 6:
                    percent = 11;
                    break;
                case 7:
                    percent = 10;
                    break;
                case 8:
                    percent = 10;
                    break;
                case 9:
                    percent = 9;
                    break;
                case 10:
                    percent = 9;
                    break;
                case 11:
                    percent = 8;
                    break;
                case 12:
                    percent = 7;
                    break;
                case 13:
                    percent = 7;
                    break;
                case 14:
                    percent = 6;
                    break;
                case 15:
                    percent = 6;
                    break;
                case 16:
                    percent = 5;
                    break;
                case 17:
                    percent = 5;
                    break;
                case 18:
                    percent = 4;
                    break;
                case 19:
                    percent = 4;
                    break;
                case 20:
                    percent = 4;
                    break;
                case 21:
                    percent = 3;
                    break;
                case 22:
                    percent = 3;
                    break;
                case 23:
                    percent = 2;
                    break;
                case 24:
                    percent = 1;
            }
        }
        if (isHealer()) {
            percent *= 2;
        }
        if (Unit.hardMode && percent > 100) {
            percent = 100;
        }
        return percent;
    }

    /**
     * Stored experience / 10, plus half the leader's raw experience for team 1 in hard mode,
     * capped at 99. Example: 250 gives 25.
     */
    public static final int getExperience(Unit unit) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return 0;
        }
        int experience = unit.experience / 10;
        if (Unit.hardMode && leader != null && unit.team == 1) {
            experience += Unit.leader.experience >> 1;
        }
        if (experience >= 99) {
            experience = 99;
        }
        return experience;
    }

    /**
     * Item 22 adds 8 to armor.
     */
    public static final int getArmorBonus(byte action) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return 0;
        }
        int bonus = 0;
        if (action == 22) {
            bonus = 8;
        }
        return bonus;
    }

    /**
     * Item 21 adds 20 to avoid.
     */
    public static final int getAvoidBonus(byte action) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return 0;
        }
        int bonus = 0;
        if (action == 21) {
            bonus = 20;
        }
        return bonus;
    }

    /**
     * Item 29 adds 5 to magic defense.
     */
    public static final int getMagicDefenseBonus(byte action) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return 0;
        }
        int bonus = 0;
        if (action == 29) {
            bonus = 5;
        }
        return bonus;
    }

    /**
     * skipChance always uses list 0. Otherwise the list comes from dropListIndex[kind], so kind
     * must be 0 to 10. Each entry carries the item's default use count.
     */
    public static final Vector getDropList(byte kind, boolean skipChance) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return null;
        }
        byte listId = 0;
        if (!skipChance) {
            listId = Unit.dropListIndex[kind];
        }
        byte[] list = null;
        if (listId != -1) {
            list = Unit.dropLists[listId];
        }
        if (list == null) {
            return new Vector();
        }
        Vector out = new Vector(list.length);
        for (int i = 0; i < list.length; i++) {
            out.addElement(new byte[]{list[i], (byte) lookupStat((byte) 6, list[i])});
        }
        return out;
    }

    /**
     * The unit's power plus 15 when (tileX, tileY) is terrain 4; a null unit scores 0.
     */
    public static final int getTerrainBonus(Unit unit, int tileX, int tileY, Unit other) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return 0;
        }
        if (unit == null) {
            return 0;
        }
        int bonus = getPower(unit);
        if (world.terrainAt(tileX, tileY) == 4) {
            bonus += 15;
        }
        return bonus;
    }

    /**
     * Max hp, the attack, armor and magic defense scores, and level; typeIndex 8 adds 1000.
     * getHitPercent and baseScore compare units by it.
     */
    public static final int getPower(Unit unit) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return 0;
        }
        int bonus = unit.maxHp + getAttackScore(unit) + getDefenseScore(unit) + getMagicDefenseScore(unit)
            + unit.level;
        if (unit.typeIndex == 8) {
            bonus += 1000;
        }
        return bonus;
    }

    /**
     * Sum of getPower over the team 0 units in world.units.
     */
    public static final int getTeamPower() {
        if (checkSeed8 != SeedTable.seeds[8]) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < world.units.size(); i++) {
            Unit unit;
            if ((unit = (Unit) world.units.elementAt(i)).team == 0) {
                total += getPower(unit);
            }
        }
        return total;
    }

    /**
     * Attack mode 2 scores 0. Otherwise the damage is weighted step by step with integer division.
     * It is multiplied by 3 and by (hit / 2 + 50)%, then by speed, then by 1.2 for attack modes 3
     * to 9, 1.5 for heal spells and 1.3 when ranged, then by evade. Example: 10 damage and hit 100
     * give 10 * 3 * 100 / 100 = 30, and speed 5 gives 31.
     */
    public static final int getAttackScore(Unit unit) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return 0;
        }
        // Computed with no target, so neither advantage nor defense applies.
        int baseDamage = calcDamage(unit, unit.action, null, false);
        byte attackMode;
        if ((attackMode = unit.getAttackMode(unit.action)) == 2) {
            return 0;
        }
        baseDamage = baseDamage * 3 * (Unit.calcHitChance(unit, unit.action, null) / 2 + 50) / 100;
        int damage = baseDamage * (unit.getSpeed(unit.action) + 100) / 100;
        if (attackMode >= 3 && attackMode <= 9) {
            damage = damage * 12 / 10;
        }
        if (Unit.isHealSpell(unit.action)) {
            damage = damage * 15 / 10;
        }
        // isRanged rolls for item 14, so the score can differ between calls.
        if (unit.isRanged()) {
            damage = damage * 13 / 10;
        }
        damage = damage * (calcEvade(unit, unit.action, null) + 100) / 100;
        return damage;
    }

    /**
     * Armor defense * 3, scaled by (avoid / 2 + 100)% and then by (speed + 100)%. Example: armor
     * defense 10, avoid 40 and speed 5 give 30, then 36, then 37.
     */
    public static final int getDefenseScore(Unit unit) {
        if (checkSeed10 != SeedTable.seeds[10]) {
            return 0;
        }
        int defense = Unit.getArmorDefense(unit, null) * 3;
        defense = defense * (Unit.calcCriticalChance(unit, unit.action, null) / 2 + 100) / 100;
        return defense * (unit.getSpeed(unit.action) + 100) / 100;
    }

    /**
     * The same weighting as getDefenseScore, applied to the mode-dependent magic defense.
     */
    public static final int getMagicDefenseScore(Unit unit) {
        if (checkSeed13 != SeedTable.seeds[13]) {
            return 0;
        }
        int defense = Unit.getMagicDefense(unit, null) * 3;
        defense = defense * (Unit.calcCriticalChance(unit, unit.action, null) / 2 + 100) / 100;
        return defense * (unit.getSpeed(unit.action) + 100) / 100;
    }

    /**
     * Skips units whose 24-pixel tile lies fully off screen, while typeIndex 8 is never culled.
     * cameraX and cameraY are offsets added to pixel positions.
     */
    public final void draw(Graphics g, int cameraX, int cameraY) {
        if (checkSeed9 != SeedTable.seeds[9]) {
            return;
        }
        if (typeIndex != 8) {
            if (posX + cameraX >= world.screenWidth) {
                return;
            }
            if (posX + cameraX + 24 <= 0) {
                return;
            }
            if (posY + cameraY >= world.screenHeight) {
                return;
            }
            if (posY + cameraY + 24 <= 0) {
                return;
            }
        }
        drawSprite(g, cameraX, cameraY, false);
    }

    /**
     * State 4 markers and status-1 units are invisible. typeIndex 8 is centred on the tile and
     * bottom-aligned. While attacking (state 2), or when attackPose is set, a shared sprite per side
     * is drawn: row 1 for team 2, row 0 otherwise.
     */
    public final void drawSprite(Graphics g, int cameraX, int cameraY, boolean attackPose) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return;
        }
        if (state == 4 || hasStatus((byte) 1)) {
            return;
        }
        // Frozen units shake 2 pixels left or right as update flips facingLeft.
        if (frozen) {
            int bob = facingLeft ? -2 : 2;
            int timeBob = Util.currentTime() % 1;
            if (typeIndex == 8) {
                super.draw(g, cameraX + 12 - (width >> 1) + bob, cameraY + 24 - height + timeBob);
            } else {
                super.draw(g, cameraX + bob, cameraY + timeBob);
            }
            return;
        }
        if (typeIndex == 8) {
            super.draw(g, cameraX + 12 - (width >> 1), cameraY + 24 - height);
        } else {
            if (attackPose || state == 2) {
                if (team == 2) {
                    world.unitSprites[1][typeIndex].draw(g, posX + cameraX, posY + cameraY);
                } else {
                    world.unitSprites[0][typeIndex].draw(g, posX + cameraX, posY + cameraY);
                }
            } else {
                super.draw(g, cameraX, cameraY);
            }
        }
    }

    /**
     * Lays out an optional 28-pixel icon and then hp / maxHp text from x, and draws the hp bar 15
     * pixels lower across the width used, which is at least spacing and is returned. The width
     * parameter goes only to drawIcon. Example: icon plus text 30 wide gives 58.
     */
    public final int drawInfo(Graphics g, int x, int y, int width, byte hp, int spacing, boolean showIcon,
                              boolean showHpBar, boolean showHpText) {
        if (checkSeed12 != SeedTable.seeds[12]) {
            return 0;
        }
        int startX = x;
        if (showIcon) {
            world.drawIcon(g, 0, x, y, width);
            x += 28;
        }
        if (showHpText) {
            String hpStr = new StringBuffer().append(hp).append("/").append(maxHp).toString();
            int hpWidth = Util.stringWidth((byte) 0, hpStr);
            Util.drawString(g, hpStr, x, y + 6, 0, Graphics.LEFT | Graphics.VCENTER);
            x += hpWidth;
        }
        if ((x -= startX) < spacing) {
            x = spacing;
        }
        y += 13 + 2;
        if (showHpBar) {
            world.drawHpBar(g, this, hp, startX, y, x);
        }
        return x;
    }
}
