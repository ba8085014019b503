/*
 * Drives whole battles through BattleLoop ticks to pin down three controller behaviours: skill 6
 * hitting each enemy exactly once on repeated uses, technic 10 draining the mp of the type of the
 * unit it struck, and technic 16 landing three hits in one action.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The faults mended in BattleController. */
public class BattleControllerTest {

    @Test
    public void skill6HitsEachEnemyOnceOnItsSecondUseToo(){
        BattleLoop loop = Battles.battle(0);
        Battles.endure(loop.battle.units);
        Battles.endure(loop.battle.enemies);
        // Two rounds, because the second use must deal one blow per enemy just like the first.
        for(int use = 0; use < 2; use++){
            int[] hp = new int[3];
            for(int i = 0; i < 3; i++){
                hp[i] = loop.battle.enemies[i].stats[0];
            }
            Battles.command(loop, 1, 6, 0);
            assertTrue(Battles.toEnemyTurn(loop));
            for(int i = 0; i < 3; i++){
                TargetCursor enemy = loop.battle.enemies[i];
                // Type 1 attack 150 at skill 6 level-0 power 150 gives 225, so enemy 0 with
                // defence 10 must lose 215 to 234; the window of 20 is the random part of the
                // roll.
                int hit = UnitType.types[1].attack * GameData.skillPower[6][0] / 100 - enemy.stats[2];
                int damage = hp[i] - enemy.stats[0];
                assertTrue("use " + use + " dealt " + damage, damage >= hit && damage < hit + 20);
            }
            assertTrue(Battles.toPlayerTurn(loop));
        }
    }

    @Test
    public void technic10DrainsTheMpOfTheUnitItHit(){
        BattleLoop loop = Battles.battle(3);
        BattleField field = loop.battle;
        Battles.endure(field.units);
        field.enemies[0].active = false;
        field.enemies[2].active = false;
        field.units[1].active = false;
        field.units[2].active = false;
        assertEquals(10, field.enemies[1].technic);
        field.enemies[1].stats[8] = 100;
        // mp lives on the shared UnitType, not on the figure, so both types are set before the
        // enemy acts.
        UnitType.types[0].mp = 100;
        UnitType.types[2].mp = 100;
        Battles.command(loop, 0, -1, 1);
        // Ticks until either type's mp moves, capped at 500 so a stall ends in the asserts instead
        // of looping forever.
        for(int i = 0; i < 500 && UnitType.types[0].mp == 100 && UnitType.types[2].mp == 100; i++){
            loop.tick();
        }
        // Unit 0 holds type 2, so only type 2 drops, by half from 100 to 50, while type 0 stays.
        assertEquals(50, UnitType.types[field.units[0].substate].mp);
        assertEquals(100, UnitType.types[0].mp);
    }

    @Test
    public void technic16HitsEachMarkedUnitOncePerHitFrame(){
        BattleLoop loop = Battles.battle(5);
        BattleField field = loop.battle;
        Battles.endure(field.units);
        Battles.endure(field.enemies);
        field.enemies[0].active = false;
        field.enemies[2].active = false;
        field.units[1].active = false;
        field.units[2].active = false;
        assertEquals(16, field.enemies[1].technic);
        // Chance 0 keeps the enemy from acting a second time, so exactly one technique lands.
        field.enemies[1].stats[8] = 0;
        Battles.command(loop, 0, -1, 1);
        assertTrue(Battles.toEnemyTurn(loop));
        int hp = field.units[0].stats[0];
        assertTrue(Battles.toPlayerTurn(loop));
        int hit = field.enemies[1].stats[1];
        int damage = hp - field.units[0].stats[0];
        // Kind 16 has attack 30, so three hits with up to 19 random each give 90 to 149; the
        // bounds leave the unit's defence out.
        assertTrue("dealt " + damage, damage >= 3 * hit && damage < 3 * hit + 60);
    }
}
