package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The battle model: the party of three units, the three enemies of battle n (kinds 3n, 3n + 1 and
 * 3n + 2), the figures' places and whose turn it is.
 */
public final class BattleField {

    /** The highlighted command of targetMenu, -1 when none. */
    public static int highlightIndex = -1;
    /** True while the player walks the cursor over the enemies. */
    public static boolean targetingActive = false;

    public TargetCursor[] units = new TargetCursor[3];
    public TargetCursor[] enemies = new TargetCursor[3];
    /** The figure that fights for unit 1. */
    public TargetCursor hero1 = new TargetCursor(GameData.heroFrames);
    /** Effect sprites: 1 and 2 play the burst, 16 the sweep. */
    public TargetCursor[] sprites = new TargetCursor[17];
    public StatusTracker statusTracker = new StatusTracker();

    /** The acting unit on the player's turn, the unit hit on the enemy's. */
    public int activeIndex = 0;
    /** The targeted enemy on the player's turn, the acting enemy on the enemy's. */
    public int targetIndex = 0;
    /** The enemy whose action runs, -1 when none. */
    public int pendingIndex = -1;
    /** The action queued as a follow-up, -1 when none. */
    public int pendingAction = -1;
    public int savedX = 0;
    public int savedY = 0;
    public int unitLevel = 0;
    /** The volume that sound effects play at. */
    public int effectVolume = 60;
    public boolean playerTurn = true;
    /** 0 while the player picks a command, 1 while the action runs. */
    public int phase = 0;
    /** The active unit's commands. */
    public int[] targetMenu = null;
    /** Shakes the field sideways: -1, 0 or 1. */
    public int shakeDirection = 0;

    private int lastEnemy = -1;

    public BattleField(int battle){
        unitLevel = Math.min(battle, GameData.skillPower[0].length - 1);
        for(int i = 0; i < units.length; i++){
            int type = 2 - i;
            units[i] = new TargetCursor(GameData.unitFrames[type]);
            units[i].substate = type;
            units[i].stats = copy(GameData.unitStats[type]);
        }
        for(int i = 0; i < enemies.length; i++){
            int kind = (battle * 3 + i) % GameData.enemyStats.length;
            enemies[i] = new TargetCursor(GameData.enemyFrames);
            enemies[i].technic = kind;
            enemies[i].stats = copy(GameData.enemyStats[kind]);
        }
        for(int i = 0; i < sprites.length; i++){
            sprites[i] = new TargetCursor(GameData.spriteFrames);
        }
        BattleController.arrow = new TargetCursor(GameData.arrowFrames);
        placeFigures();
    }

    private static int[] copy(int[] row){
        int[] stats = new int[row.length];
        System.arraycopy(row, 0, stats, 0, row.length);
        return stats;
    }

    /**
     * The acting unit's basic blow on that enemy: its type's attack times rate, less the enemy's
     * defence, plus a little chance. It comes out negative when the defence is higher.
     */
    public final int rollAttackDamage(int rate, int enemy){
        return rollSkillDamage(rate * 100, enemy);
    }

    /** The acting unit's skill on that enemy: power is a percent of its type's attack. */
    public final int rollSkillDamage(int power, int enemy){
        return UnitType.types[units[activeIndex].substate].attack * power / 100
                - enemies[enemy].stats[2] + RandomUtil.nextInt(20);
    }

    /** The acting enemy's blow lands on that unit; the unit's defence counts. */
    public final void triggerEffectAt(int rate, int unit){
        hitUnit(unit, enemies[targetIndex].stats[1] * rate - units[unit].stats[2] + RandomUtil.nextInt(20));
    }

    /** The acting enemy's technique lands on that unit; the unit's defence does not count. */
    public final void triggerEffect(int rate, int unit){
        hitUnit(unit, enemies[targetIndex].stats[1] * rate + RandomUtil.nextInt(20));
    }

    private void hitUnit(int unit, int damage){
        units[unit].setHitValue(damage);
        units[unit].stats[0] -= Math.abs(damage);
    }

    /** A short tone, its pitch from the effect id. */
    public final void playEffect(int effect, int volume){
        try{
            Manager.playTone(40 + effect, 80, volume);
        }catch(MediaException e){
        }
    }

    /** Readies the arrow for that skill: its look and frame 0. */
    public final void prepareSkill(int skill){
        BattleController.arrow.setSubstate(skill);
    }

    /**
     * Refreshes the field after an action or at the enemy's attack start. Defeated figures leave,
     * charged figures take the pending action as a status, idle figures go back to their places,
     * and once the player's action has finished, with no burst running and both sides standing,
     * the enemy's turn begins.
     */
    public final void updateField(int tick){
        refresh(units);
        refresh(enemies);
        pendingAction = -1;
        placeFigures();

        if(playerTurn && !isBursting() && !isOver()){
            playerTurn = false;
            BattleController.actionType = -1;
            lastEnemy = nextActive(enemies, lastEnemy, 1);
            targetIndex = pendingIndex = lastEnemy;
            int k = RandomUtil.nextInt(countActive(units));
            for(int i = 0; i < units.length; i++){
                if(units[i].active){
                    if(k == 0){
                        activeIndex = i;
                    }
                    k--;
                }
            }
            prepareSkill(enemies[targetIndex].stats[7]);
        }
    }

    private void refresh(TargetCursor[] figures){
        for(int i = 0; i < figures.length; i++){
            if(figures[i].isDefeated()){
                figures[i].active = false;
            }
            if(figures[i].charge){
                statusTracker.putStatus(figures[i], pendingAction);
                figures[i].charge = false;
            }
        }
    }

    /** Enemies on the left, units on the right; the hero stands beside unit 1 unless it swings. */
    private void placeFigures(){
        for(int i = 0; i < enemies.length; i++){
            if(enemies[i].state == 0){
                enemies[i].x = ScreenSize.width / 5;
                enemies[i].y = ScreenSize.height * (3 + 5 * i) / 24;
            }
        }
        for(int i = 0; i < units.length; i++){
            units[i].x = ScreenSize.width * 4 / 5;
            units[i].y = ScreenSize.height * (3 + 5 * i) / 24;
        }
        if(hero1.state != 1){
            hero1.x = units[1].x - 24;
            hero1.y = units[1].y;
        }
    }

    /** Unit 0 plays the burst in state 6; updateBattleTick runs it. */
    public final boolean isBursting(){
        return units[0].state == 6;
    }

    /** All enemies down (victory) or all units down (defeat). */
    public final boolean isOver(){
        return countActive(units) == 0 || countActive(enemies) == 0;
    }

    public final int countActive(TargetCursor[] figures){
        int count = 0;
        for(int i = 0; i < figures.length; i++){
            if(figures[i].active){
                count++;
            }
        }
        return count;
    }

    /** The index of the next active figure from index, walking by step (1 or -1) round the ends. */
    public final int nextActive(TargetCursor[] figures, int index, int step){
        do{
            index = (index + step + figures.length) % figures.length;
        }while(!figures[index].active);
        return index;
    }
}
