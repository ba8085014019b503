package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The turns, the command menu and the battle screen. The canvas forwards its ticks and keys here
 * and paints through it, so this runs without a display.
 */
public final class BattleLoop {

    public BattleField battle;
    public BattleController controller;
    /** Battles won so far. The next battle is battle won, which is also the units' level. */
    public int won = 0;

    private int tick = 0;
    /** The unit whose command the player picks. */
    private int lastUnit = -1;

    public BattleLoop(){
        startBattle();
    }

    public final void startBattle(){
        battle = new BattleField(won);
        controller = new BattleController(battle);
        lastUnit = -1;
        nextUnit();
    }

    /** The player's turn waits for a command: no action, enemy or burst runs. */
    private boolean waiting(){
        return battle.playerTurn && battle.phase == 0 && !battle.isBursting() && !battle.isOver();
    }

    /**
     * One tick: the burst, else the player's action, else the pending enemy, else the same enemy
     * again when it charged the unit it hit, else the player's turn comes back.
     */
    public final void tick(){
        if(battle.isOver()){
            return;
        }
        tick++;
        if(battle.isBursting()){
            controller.updateBattleTick(tick);
        }else if(battle.playerTurn && battle.phase == 1){
            controller.updateAction(tick);
        }else if(battle.pendingIndex != -1){
            controller.updateTargeting(tick);
        }else if(!battle.playerTurn){
            if(battle.units[battle.activeIndex].charge){
                battle.targetIndex = battle.pendingIndex = BattleController.counterIndex;
            }else{
                nextUnit();
            }
        }
    }

    private void nextUnit(){
        lastUnit = battle.nextActive(battle.units, lastUnit, 1);
        battle.activeIndex = lastUnit;
        battle.targetMenu = UnitType.types[battle.units[lastUnit].substate].commands;
        BattleField.highlightIndex = 0;
        BattleField.targetingActive = false;
        battle.phase = 0;
        battle.playerTurn = true;
    }

    /**
     * A game action (Canvas.UP, DOWN or FIRE). UP/DOWN pick a command, FIRE starts targeting, then
     * UP/DOWN walk over the living enemies and FIRE starts the action. Once the battle is over,
     * FIRE starts the next battle, or the same one again after a defeat.
     */
    public final void keyPressed(int action){
        if(battle.isOver()){
            if(action == Canvas.FIRE){
                if(battle.countActive(battle.enemies) == 0){
                    won++;
                }
                startBattle();
            }
            return;
        }
        if(!waiting()){
            return;
        }
        int step = action == Canvas.UP ? -1 : action == Canvas.DOWN ? 1 : 0;
        if(!BattleField.targetingActive){
            int count = battle.targetMenu.length;
            if(step != 0){
                BattleField.highlightIndex = (BattleField.highlightIndex + step + count) % count;
            }else if(action == Canvas.FIRE){
                BattleField.targetingActive = true;
                battle.targetIndex = battle.nextActive(battle.enemies, -1, 1);
            }
        }else if(step != 0){
            battle.targetIndex = battle.nextActive(battle.enemies, battle.targetIndex, step);
        }else if(action == Canvas.FIRE){
            int command = battle.targetMenu[BattleField.highlightIndex];
            TargetCursor unit = battle.units[battle.activeIndex];
            BattleController.actionType = command;
            battle.savedX = unit.x;
            battle.savedY = unit.y;
            battle.prepareSkill(command);
            unit.setState(command == -1 || command == 14 ? 2 : 0);
            // last, as the tick runs the action once phase is 1
            battle.phase = 1;
        }
    }

    public final void paint(Graphics g){
        int width = ScreenSize.width;
        int height = ScreenSize.height;
        // read once, as the game thread may end the wait while this paints
        boolean waiting = waiting();
        g.setClip(0, 0, width, height);
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);

        int shake = battle.shakeDirection * 3;
        g.translate(shake, 0);
        for(int i = 0; i < battle.enemies.length; i++){
            paintFigure(g, battle.enemies[i], null);
        }
        for(int i = 0; i < battle.units.length; i++){
            paintFigure(g, battle.units[i], "MP " + UnitType.types[battle.units[i].substate].mp);
        }
        g.setColor(0x00ffff);
        if(battle.units[1].active){
            battle.hero1.paint(g, battle.hero1.x, battle.hero1.y);
        }
        if(waiting){
            g.setColor(0xffff00);
            battle.units[battle.activeIndex].paint(g, battle.units[battle.activeIndex].x, battle.units[battle.activeIndex].y);
        }
        g.setColor(0xff8000);
        for(int i = 0; i < battle.units.length; i++){
            paintArrow(g, battle.enemies[i], battle.enemies[i].selected);
            paintArrow(g, battle.units[i], battle.units[i].selected);
        }
        paintArrow(g, battle.enemies[battle.targetIndex], waiting && BattleField.targetingActive);
        controller.paintEffects(g);
        g.translate(-shake, 0);

        int top = height * 17 / 24;
        g.setColor(0xffffff);
        if(battle.isOver()){
            g.drawString(battle.countActive(battle.enemies) == 0 ? "Victory" : "Defeat", width / 2, top, Graphics.TOP | Graphics.HCENTER);
            g.drawString("FIRE: next battle", width / 2, top + 16, Graphics.TOP | Graphics.HCENTER);
        }else if(waiting){
            int first = Math.max(0, BattleField.highlightIndex - 3);
            for(int i = first; i < battle.targetMenu.length && i < first + 4; i++){
                int command = battle.targetMenu[i];
                g.setColor(i == BattleField.highlightIndex ? 0xffff00 : 0xffffff);
                g.drawString((i == BattleField.highlightIndex ? "> " : "  ") + (command == -1 ? "Attack" : "Skill " + command),
                        8, top + (i - first) * 14, Graphics.TOP | Graphics.LEFT);
            }
        }
        controller.paintFlash(g);
    }

    /** A placeholder with HP, the hit value for a moment, ! when charged and the status count. */
    private void paintFigure(Graphics g, TargetCursor figure, String extra){
        if(!figure.active){
            return;
        }
        g.setColor(0xffffff);
        figure.paint(g, figure.x, figure.y);
        String text = (figure.charge ? "!" : "") + "HP " + Math.max(0, figure.stats[0])
                + (figure.statuses != null ? " S" + figure.statuses.length : "");
        g.drawString(text, figure.x, figure.y + 9, Graphics.TOP | Graphics.HCENTER);
        if(extra != null){
            g.drawString(extra, figure.x, figure.y + 21, Graphics.TOP | Graphics.HCENTER);
        }
        if(figure.hitTimer > 0){
            figure.hitTimer--;
            g.setColor(0xff4040);
            g.drawString("" + figure.hitValue, figure.x, figure.y - 6, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintArrow(Graphics g, TargetCursor figure, boolean shown){
        if(shown){
            BattleController.arrow.paint(g, figure.x, figure.y - 16);
        }
    }
}
