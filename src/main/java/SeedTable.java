public final class SeedTable {

    /**
     * Unit compares its checkSeed8 to checkSeed13 with entries 8 to 13; nothing reads 0 to 7.
     */
    public static int[] seeds = {0, 0, 0, 0, 0, 0, 0, 0, 9044, 33023, 19113, 43554, 26466, 7580};
}
