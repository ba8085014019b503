package unnamed;

import javax.microedition.lcdui.Canvas;

/** Drives a BattleLoop with the keys and ticks that the canvas forwards. */
final class Battles {

    static BattleLoop battle(int won){
        BattleLoop loop = new BattleLoop();
        loop.won = won;
        loop.startBattle();
        loop.battle.effectVolume = 0;
        return loop;
    }

    /** HP that no action of this test takes away. */
    static void endure(TargetCursor[] figures){
        for(int i = 0; i < figures.length; i++){
            figures[i].stats[0] = 10000000;
        }
    }

    /** Gives the player's turn to that unit, then picks the command and the target with the keys. */
    static void command(BattleLoop loop, int unit, int command, int target){
        BattleField field = loop.battle;
        field.activeIndex = unit;
        field.targetMenu = UnitType.types[field.units[unit].substate].commands;
        BattleField.highlightIndex = 0;
        while(field.targetMenu[BattleField.highlightIndex] != command){
            loop.keyPressed(Canvas.DOWN);
        }
        loop.keyPressed(Canvas.FIRE);
        while(field.targetIndex != target){
            loop.keyPressed(Canvas.DOWN);
        }
        loop.keyPressed(Canvas.FIRE);
    }

    /** Ticks until the enemy's turn begins; false when it never does. */
    static boolean toEnemyTurn(BattleLoop loop){
        for(int i = 0; i < 2000 && loop.battle.playerTurn; i++){
            loop.tick();
        }
        return !loop.battle.playerTurn;
    }

    /** Ticks until the player's turn waits for a command again; false when it never does. */
    static boolean toPlayerTurn(BattleLoop loop){
        for(int i = 0; i < 2000 && !(loop.battle.playerTurn && loop.battle.phase == 0); i++){
            loop.tick();
        }
        return loop.battle.playerTurn && loop.battle.phase == 0;
    }

    static int totalHp(TargetCursor[] figures){
        int total = 0;
        for(int i = 0; i < figures.length; i++){
            total += figures[i].stats[0];
        }
        return total;
    }
}
