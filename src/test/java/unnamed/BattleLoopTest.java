/*
 * Drives BattleLoop as the canvas would, with game actions and ticks but no display: one full turn
 * from the menu to the next unit, the FIRE key that starts the next battle after a win or the same
 * one after a loss, and the tint that paint draws last. Recording, a Graphics that keeps only a
 * text form of the last draw call, lets paint's output be compared as strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The turns, keys and screen that the canvas forwards to. */
public class BattleLoopTest {

    @Test
    public void oneTurnRunsFromTheMenuThroughTheEnemysAnswerToTheNextUnit(){
        BattleLoop loop = Battles.battle(0);
        BattleField field = loop.battle;
        // With enemy 1 down, walking down from enemy 0 must skip to enemy 2.
        field.enemies[1].active = false;
        assertEquals(0, field.activeIndex);
        // Unit 0 holds type 2, whose menu has three commands.
        assertSame(UnitType.types[2].commands, field.targetMenu);

        // UP from 0 wraps round: (0 - 1 + 3) % 3 = 2.
        loop.keyPressed(Canvas.UP);
        assertEquals(2, BattleField.highlightIndex);
        loop.keyPressed(Canvas.DOWN);
        assertEquals(0, BattleField.highlightIndex);
        loop.keyPressed(Canvas.FIRE);
        assertTrue(BattleField.targetingActive);
        // nextActive from -1 finds enemy 0 first.
        assertEquals(0, field.targetIndex);
        loop.keyPressed(Canvas.DOWN);
        assertEquals(2, field.targetIndex);

        int hp = field.enemies[2].stats[0];
        loop.keyPressed(Canvas.FIRE);
        assertEquals(1, field.phase);
        assertEquals(-1, BattleController.actionType);
        loop.tick();
        loop.tick();
        int frame = field.units[0].frame;
        // Phase 1 ends the wait, so this FIRE is ignored and the unit's frame does not move.
        loop.keyPressed(Canvas.FIRE);
        assertEquals(frame, field.units[0].frame);

        assertTrue(Battles.toEnemyTurn(loop));
        assertTrue(field.enemies[2].stats[0] < hp);
        // The enemy turn takes the first active enemy after -1, which is enemy 0.
        assertEquals(0, field.pendingIndex);
        int partyHp = Battles.totalHp(field.units);
        assertTrue(Battles.toPlayerTurn(loop));
        assertTrue(Battles.totalHp(field.units) < partyHp);
        // The next unit after 0 is 1, and its type 1 menu comes up with the highlight and
        // targeting reset.
        assertEquals(1, field.activeIndex);
        assertSame(UnitType.types[1].commands, field.targetMenu);
        assertEquals(0, BattleField.highlightIndex);
        assertFalse(BattleField.targetingActive);
    }

    @Test
    public void fireAfterAVictoryFieldsTheNextEnemiesAndAfterADefeatTheSameAgain(){
        BattleLoop loop = Battles.battle(0);
        Battles.command(loop, 0, -1, 0);
        for(int i = 0; i < 3; i++){
            loop.battle.enemies[i].active = false;
        }
        // Once isOver holds, tick returns at once, so the frame that setState reset stays 0.
        loop.tick();
        assertEquals(0, loop.battle.units[0].frame);
        loop.keyPressed(Canvas.FIRE);
        assertEquals(1, loop.won);
        // Battle 1 fields kinds 3, 4 and 5, so enemy 0 has technic 3 and the units rise to level
        // 1.
        assertEquals(3, loop.battle.enemies[0].technic);
        assertEquals(1, loop.battle.unitLevel);
        for(int i = 0; i < 3; i++){
            loop.battle.units[i].active = false;
        }
        // The fresh enemies still stand, so won stays 1 and battle 1 is built again with the party
        // restored.
        loop.keyPressed(Canvas.FIRE);
        assertEquals(1, loop.won);
        assertEquals(3, loop.battle.enemies[0].technic);
        assertTrue(loop.battle.units[0].active);
    }

    @Test
    public void theTintFillsTheWholeScreenLastWhileFlashColorIsSet(){
        // ScreenSize is static, so it is set before the battle is built and painted at 176 by 220.
        ScreenSize.width = 176;
        ScreenSize.height = 220;
        BattleLoop loop = Battles.battle(0);
        loop.controller.flashColor = 0xff0000;
        Recording g = new Recording();
        loop.paint(g);
        // A set flashColor must be the final call, a fill over the whole screen; at -1 no tint is
        // drawn and the menu text comes last.
        assertEquals("fill 0 0 176 220 ff0000", g.last);
        loop.controller.flashColor = -1;
        loop.paint(g);
        assertTrue(g.last.startsWith("text"));
    }

    /** Keeps the last thing painted. */
    static final class Recording extends Graphics {
        String last;
        private int color;

        public void setColor(int rgb){
            color = rgb;
        }

        public void setClip(int x, int y, int width, int height){
        }

        public void fillRect(int x, int y, int width, int height){
            // The translation is added so a fill drawn while the field shakes records its screen
            // position.
            last = "fill " + (x + getTranslateX()) + " " + (y + getTranslateY()) + " " + width + " " + height + " " + Integer.toHexString(color);
        }

        public void drawRect(int x, int y, int width, int height){
            last = "rect";
        }

        public void drawString(String text, int x, int y, int anchor){
            last = "text " + text;
        }
    }
}
