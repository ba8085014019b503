package unnamed;

/**
 * The battle's tables.
 */
public final class GameData {

    /** [skill][0]: the action linked to the skill, queued as its follow-up. */
    public static final int[][] skillActions = {
        {2}, {1}, {2}, {2}, {0}, {0}, {2}, {3}, {1}, {2}, {2}, {1}, {3}, {2}, {0}, {0}, {1}, {3}
    };

    /** [action]: [1] chance in percent, [6] power. */
    public static final int[][] actionStats = {
        {0, 60, 0, 0, 0, 0, 30},
        {0, 50, 0, 0, 0, 0, 150},
        {0, 40, 0, 0, 0, 0, 100},
        {0, 50, 0, 0, 0, 0, 0}
    };

    /** [skill][level]: the skill's power, a percent of the attack. */
    public static final int[][] skillPower = {
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {200, 220, 240, 260},
        {200, 220, 240, 260},
        {180, 200, 220, 240},
        {200, 220, 240, 260},
        {150, 170, 190, 210},
        {100, 120, 140, 160},
        {220, 240, 260, 280},
        {180, 200, 220, 240},
        {200, 220, 240, 260},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {160, 180, 200, 220},
        {150, 170, 190, 210},
        {40, 50, 60, 70}
    };

    /** [type]: [0] HP, [1] attack, [2] defence. */
    public static final int[][] unitStats = {
        {900, 120, 30, 0, 0, 0, 0, 0, 0},
        {1100, 150, 40, 0, 0, 0, 0, 0, 0},
        {1000, 180, 35, 0, 0, 0, 0, 0, 0}
    };

    /** [kind]: [0] HP, [1] attack, [2] defence, [7] follow-up skill id, [8] follow-up chance. Kind k has technic k. */
    public static final int[][] enemyStats = {
        {500, 90, 10, 0, 0, 0, 0, 0, 25},
        {550, 80, 12, 0, 0, 0, 0, 1, 25},
        {600, 100, 14, 0, 0, 0, 0, 2, 25},
        {650, 105, 16, 0, 0, 0, 0, 12, 25},
        {700, 110, 18, 0, 0, 0, 0, 0, 25},
        {750, 115, 20, 0, 0, 0, 0, 1, 25},
        {800, 120, 22, 0, 0, 0, 0, 2, 25},
        {850, 90, 24, 0, 0, 0, 0, 12, 25},
        {900, 100, 26, 0, 0, 0, 0, 0, 25},
        {950, 110, 28, 0, 0, 0, 0, 1, 25},
        {1000, 120, 30, 0, 0, 0, 0, 2, 40},
        {1050, 120, 32, 0, 0, 0, 0, 12, 25},
        {1100, 55, 34, 0, 0, 0, 0, 0, 25},
        {1150, 45, 36, 0, 0, 0, 0, 1, 25},
        {1200, 125, 38, 0, 0, 0, 0, 2, 20},
        {1250, 130, 40, 0, 0, 0, 0, 12, 20},
        {1300, 30, 42, 0, 0, 0, 0, 0, 25},
        {1350, 140, 44, 0, 0, 0, 0, 1, 25},
        {1400, 145, 46, 0, 0, 0, 0, 2, 25},
        {1500, 150, 48, 0, 0, 0, 0, 12, 25}
    };

    /** Frames per state of each unit type. Type 2 holds frame 25 of state 6 for the burst. */
    public static final int[][] unitFrames = {
        {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
        {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 20},
        {4, 4, 8, 4, 4, 4, 26, 4, 4, 4, 4, 4, 4, 4, 4}
    };
    public static final int[] enemyFrames = {4, 6, 4, 4};
    /** Idle, swing (frames 0 to 7), return. */
    public static final int[] heroFrames = {4, 8, 4};
    /** The skill effects run up to frame 24. */
    public static final int[] arrowFrames = {25, 25, 25};
    public static final int[] spriteFrames = {8};
}
