package unnamed;

/**
 * A character type. A unit's type is its substate.
 */
public final class UnitType {

    public static final UnitType[] types = {
        new UnitType(0, 100, new int[]{-1, 0, 1, 2, 3, 7, 8, 9, 10, 11, 12, 13}),
        new UnitType(1, 80, new int[]{-1, 14, 4, 5, 6, 15}),
        new UnitType(2, 60, new int[]{-1, 16, 17})
    };

    public int attack;
    public int mp;
    /** The commands that the menu offers: -1 is the basic attack, the others are skill ids. */
    public int[] commands;

    private UnitType(int type, int mp, int[] commands){
        this.attack = GameData.unitStats[type][1];
        this.mp = mp;
        this.commands = commands;
    }
}
