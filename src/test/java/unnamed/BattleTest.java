/*
 * Runs the battle through BattleLoop turns rather than calling BattleField on its own: basic
 * attacks and every skill must reach the enemy turn, the five-swing attack adds a bonus against a
 * status of type 0, skill 16's burst wipes the enemies out, every one of the 20 technics finishes
 * a turn, a follow-up chance of 100 sends the same enemy again, and skill 4 consumes what skill 15
 * charged. Damage bounds allow for the random 0 to 19 that each roll adds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battle model and the controller, driven through the game's own turns. */
public class BattleTest {

    @Test
    public void eachUnitsBasicAttackHitsItsTargetAndHandsTheTurnOver(){
        for(int unit = 0; unit < 3; unit++){
            BattleLoop loop = Battles.battle(0);
            TargetCursor enemy = loop.battle.enemies[1];
            int hp = enemy.stats[0];
            Battles.command(loop, unit, -1, 1);
            assertTrue("unit " + unit, Battles.toEnemyTurn(loop));
            // The blow is the type's plain attack less defence; for unit 0, type 2 with attack
            // 180, against enemy 1's defence 12 the loss lies in 168 to 187.
            int blow = UnitType.types[loop.battle.units[unit].substate].attack - enemy.stats[2];
            int damage = hp - enemy.stats[0];
            assertTrue("unit " + unit + " dealt " + damage, damage >= blow && damage < blow + 20);
            assertEquals(-1, BattleController.actionType);
            // The enemy chosen to act must be one still standing.
            assertTrue(loop.battle.enemies[loop.battle.pendingIndex].active);
        }
    }

    @Test
    public void fiveSwingAttackAddsABonusForAStatusOfType0(){
        BattleLoop loop = Battles.battle(0);
        TargetCursor enemy = loop.battle.enemies[0];
        Battles.endure(loop.battle.enemies);
        // The status is put straight on enemy 0 so the swings meet a status of type 0.
        loop.battle.statusTracker.putStatus(enemy, 0);
        int hp = enemy.stats[0];
        Battles.command(loop, 1, 14, 0);
        assertTrue(Battles.toEnemyTurn(loop));
        int swing = UnitType.types[1].attack - enemy.stats[2];
        int damage = hp - enemy.stats[0];
        // Each of five swings deals attack less defence plus at least 50 and at most 119 more;
        // with swing 150 - 10 = 140 the total lies in 950 to 1299.
        assertTrue("dealt " + damage, damage >= 5 * (swing + 50) && damage < 5 * (swing + 20 + 100));
        // swingCount back at 0 and flashColor at -1 show the swing sequence ran to its end.
        assertEquals(0, BattleController.swingCount);
        assertEquals(-1, loop.controller.flashColor);
    }

    @Test
    public void everySkillOfEveryUnitRunsToItsEndAndHandsTheTurnToTheEnemy(){
        for(int unit = 0; unit < 3; unit++){
            // Unit i holds type 2 - i, and starting at 1 skips the basic attack -1 at index 0.
            int[] commands = UnitType.types[2 - unit].commands;
            for(int i = 1; i < commands.length; i++){
                BattleLoop loop = Battles.battle(0);
                Battles.endure(loop.battle.enemies);
                Battles.command(loop, unit, commands[i], 0);
                assertTrue("skill " + commands[i], Battles.toEnemyTurn(loop));
                // Phase back at 0 with a pending enemy marks the handover to the enemy.
                assertEquals("skill " + commands[i], 0, loop.battle.phase);
                assertTrue(loop.battle.pendingIndex != -1);
            }
        }
    }

    @Test
    public void theBurstAfterSkill16DefeatsEveryEnemy(){
        BattleLoop loop = Battles.battle(0);
        Battles.command(loop, 0, 16, 0);
        // Capped at 2000 ticks, so a burst that never ends leaves enemies standing for the
        // asserts.
        for(int i = 0; i < 2000 && !loop.battle.isOver(); i++){
            loop.tick();
        }
        for(int i = 0; i < 3; i++){
            assertFalse(loop.battle.enemies[i].active);
        }
        // the skill alone does not defeat them: the burst ran to its end
        assertEquals(0, loop.battle.units[0].state);
        assertEquals(0, BattleController.step);
    }

    @Test
    public void anEnemyOfEachTechnicFinishesItsTurn(){
        boolean[] finished = new boolean[20];
        // Battle n fields kinds 3n to 3n + 2 mod 20, so battles 0 to 6 cover kinds 0 to 19, with
        // battle 6's third enemy wrapping to kind 0.
        for(int battle = 0; battle < 7; battle++){
            BattleLoop loop = Battles.battle(battle);
            Battles.endure(loop.battle.units);
            Battles.endure(loop.battle.enemies);
            // With every enemy enduring, each turn takes the next active enemy after the last, so
            // the three turns give each enemy one turn.
            for(int turn = 0; turn < 3; turn++){
                Battles.command(loop, 0, -1, 0);
                assertTrue(Battles.toEnemyTurn(loop));
                TargetCursor enemy = loop.battle.enemies[loop.battle.targetIndex];
                int partyHp = Battles.totalHp(loop.battle.units);
                assertTrue("technic " + enemy.technic, Battles.toPlayerTurn(loop));
                assertTrue("technic " + enemy.technic, Battles.totalHp(loop.battle.units) < partyHp);
                // State 0 shows the enemy back at rest after its technique.
                assertEquals(0, enemy.state);
                finished[enemy.technic] = true;
            }
        }
        for(int technic = 0; technic < 20; technic++){
            assertTrue("technic " + technic, finished[technic]);
        }
    }

    @Test
    public void anEnemyWhoseFollowUpChanceIs100ActsAgain(){
        BattleLoop loop = Battles.battle(0);
        Battles.endure(loop.battle.units);
        for(int i = 0; i < 3; i++){
            loop.battle.enemies[i].stats[8] = 100;
        }
        Battles.command(loop, 0, -1, 0);
        assertTrue(Battles.toEnemyTurn(loop));
        // The enemy that acts first in battle 0 is enemy 0, since the walk starts after -1.
        int acting = loop.battle.pendingIndex;
        TargetCursor victim = loop.battle.units[loop.battle.activeIndex];
        for(int i = 0; i < 200 && loop.battle.pendingIndex != -1; i++){
            loop.tick();
        }
        assertTrue(victim.charge);
        loop.tick();
        // With the unit it hit charged, the tick sends the same enemy again instead of handing the
        // turn back.
        assertEquals(acting, loop.battle.pendingIndex);
        assertFalse(loop.battle.playerTurn);
        for(int i = 0; i < 200 && victim.statuses == null; i++){
            loop.tick();
        }
        assertNotNull(victim.statuses);
        int skill = loop.battle.enemies[acting].stats[7];
        // The status type comes from the linked action of the enemy's follow-up skill: kind 0 has
        // skill 0, whose action is 2.
        assertEquals(GameData.skillActions[skill][0], victim.statuses[0].statusType);
    }

    @Test
    public void skill4ConsumesTheStatusThatSkill15Charged(){
        BattleLoop loop = Battles.battle(0);
        Battles.endure(loop.battle.units);
        Battles.endure(loop.battle.enemies);
        Battles.command(loop, 1, 15, 0);
        assertTrue(Battles.toEnemyTurn(loop));
        for(int i = 0; i < 3; i++){
            assertFalse(loop.battle.enemies[i].charge);
            // Skill 15 charges all three enemies, and updateField turns each charge into one
            // status of the pending action's type, here 0.
            assertEquals(1, loop.battle.enemies[i].statuses.length);
            assertEquals(0, loop.battle.enemies[i].statuses[0].statusType);
        }
        assertTrue(Battles.toPlayerTurn(loop));
        TargetCursor enemy = loop.battle.enemies[2];
        int hp = enemy.stats[0];
        Battles.command(loop, 1, 4, 2);
        assertTrue(Battles.toEnemyTurn(loop));
        // Only the targeted enemy loses its status; enemy 0 keeps its own.
        assertNull(enemy.statuses);
        assertNotNull(loop.battle.enemies[0].statuses);
        // At level 0 skill 4 has power 180, so hit = 150 * 180 / 100 - 14 = 256 against enemy 2;
        // bonus = 150 * 30 / 60 = 75, from the power 30 of action 0, the action linked to skill 5.
        int hit = UnitType.types[1].attack * GameData.skillPower[4][0] / 100 - enemy.stats[2];
        int bonus = UnitType.types[1].attack * GameData.actionStats[GameData.skillActions[5][0]][6] / 60;
        assertTrue(hp - enemy.stats[0] >= hit + bonus);
    }
}
