/*
 * Runs the frame-by-frame playback of battle actions on a BattleField and applies their damage,
 * status and follow-up effects at fixed animation frames. updateAction advances the active unit's
 * chosen action, keyed on that unit's state and substate and on the static actionType, and reads
 * the frames of the unit, hero1 or the shared arrow cursor to decide when to strike and when to
 * finish. updateTargeting does the same for the enemy at targetIndex, keyed on its technic, and
 * always ends through finishTurn, which may roll a follow-up skill and write it back into
 * actionType and counterIndex. updateBattleTick drives extra looped animations for units 0 to 2,
 * and the paint methods draw the full-screen flash and burst sprites from the state the update
 * methods leave behind. Most state is static and shared between these paths: step serves both the
 * hero's approach and the burst cycle count, and resetSelection closes most player actions by
 * clearing effectStarted and the field's targeting state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only one per-instance reference besides flashColor; actionType, arrow, step,
 * effectStarted, swingCount and the timers are static, so every controller in the program reads
 * and writes the same copies.
 */
public final class BattleController {

    /**
     * Every update method reads and writes this field directly, including subtracting hit values
     * straight from enemies' stats[0], so it must be non-null before any update call.
     */
    public BattleField battle;
    
    /**
     * Index of the skill or technique being played, shared by player and enemy paths; -1 is the
     * starting value, and updateTargeting treats -1 as the plain melee branch for the technics
     * that check it.
     */
    public static int actionType = -1;
    /**
     * Shared effect cursor whose frame counter times most skill hits; it starts null, so every
     * branch that calls arrow.advance() needs it assigned elsewhere first.
     */
    public static TargetCursor arrow = null;
    /**
     * Shared counter with two uses: the basic attack reads it with a post-increment to move hero1
     * over ticks 1 to 3, and updateBattleTick counts finished sprites[2] cycles with it, ending
     * the burst at 5.
     */
    public static int step = 0;
    /**
     * Written by finishTurn with the enemy index that earned a follow-up skill, so later code can
     * tell which enemy it came from after targetIndex moves on.
     */
    public static int counterIndex = 0;
    /**
     * Set when the hero's swing reaches frame 3 in the state 4 / substate 1 skills. Once set, the
     * arrow effect keeps advancing even after the hero has returned to idle. resetSelection clears
     * it when the skill ends, so the next one waits for the swing again.
     */
    public static boolean effectStarted = false;
    /**
     * Number of completed swings in the action 14 combo; it is reset to 0 when it reaches 5, so a
     * combo always starts counting from zero.
     */
    public static int swingCount = 0;
    

    /**
     * Colour filled over the whole screen by paintFlash and paintTint; -1 means no flash, and the
     * frame logic usually steps it red, then white, then -1 over three frames.
     */
    public int flashColor = -1;
    /**
     * Tick counter for unit 0's burst; its value modulo 3 picks whether a tick strikes, releases
     * or does nothing, and it is zeroed when the burst ends after five cycles.
     */
    public static int burstTimer = 0;
    /**
     * Counts the burst strikes dealt in updateBattleTick; it is only incremented here and never
     * reset in this class.
     */
    public static int hitCount = 0;
    
    /**
     * Only stores the field; arrow and the other statics keep whatever values they already have.
     */
    public BattleController(BattleField battle){
        this.battle = battle;
    }
    
    /**
     * Advances the active unit's current action by one tick. The outer switch picks the stage from
     * the unit's state, and inner switches pick the action by substate or actionType; within a
     * stage, hits and endings are triggered by checking a specific frame after calling advance(),
     * so each frame number fires once per pass. The tick value is only passed on to
     * battle.updateField when an action reaches its end.
     */
    public final void updateAction(int tick){
        switch(battle.units[battle.activeIndex].state){
            
            // Entry stage: chooses where the action starts from actionType. Any value not listed,
            // including 14, leaves the unit in state 0, so this branch runs again on the next
            // tick.
            case 0:{
                // Prints a diagnostic line with the current actionType on every tick spent in this
                // stage.
                System.out.println("\u6280\u80fdID = " + actionType);
                switch(actionType){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 10:
                    case 11:
                    case 12:
                    case 13:{
                        battle.units[battle.activeIndex].setState(5);
                    } break;
                    case 4:
                    case 5:
                    case 6:
                    case 15:{
                        battle.units[battle.activeIndex].setState(5);
                    } break;
                    // Action 7 waits for the unit's own animation, since the marks and the move to
                    // state 8 happen only on a tick where advance() returns true; then every
                    // player unit is marked as a target.
                    case 7:{
                        if(battle.units[battle.activeIndex].advance()){
                            for(int i = 0; i < battle.units.length; i++){
                                battle.units[i].selected = true;
                            }
                            battle.units[battle.activeIndex].setState(8);
                        }
                    } break;
                    // Action 8 marks the single chosen enemy at once and goes straight to state 8
                    // without waiting for any animation.
                    case 8:{
                        battle.enemies[battle.targetIndex].selected = true;
                        battle.units[battle.activeIndex].setState(8);
                    } break;
                    // Action 9 waits like action 7 but marks every enemy, so the support stage in
                    // state 8 hits the whole enemy side.
                    case 9:{
                        if(battle.units[battle.activeIndex].advance()){
                            for(int i = 0; i < battle.enemies.length; i++){
                                battle.enemies[i].selected = true;
                            }
                            battle.units[battle.activeIndex].setState(8);
                        }
                    } break;
                    // Actions 16 and 17 go through state 3 first, which plays a wind-up before
                    // marking targets and moving on to state 4.
                    case 16:
                    case 17:{
                        battle.units[battle.activeIndex].setState(3);
                    } break;
                }
            } break;
            
            // Basic attack: substate 0 hands straight over to state 2, substate 1 slides hero1 to
            // the target and strikes, and substate 2 walks the unit back to its saved position.
            case 1:{ // basic attack
                switch(battle.units[battle.activeIndex].substate){
                    case 0:{
                        System.out.println("\u51c6\u5907\u653b\u51fb");
                        battle.units[battle.activeIndex].setState(2);
                    } break;
                    case 1:{
                        // Both the unit and hero1 are advanced every tick of this substate, so
                        // their animations run side by side while hero1 moves.
                        battle.units[battle.activeIndex].advance();
                        battle.hero1.advance();
                        // move the hero towards the target over three ticks
                        switch(step++){
                            case 1:{
                                battle.hero1.x -= (battle.hero1.x - (battle.enemies[battle.targetIndex].x + 40)) >> 2;
                                battle.hero1.y -= (battle.hero1.y - battle.enemies[battle.targetIndex].y) >> 1;
                            } break;
                            case 2:{
                                battle.hero1.x -= (battle.hero1.x - (battle.enemies[battle.targetIndex].x + 40)) >> 1;
                                battle.hero1.y -= (battle.hero1.y - battle.enemies[battle.targetIndex].y);
                            } break;
                            case 3:{
                                battle.hero1.x = battle.enemies[battle.targetIndex].x + 40;
                                battle.hero1.y = battle.enemies[battle.targetIndex].y;
                                battle.hero1.setState(1);
                            } break;
                        }
                        // actionType 14 replaces the single strike with a five-swing combo; every
                        // other value deals one hit and ends the turn.
                        if(actionType != 14){
                            if(battle.hero1.state == 1){
                                // The hit lands on hero1's frame 3 of its swing state, so damage
                                // shows in sync with the animation rather than when the approach
                                // finishes.
                                if(battle.hero1.frame == 3){
                                    battle.enemies[battle.targetIndex].setState(2);
                                    int damage = battle.rollAttackDamage(1, battle.targetIndex);
                                    battle.enemies[battle.targetIndex].setHitValue(damage);
                                    // setHitValue gets the signed roll, but stats[0] always drops
                                    // by its magnitude, so a negative roll still lowers the
                                    // target.
                                    battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                                }else if(battle.hero1.frame == 7){
                                    // Frame 7 ends the single strike: hero1 goes to state 2, the
                                    // enemy back to idle, step resets so the next approach starts
                                    // from tick 0, and control leaves the player.
                                    battle.hero1.setState(2);
                                    battle.enemies[battle.targetIndex].setState(0);
                                    battle.playEffect(23, battle.effectVolume);
                                    battle.updateField(tick);
                                    step = 0;
                                    battle.playerTurn = false;
                                }
                            }
                        } else{
                            if(battle.hero1.state == 1){
                                switch(battle.hero1.frame){
                                    case 3:{
                                        battle.enemies[battle.targetIndex].setState(2);
                                        int damage = battle.rollAttackDamage(1, battle.targetIndex);
                                        // statuses may be null; every status of type 0 adds its
                                        // own random bonus to this hit, and the statuses stay on
                                        // the enemy, so the bonus repeats on each of the five
                                        // swings.
                                        if(battle.enemies[battle.targetIndex].statuses != null){
                                            for(int i = 0; i < battle.enemies[battle.targetIndex].statuses.length; i++){
                                                if(battle.enemies[battle.targetIndex].statuses[i].statusType == 0){
                                                    damage += RandomUtil.nextIntInRange(50, 100);
                                                }
                                            }
                                        }
                                        battle.enemies[battle.targetIndex].setHitValue(damage);
                                        battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                                        // Red on the hit frame, white on frame 4 and off on frame
                                        // 5 gives a three-frame flash per swing.
                                        flashColor = 0xff0000;
                                    } break;
                                    case 4:{ 
                                        flashColor = 0xffffff;
                                    } break;
                                    case 5:{ 
                                        flashColor = -1;
                                    } break;
                                    case 7:{ 
                                        swingCount++;
                                        // Restarting the swing at substate 0 makes frame 3 come
                                        // round again for the next hit. swingCount counts each
                                        // restart.
                                        battle.hero1.setSubstate(0);
                                        battle.enemies[battle.targetIndex].setState(0);
                                    } break;
                                }
                                
                                // swingCount rises on each frame 7, after that swing's frame-3
                                // hit, so reaching 5 means five hits have landed before the combo
                                // closes and hands the turn over.
                                if(swingCount == 5){
                                    flashColor = -1;
                                    battle.hero1.setState(2);
                                    battle.playEffect(23, battle.effectVolume);
                                    battle.updateField(tick);
                                    step = 0;
                                    battle.playerTurn = false;
                                    swingCount = 0;
                                    resetSelection();
                                }
                            }
                        }
                    } break;
                    // Return leg: once the unit's animation completes, it snaps back to savedX and
                    // savedY and state 1.
                    case 2:{
                        if(battle.units[battle.activeIndex].advance()){
                            battle.units[battle.activeIndex].setState(1);
                            battle.units[battle.activeIndex].x = battle.savedX;
                            battle.units[battle.activeIndex].y = battle.savedY;
                            battle.playEffect(23, battle.effectVolume);
                            battle.updateField(tick);
                        }
                    } break;
                }
            } break;
            
            // State 2 covers the unit's own strikes: substate 0 hits on frame 1 and releases on
            // frame 3, substate 1 returns to the player's turn, and substate 2 hits on frame 2.
            case 2:{
                switch(battle.units[battle.activeIndex].substate){
                    case 0:{
                        battle.units[battle.activeIndex].advance();
                        // The frame is checked after advance(), so the hit fires on the tick the
                        // unit enters frame 1, not the tick it leaves it.
                        if(battle.units[battle.activeIndex].frame == 1){
                            battle.enemies[battle.targetIndex].setState(2);
                            int damage = battle.rollAttackDamage(1, battle.targetIndex);
                            battle.enemies[battle.targetIndex].setHitValue(damage);
                            battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                        }
                        if(battle.units[battle.activeIndex].frame == 3){
                            battle.enemies[battle.targetIndex].setState(0);
                            battle.playEffect(23, battle.effectVolume);
                            battle.updateField(tick);
                        }
                    } break;
                    // Completion of this animation resets hero1 and step and gives the turn back
                    // to the player.
                    case 1:{
                        if(battle.units[battle.activeIndex].advance()){
                            battle.units[battle.activeIndex].setState(1);
                            battle.hero1.setState(0);
                            step = 0;
                            battle.playerTurn = true;
                        }
                    } break;
                    // Unlike substate 0, this strike returns the unit to state 1 itself on frame 7
                    // instead of waiting for a later substate.
                    case 2:{ 
                        battle.units[battle.activeIndex].advance();
                        
                        if(battle.units[battle.activeIndex].frame == 2){
                            battle.enemies[battle.targetIndex].setState(2);
                            int damage = battle.rollAttackDamage(1, battle.targetIndex);
                            battle.enemies[battle.targetIndex].setHitValue(damage);
                            battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                        }
                        
                        if(battle.units[battle.activeIndex].frame == 7){
                            battle.enemies[battle.targetIndex].setState(0);
                            battle.units[battle.activeIndex].setState(1);
                        }
                        
                    } break;
                }
            } break;
            
            // Wind-up for actions 16 and 17: after the unit's animation completes, all enemies
            // (16) or all player units (17) are marked, and state 4 plays the effect.
            case 3:{
                switch(actionType){
                    case 16:{
                        if(battle.units[battle.activeIndex].advance()){
                            for(int i = 0; i < battle.enemies.length; i++){
                                battle.enemies[i].selected = true;
                            }
                            
                            battle.units[battle.activeIndex].setState(4);
                        }
                    } break;
                    case 17:{
                        if(battle.units[battle.activeIndex].advance()){
                            for(int i = 0; i < battle.units.length; i++){
                                battle.units[i].selected = true;
                            }
                            battle.units[battle.activeIndex].setState(4);
                        }
                    } break;
                }
            } break;
            
            // Skill effects timed on the shared arrow cursor for substates 0 and 2 and on hero1
            // for substate 1; the branches that use arrow need it non-null, and most finish by
            // calling resetSelection.
            case 4:{ // skill effects
                switch(battle.units[battle.activeIndex].substate){
                    case 0:{
                        switch(actionType){
                            // Action 0 takes a fifth of the enemy's current stats[0] instead of
                            // rolling: with 500 the hit is 100 and 400 remains, so repeated uses
                            // shrink but never reach zero by themselves.
                            case 0:{
                                arrow.advance();
                                if(arrow.frame == 6){
                                    battle.enemies[battle.targetIndex].setState(2);
                                    int damage = battle.enemies[battle.targetIndex].stats[0] / 5;
                                    battle.enemies[battle.targetIndex].setHitValue(damage);
                                    battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                                }
                                if(arrow.frame == 13){
                                    battle.enemies[battle.targetIndex].selected = false;
                                    battle.enemies[battle.targetIndex].setState(0);
                                    battle.units[battle.activeIndex].setState(0);
                                    battle.playEffect(23, battle.effectVolume);
                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                            // Action 1: one rolled hit on frame 3, using power from actionStats
                            // column 6 of this skill's linked action, then a chance roll on frame
                            // 8 for a follow-up.
                            case 1:{
                                arrow.advance();
                                if(arrow.frame == 3){
                                    battle.enemies[battle.targetIndex].setState(2);
                                    int damage = battle.rollSkillDamage(GameData.actionStats[GameData.skillActions[actionType][0]][6], battle.targetIndex);
                                    battle.enemies[battle.targetIndex].setHitValue(damage);
                                    battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                                }
                                if(arrow.frame == 8){
                                    battle.enemies[battle.targetIndex].setState(0);
                                    battle.units[battle.activeIndex].setState(0);
                                    // A roll below column 1 of the linked action's stats queues
                                    // that action in pendingAction, marks the enemy as charged,
                                    // switches arrow to state 1 and plays sound 33; with a value
                                    // of 30, rolls of 0 to 29 pass. A failed roll only plays sound
                                    // 23.
                                    if(RandomUtil.nextInt(100) < GameData.actionStats[GameData.skillActions[actionType][0]][1]){
                                        battle.enemies[battle.targetIndex].selected = false;
                                        arrow.setState(1);
                                        battle.enemies[battle.targetIndex].charge = true;
                                        battle.playEffect(33, battle.effectVolume);
                                        battle.pendingAction = GameData.skillActions[actionType][0];
                                    }else{
                                        battle.enemies[battle.targetIndex].selected = false;
                                        battle.playEffect(23, battle.effectVolume);
                                    }
                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                            // Action 2 hits on frames 1, 5, 9, 13 and 17, which are the frames
                            // below 18 with remainder 1 modulo 4: five hits, each a fifth of a
                            // fresh roll, so the total is about one full roll.
                            case 2:{
                                arrow.advance();
                                if(arrow.frame < 18){
                                    if(arrow.frame % 4 == 1){
                                        battle.enemies[battle.targetIndex].setState(2);
                                        int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], battle.targetIndex) / 5;
                                        battle.enemies[battle.targetIndex].setHitValue(damage);
                                        battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                                    }else if(arrow.frame % 4 == 3){
                                        battle.enemies[battle.targetIndex].setState(3);
                                    }
                                }
                                if(arrow.frame == 24){
                                    battle.enemies[battle.targetIndex].selected = false;
                                    battle.enemies[battle.targetIndex].setState(0);
                                    battle.units[battle.activeIndex].setState(0);
                                    battle.playEffect(23, battle.effectVolume);
                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                            // Action 3 hits every enemy on frames 1, 3, 5 and 7, each time with a
                            // quarter of a fresh roll for that enemy, and closes on frame 12.
                            case 3:{
                                arrow.advance();
                                if(arrow.frame == 1 || arrow.frame == 3 || arrow.frame == 5 || arrow.frame == 7){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].setState(2);
                                        int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], i) / 4;
                                        battle.enemies[i].setHitValue(damage);
                                        battle.enemies[i].stats[0] -= Math.abs(damage);
                                    }
                                }
                                if(arrow.frame == 12){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].selected = false;
                                        battle.enemies[i].setState(0);
                                    }
                                    battle.units[battle.activeIndex].setState(0);
                                    battle.playEffect(23, battle.effectVolume);
                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                            // Action 10 hits every enemy on the same five frames as action 2,
                            // adding a tenth of the enemy's current stats[0] each time: with a
                            // roll of 250 and 800 left, the hit is 50 + 80 = 130, and the next hit
                            // sees the lowered value.
                            case 10:{
                                arrow.advance();
                                if(arrow.frame < 18 && arrow.frame % 4 == 1){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].setState(2);
                                        int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], i) / 5
                                                + battle.enemies[i].stats[0] / 10;
                                        battle.enemies[i].setHitValue(damage);
                                        battle.enemies[i].stats[0] -= Math.abs(damage);
                                    }
                                }
                                if(arrow.frame == 24){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].selected = false;
                                        battle.enemies[i].setState(0);
                                    }
                                    battle.units[battle.activeIndex].setState(0);
                                    battle.playEffect(23, battle.effectVolume);
                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                            // Action 11 hits every enemy once, then always charges all of them and
                            // queues the linked action without any chance roll.
                            case 11:{
                                arrow.advance();
                                if(arrow.frame == 3){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].setState(2);
                                        int damage = battle.rollSkillDamage(GameData.actionStats[GameData.skillActions[actionType][0]][6], i);
                                        battle.enemies[i].setHitValue(damage);
                                        battle.enemies[i].stats[0] -= Math.abs(damage);
                                    }
                                }
                                if(arrow.frame == 8){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].setState(0);
                                        battle.enemies[i].selected = false;
                                        battle.enemies[i].charge = true;
                                    }
                                    battle.units[battle.activeIndex].setState(0);
                                    arrow.setState(1);
                                    battle.playEffect(33, battle.effectVolume);
                                    battle.pendingAction = GameData.skillActions[actionType][0];
                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                            // Action 12 targets the active unit itself and waits for the whole
                            // arrow animation; on a passing roll it charges that unit and plays
                            // sounds 41 then 23, and a failed roll plays nothing before the field
                            // updates.
                            case 12:{
                                if(arrow.advance()){
                                    battle.units[battle.activeIndex].setState(0);
                                    if(RandomUtil.nextInt(100) < GameData.actionStats[GameData.skillActions[actionType][0]][1]){
                                        battle.units[battle.activeIndex].selected = false;
                                        arrow.setState(1);
                                        battle.units[battle.activeIndex].charge = true;
                                        battle.playEffect(41, battle.effectVolume);
                                        battle.pendingAction = GameData.skillActions[actionType][0];
                                        battle.playEffect(23, battle.effectVolume);
                                    }
                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                            case 13:{
                                arrow.advance();
                                // Escalating finisher. Small hits on frames 1 to 7, a bigger one
                                // on 10 and the largest on 20, then a red/white flash on frames 21
                                // to 23 while shakeDirection alternates. On frame 24 the shake
                                // stops and the action is cleaned up.
                                switch(arrow.frame){
                                    case 1: case 3: case 5: case 7:{
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].setState(2);
                                            // These early hits are random amounts from
                                            // RandomUtil.nextInt(200), independent of the enemy's
                                            // stats and of skillPower.
                                            int damage = RandomUtil.nextInt(200);
                                            battle.enemies[i].setHitValue(damage);
                                            battle.enemies[i].stats[0] -= Math.abs(damage);
                                        }
                                    } break;
                                    case 10:{
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].setState(2);
                                            // Frame 10 draws from RandomUtil.nextIntInRange(200,
                                            // 1000) and frame 20 from (1000, 2000), so later hits
                                            // are larger.
                                            int damage = RandomUtil.nextIntInRange(200, 1000);
                                            battle.enemies[i].setHitValue(damage);
                                            battle.enemies[i].stats[0] -= Math.abs(damage);
                                        }
                                    } break;
                                    case 20:{
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].setState(2);
                                            int damage = RandomUtil.nextIntInRange(1000, 2000);
                                            battle.enemies[i].setHitValue(damage);
                                            battle.enemies[i].stats[0] -= Math.abs(damage);
                                        }
                                        battle.shakeDirection = -1;
                                    } break;
                                    case 21:{
                                        battle.shakeDirection = 1;
                                        flashColor = 0xff0000;
                                    } break;
                                    case 22:{
                                        battle.shakeDirection = -1;
                                        flashColor = 0xffffff;
                                    } break;
                                    case 23:{
                                        battle.shakeDirection = 1;
                                        flashColor = -1;
                                    } break;
                                    case 24:{
                                        battle.shakeDirection = 0;
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].selected = false;
                                            battle.enemies[i].setState(0);
                                        }
                                        battle.units[battle.activeIndex].setState(0);
                                        battle.playEffect(23, battle.effectVolume);
                                        battle.updateField(tick);
                                        resetSelection();
                                    } break;
                                }
                            } break;
                        }
                    } break;
                    // Hero-driven skills 4, 5, 6 and 15: hero1's frame 3 sets effectStarted and
                    // restarts arrow at state 0, and only from then on does the arrow advance and
                    // decide hits and endings.
                    case 1:{
                        switch(actionType){
                            case 4:{
                                battle.hero1.advance();
                                if(battle.hero1.state == 1){
                                    if(battle.hero1.frame == 3){
                                        effectStarted = true;
                                        battle.enemies[battle.targetIndex].selected = true;
                                        // Restarting the arrow here means its frame numbers below
                                        // count from the hero's swing and not from when this
                                        // substate began.
                                        arrow.setState(0);
                                    }
                                    if(battle.hero1.frame == 7){
                                        battle.hero1.setState(0);
                                    }
                                }
                                if(effectStarted){
                                    arrow.advance();
                                    // Action 4: one rolled hit on arrow frame 4, a flash on frames
                                    // 5 and 6 only if a status was consumed, and the end on frame
                                    // 8.
                                    switch(arrow.frame){
                                        case 4:{
                                            battle.enemies[battle.targetIndex].setState(2);
                                            int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], battle.targetIndex);
                                            if(battle.enemies[battle.targetIndex].statuses != null){
                                                for(int i = 0; i < battle.enemies[battle.targetIndex].statuses.length; i++){
                                                    if(battle.enemies[battle.targetIndex].statuses[i].statusType == 0){
                                                        // The bonus is the attack of the unit type at the
                                                        // active unit's substate times column 6 of skill 5's
                                                        // linked action, divided by 60: attack 120 and a
                                                        // value of 30 add 60. Only the first type-0 status
                                                        // is used and removed, and the break stops the loop
                                                        // right after the removal.
                                                        damage += UnitType.types[battle.units[battle.activeIndex].substate].attack
                                                                * GameData.actionStats[GameData.skillActions[5][0]][6] / 60;
                                                        battle.statusTracker.removeStatus(battle.enemies[battle.targetIndex], i);
                                                        flashColor = 0xff0000;
                                                        break;
                                                    }
                                                }
                                            }
                                            battle.enemies[battle.targetIndex].setHitValue(damage);
                                            battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                                        } break;
                                        case 5:{
                                            // flashColor is set to red only when a status was
                                            // consumed on frame 4, so it tells these frames
                                            // whether to flash.
                                            if(flashColor != -1){
                                                flashColor = 0xffffff;
                                            }
                                        } break;
                                        case 6:{
                                            if(flashColor != -1){
                                                flashColor = -1;
                                            }
                                        } break;
                                        case 8:{
                                            battle.enemies[battle.targetIndex].selected = false;
                                            battle.enemies[battle.targetIndex].setState(0);
                                            battle.units[battle.activeIndex].setState(0);
                                            battle.hero1.setState(2);
                                            battle.playEffect(23, battle.effectVolume);
                                            battle.updateField(tick);
                                            resetSelection();
                                        } break;
                                    }
                                }
                            } break;
                            // Action 5 mirrors action 1 with the hero's swing in front: one hit on
                            // arrow frame 5 and a chance roll on frame 10, where only a passing
                            // roll also puts hero1 into state 2.
                            case 5:{
                                battle.hero1.advance();
                                if(battle.hero1.state == 1){
                                    if(battle.hero1.frame == 3){
                                        effectStarted = true;
                                        battle.enemies[battle.targetIndex].selected = true;
                                        arrow.setState(0);
                                    }
                                    if(battle.hero1.frame == 7){
                                        battle.hero1.setState(0);
                                    }
                                }
                                if(effectStarted){
                                    arrow.advance();
                                    if(arrow.frame == 5){
                                        battle.enemies[battle.targetIndex].setState(2);
                                        int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], battle.targetIndex);
                                        battle.enemies[battle.targetIndex].setHitValue(damage);
                                        battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                                    }
                                    if(arrow.frame == 10){
                                        battle.enemies[battle.targetIndex].setState(0);
                                        battle.units[battle.activeIndex].setState(0);
                                        if(RandomUtil.nextInt(100) < GameData.actionStats[GameData.skillActions[actionType][0]][1]){
                                            battle.enemies[battle.targetIndex].selected = false;
                                            battle.hero1.setState(2);
                                            arrow.setState(1);
                                            battle.enemies[battle.targetIndex].charge = true;
                                            battle.playEffect(33, battle.effectVolume);
                                            battle.pendingAction = GameData.skillActions[actionType][0];
                                        }else{
                                            battle.enemies[battle.targetIndex].selected = false;
                                            battle.playEffect(23, battle.effectVolume);
                                        }
                                        battle.updateField(tick);
                                        resetSelection();
                                    }
                                }
                            } break;
                            // Action 6 hits every enemy once on arrow frame 2 and finishes on
                            // frame 8 without any follow-up roll.
                            case 6:{
                                battle.hero1.advance();
                                if(battle.hero1.state == 1){
                                    if(battle.hero1.frame == 3){
                                        effectStarted = true;
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].selected = true;
                                        }
                                        arrow.setState(0);
                                    }
                                    if(battle.hero1.frame == 7){
                                        battle.hero1.setState(0);
                                    }
                                }
                                if(effectStarted){
                                    arrow.advance();
                                    if(arrow.frame == 2){
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].setState(2);
                                            int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], i);
                                            battle.enemies[i].setHitValue(damage);
                                            battle.enemies[i].stats[0] -= Math.abs(damage);
                                        }
                                    }
                                    if(arrow.frame == 8){
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].selected = false;
                                            battle.enemies[i].setState(0);
                                        }
                                        battle.units[battle.activeIndex].setState(0);
                                        battle.hero1.setState(2);
                                        battle.playEffect(23, battle.effectVolume);
                                        battle.updateField(tick);
                                        resetSelection();
                                    }
                                }
                            } break;
                            // Action 15 hits every enemy on frame 5, then on frame 9 always
                            // charges them and queues the linked action, like action 11 but after
                            // the hero's swing.
                            case 15:{
                                battle.hero1.advance();
                                if(battle.hero1.state == 1){
                                    if(battle.hero1.frame == 3){
                                        effectStarted = true;
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].selected = true;
                                        }
                                        arrow.setState(0);
                                    }
                                    if(battle.hero1.frame == 7){
                                        battle.hero1.setState(0);
                                    }
                                }
                                if(effectStarted){
                                    arrow.advance();
                                    if(arrow.frame == 5){
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].setState(2);
                                            int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], i);
                                            battle.enemies[i].setHitValue(damage);
                                            battle.enemies[i].stats[0] -= Math.abs(damage);
                                        }
                                    }
                                    if(arrow.frame == 9){
                                        for(int i = 0; i < battle.enemies.length; i++){
                                            battle.enemies[i].selected = false;
                                            battle.enemies[i].setState(0);
                                            battle.enemies[i].charge = true;
                                        }
                                        battle.units[battle.activeIndex].setState(0);
                                        battle.hero1.setState(2);
                                        arrow.setState(1);
                                        battle.playEffect(33, battle.effectVolume);
                                        battle.pendingAction = GameData.skillActions[actionType][0];
                                        battle.updateField(tick);
                                        resetSelection();
                                    }
                                }
                            } break;
                        }
                    } break;
                    // Effects for actions 16 and 17 after the state 3 wind-up; both put the active
                    // unit into state 6 when they end instead of state 0.
                    case 2:{
                        switch(actionType){
                            case 16:{
                                arrow.advance();

                                if(arrow.frame == 6){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].setState(2);
                                        int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], i);
                                        battle.enemies[i].setHitValue(damage);
                                        battle.enemies[i].stats[0] -= Math.abs(damage);
                                    }
                                }
                                if(arrow.frame == 11){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].setState(0);
                                        battle.enemies[i].selected = false;
                                        // Every enemy is charged and the linked action queued with
                                        // no chance roll, matching action 11.
                                        battle.enemies[i].charge = true;
                                    }

                                    battle.units[battle.activeIndex].setState(6);
                                    arrow.setState(1);

                                    battle.playEffect(33, battle.effectVolume);
                                    battle.pendingAction = GameData.skillActions[actionType][0];

                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                            case 17:{
                                arrow.advance();

                                if(arrow.frame == 5){
                                    for(int i = 0; i < battle.units.length; i++){
                                        // Every player unit gets the same amount, computed from
                                        // unit 0's type attack whatever the active index: attack
                                        // 150 with power 40 gives 150 * 40 / 100 = 60. Inactive
                                        // units are included here, unlike action 7.
                                        battle.units[i].statusAmount = UnitType.types[battle.units[0].substate].attack * GameData.skillPower[actionType][battle.unitLevel] / 100;
                                        battle.units[i].useStatus();
                                    }

                                    // Unit 2 is always the one put into state 4 here, by fixed
                                    // index.
                                    battle.units[2].setState(4);
                                }
                                if(arrow.frame == 7){
                                    battle.units[battle.activeIndex].setState(6);

                                    // A passing roll charges every player unit and queues the
                                    // linked action; a failed roll only updates the field and
                                    // resets the selection.
                                    if(RandomUtil.nextInt(100) < GameData.actionStats[GameData.skillActions[actionType][0]][1]){
                                        for(int i = 0; i < battle.units.length; i++){
                                            battle.units[i].selected = false;
                                            battle.units[i].charge = true;
                                        }

                                        arrow.setState(1);

                                        battle.playEffect(41, battle.effectVolume);
                                        battle.pendingAction = GameData.skillActions[actionType][0];

                                        battle.playEffect(23, battle.effectVolume);
                                    }

                                    battle.updateField(tick);
                                    resetSelection();
                                }
                            } break;
                        }
                    } break;
                }
            } break;
            
            // Staging for state 4: substate 0 waits for the unit's animation and then marks
            // targets by action, and substate 1 hands the turn to hero1's swing.
            case 5:{
                switch(battle.units[battle.activeIndex].substate){
                    case 0:{
                        switch(actionType){
                            // Actions 0 to 2 mark only the chosen enemy; actions 3, 10, 11 and 13
                            // mark every enemy once the animation completes.
                            case 0:
                            case 1:
                            case 2:{
                                if(battle.units[battle.activeIndex].advance()){
                                    battle.enemies[battle.targetIndex].selected = true;
                                    battle.units[battle.activeIndex].setState(4);
                                }
                            } break;
                            case 3:
                            case 13:
                            case 10:
                            case 11:{
                                if(battle.units[battle.activeIndex].advance()){
                                    for(int i = 0; i < battle.enemies.length; i++){
                                        battle.enemies[i].selected = true;
                                    }
                                    
                                    battle.units[battle.activeIndex].setState(4);
                                }
                                
                            } break;
                            // Action 12 marks the active unit itself and goes on at once, because
                            // its effect in state 4 targets that unit.
                            case 12:{
                                battle.units[battle.activeIndex].selected = true;
                                battle.units[battle.activeIndex].setState(4);
                            } break;
                        }
                    } break;
                    // Once this animation completes, the unit goes to state 4 and hero1 to state
                    // 1; hero1's frames 3 and 7 in state 1 are what the hero-driven skills in
                    // state 4 wait for.
                    case 1:{
                        if(battle.units[battle.activeIndex].advance()){
                            battle.units[battle.activeIndex].setState(4);
                            battle.hero1.setState(1);
                        }
                    } break;
                }
                
            } break;
            
            // Support stage for actions 7, 8 and 9, entered from state 0, each timed on arrow
            // frames like state 4.
            case 8:{ // support skills
                switch(actionType){
                    // Action 7 gives each active player unit a status amount from unit 2's type
                    // attack times skillPower / 100, applies it with useStatus on frame 5, and
                    // clears every unit's mark on frame 7.
                    case 7:{
                        arrow.advance();
                        if(arrow.frame == 5){
                            for(int i = 0; i < battle.units.length; i++){
                                if(battle.units[i].active){
                                    battle.units[i].statusAmount = UnitType.types[battle.units[2].substate].attack * GameData.skillPower[actionType][battle.unitLevel] / 100;
                                    battle.units[i].useStatus();
                                }
                            }
                            // Unit 2 is put into state 8 by fixed index, whichever unit is active.
                            battle.units[2].setState(8);
                        }
                        if(arrow.frame == 7){
                            for(int i = 0; i < battle.units.length; i++){
                                battle.units[i].selected = false;
                            }
                            battle.units[battle.activeIndex].setState(0);
                            battle.playEffect(23, battle.effectVolume);
                            battle.updateField(tick);
                            resetSelection();
                        }
                    } break;
                    // Action 8: one rolled hit on frame 6, then a chance roll on frame 11 that may
                    // queue the linked action, the same pattern as action 1 with later frames.
                    case 8:{
                        arrow.advance();
                        if(arrow.frame == 6){
                            battle.enemies[battle.targetIndex].setState(2);
                            int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], battle.targetIndex);
                            battle.enemies[battle.targetIndex].setHitValue(damage);
                            battle.enemies[battle.targetIndex].stats[0] -= Math.abs(damage);
                        }
                        if(arrow.frame == 11){
                            battle.enemies[battle.targetIndex].setState(0);
                            battle.units[battle.activeIndex].setState(0);
                            // Both outcomes clear the target mark here, as in actions 1 and 5.
                            if(RandomUtil.nextInt(100) < GameData.actionStats[GameData.skillActions[actionType][0]][1]){
                                battle.enemies[battle.targetIndex].selected = false;
                                arrow.setState(1);
                                battle.enemies[battle.targetIndex].charge = true;
                                battle.playEffect(33, battle.effectVolume);
                                battle.pendingAction = GameData.skillActions[actionType][0];
                            }else{
                                battle.enemies[battle.targetIndex].selected = false;
                                battle.playEffect(23, battle.effectVolume);
                            }
                            battle.updateField(tick);
                            resetSelection();
                        }
                    } break;
                    // Action 9 hits every enemy on frames 2 and 8 with half of a fresh roll each
                    // time, so two half-hits add up to about one roll, and the action closes on
                    // frame 10.
                    case 9:{
                        arrow.advance();
                        if(arrow.frame == 2 || arrow.frame == 8){
                            for(int i = 0; i < battle.enemies.length; i++){
                                battle.enemies[i].setState(2);
                                int damage = battle.rollSkillDamage(GameData.skillPower[actionType][battle.unitLevel], i) / 2;
                                battle.enemies[i].setHitValue(damage);
                                battle.enemies[i].stats[0] -= Math.abs(damage);
                            }
                        }
                        if(arrow.frame == 10){
                            for(int i = 0; i < battle.enemies.length; i++){
                                battle.enemies[i].selected = false;
                                battle.enemies[i].setState(0);
                            }
                            battle.units[battle.activeIndex].setState(0);
                            battle.playEffect(23, battle.effectVolume);
                            battle.updateField(tick);
                            resetSelection();
                        }
                    } break;
                }
            } break;
        }
    }
    
    /**
     * Resets the clip to the full screen before filling, so the flash covers everything whatever
     * clip earlier drawing left set; with flashColor at -1 only the clip changes.
     */
    public final void paintFlash(Graphics g){
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if(flashColor != -1){
            g.setColor(flashColor);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }
    
    /**
     * Marks active player units as targets; inactive units keep whatever selected value they
     * already had.
     */
    private void markAllTargetsSelected(){
        for(int i = 0; i < battle.units.length; i++){
            if(battle.units[i].active){
                battle.units[i].selected = true;
            }   
        }
    }
    
    /**
     * Calls triggerEffect(1, i) on every player unit still marked, so the set marked in state 0 of
     * updateTargeting decides who each hit frame reaches.
     */
    private void applyToMarkedTargets(){
        for(int i = 0; i < battle.units.length; i++){
            if(battle.units[i].selected){

                battle.triggerEffect(1, i);
            }
        }
    }
    
    /**
     * Advances the current enemy's turn by one tick. State 0 places the enemy beside the active
     * unit or marks targets by technic and then moves it to state 1; state 1 plays the attack,
     * strikes on fixed frames and ends through finishTurn.
     */
    public final void updateTargeting(int tick){
        switch(battle.enemies[battle.targetIndex].state){
            case 0:{ // start attack
                // Melee technics move the enemy to the active unit's x minus an offset (70, 50, 40
                // or 30 depending on technic) and one pixel lower; arrow technics stay in place
                // and mark targets instead.
                switch(battle.enemies[battle.targetIndex].technic){
                    case 0:{
                        // While actionType is still -1 this technic walks up and attacks in melee;
                        // any other value marks every active unit for the arrow branch in state 1.
                        if(actionType == -1){
                            battle.enemies[battle.targetIndex].x = battle.units[battle.activeIndex].x - 70;
                            battle.enemies[battle.targetIndex].y = battle.units[battle.activeIndex].y + 1;
                        }else{
                            markAllTargetsSelected();
                        }
                    } break;
                    case 1:{
                        battle.units[battle.activeIndex].selected = true;
                    } break;
                    case 2:
                    case 3:
                    case 4:
                    case 17:
                    case 18:
                    case 19:{
                        battle.enemies[battle.targetIndex].x = battle.units[battle.activeIndex].x - 50;
                        battle.enemies[battle.targetIndex].y = battle.units[battle.activeIndex].y + 1;
                    } break;
                    case 5:
                    case 6:
                    case 9:
                    case 11:{
                        battle.enemies[battle.targetIndex].x = battle.units[battle.activeIndex].x - 30;
                        battle.enemies[battle.targetIndex].y = battle.units[battle.activeIndex].y + 1;
                    } break;
                    case 7:{
                        markAllTargetsSelected();
                    } break;
                    // Technics 12, 13 and 16 pick their targets by a 50/50 roll between every
                    // active unit and only the active one.
                    case 12: case 13: case 16:{
                        if(RandomUtil.nextInt(100) < 50){
                            markAllTargetsSelected();
                        }else{
                            battle.units[battle.activeIndex].selected = true;
                        }
                    } break;
                    case 14: case 15:
                    case 8:{
                        if(actionType == -1){
                            battle.enemies[battle.targetIndex].x = battle.units[battle.activeIndex].x - 40;
                            battle.enemies[battle.targetIndex].y = battle.units[battle.activeIndex].y + 1;
                        }else{
                            markAllTargetsSelected();
                        }
                    } break;
                    case 10: {
                        if(actionType == -1){
                            battle.enemies[battle.targetIndex].x = battle.units[battle.activeIndex].x - 30;
                            battle.enemies[battle.targetIndex].y = battle.units[battle.activeIndex].y + 1;
                        }else{
                            battle.units[battle.activeIndex].selected = true;
                        }
                    } break;
                    // An unlisted technic returns before setState(1), so the enemy stays in state
                    // 0 and this branch repeats every tick.
                    default:
                        return;
                }
                // Shared exit of state 0 for every listed technic: attack state, sound 25 and a
                // field update.
                battle.enemies[battle.targetIndex].setState(1);
                battle.playEffect(25, battle.effectVolume);
                battle.updateField(tick);
            } break;
            case 1:{ // attack
                switch(battle.enemies[battle.targetIndex].technic){
                    case 0:{
                        if(actionType == -1){
                            // Melee hits check frame 2 before calling advance(), so the hit lands
                            // on the tick the enemy sits on frame 2; the turn ends on the tick its
                            // animation completes.
                            if(battle.enemies[battle.targetIndex].frame == 2){
                                battle.triggerEffectAt(1, battle.activeIndex);
                            }
                            if(battle.enemies[battle.targetIndex].advance()){
                                this.finishTurn(tick);
                            }
                        }else{
                            battle.enemies[battle.targetIndex].advance();
                            arrow.advance();

                            // The arrow branch applies one hit to every marked unit on arrow frame
                            // 2 and ends on frame 5; the marks are cleared only after finishTurn,
                            // so a follow-up set up there still runs with them cleared.
                            if(arrow.frame == 2){
                                applyToMarkedTargets();
                            }

                            if(arrow.frame == 5){
                                this.finishTurn(tick);
                                
                                for(int i = 0; i < battle.units.length; i++){
                                    battle.units[i].selected = false;
                                }
                            }
                        }
                        
                    } break;
                    // Technic 1 strikes only the active unit, on arrow frame 3, and ends on frame
                    // 8.
                    case 1:{
                        battle.enemies[battle.targetIndex].advance();
                        arrow.advance();

                        if(arrow.frame == 3){
                            battle.triggerEffect(1, battle.activeIndex);
                        }

                        if(arrow.frame == 8){
                            this.finishTurn(tick);
                            battle.units[battle.activeIndex].selected = false;
                        }
                    } break;
                    case 2:
                    case 3:
                    case 4:
                    case 5: case 6:
                    case 17:
                    case 18:
                    case 19:{
                        if(battle.enemies[battle.targetIndex].frame == 2){
                            battle.triggerEffectAt(1, battle.activeIndex);
                        }
                        if(battle.enemies[battle.targetIndex].advance()){
                            this.finishTurn(tick);
                        }
                    } break;
                    case 7:{
                        battle.enemies[battle.targetIndex].advance();
                        arrow.advance();

                        if(arrow.frame == 2){
                            applyToMarkedTargets();
                        }

                        if(arrow.frame == 5){
                            this.finishTurn(tick);
                            
                            for(int i = 0; i < battle.units.length; i++){
                                battle.units[i].selected = false;
                            }
                            
                        }
                    } break;
                    case 8:{
                        if(actionType == -1){
                            if(battle.enemies[battle.targetIndex].frame == 2){
                                battle.triggerEffectAt(1, battle.activeIndex);
                            }
                            if(battle.enemies[battle.targetIndex].advance()){
                                this.finishTurn(tick);
                            }
                        }else{
                            battle.enemies[battle.targetIndex].advance();
                            arrow.advance();

                            // In its arrow branch, technic 8 hits every marked unit three times,
                            // on frames 3, 7 and 11, and ends on frame 14.
                            switch(arrow.frame){
                                case 3: case 7: case 11:{
                                    applyToMarkedTargets();
                                } break;
                                case 14:{
                                    this.finishTurn(tick);

                                    for(int i = 0; i < battle.units.length; i++){
                                        battle.units[i].selected = false;
                                    }

                                } break;
                            }
                        }
                    } break;
                    case 9:
                    case 11:{
                        // One hit on frame 2, then a 50% roll sets red; flashColor doubles as the
                        // flag for a second hit on frame 3 and is cleared on frame 4, so about
                        // half the attacks strike twice.
                        switch(battle.enemies[battle.targetIndex].frame){
                            case 2:{
                                battle.triggerEffectAt(1, battle.activeIndex);
                                if(RandomUtil.nextInt(100) < 50){
                                    flashColor = 0xff0000;
                                }
                            } break;
                            case 3:{
                                if(flashColor != -1){
                                    flashColor = 0xffffff;
                                    battle.triggerEffectAt(1, battle.activeIndex);
                                }
                            } break;
                            case 4:{
                                if(flashColor != -1){
                                    flashColor = -1;
                                }
                            } break;
                        }
                        if(battle.enemies[battle.targetIndex].advance()){
                            // Clearing the flash again on completion keeps it from staying up if
                            // the animation ends before frame 4 is reached.
                            flashColor = -1;
                            this.finishTurn(tick);
                        }
                    } break;
                    case 10:{
                        if(actionType == -1){
                            if(battle.enemies[battle.targetIndex].frame == 2){
                                battle.triggerEffectAt(1, battle.activeIndex);
                            }
                            if(battle.enemies[battle.targetIndex].advance()){
                                this.finishTurn(tick);
                            }
                        }else{
                            battle.enemies[battle.targetIndex].advance();
                            arrow.advance();

                            // drains MP of the type of the unit that was hit
                            if(arrow.frame == 2){
                                // The drain writes into the shared UnitType.types entry, so every
                                // unit reading that type sees it; with 30 MP the result is -20,
                                // which is clamped to 0.
                                UnitType.types[battle.units[battle.activeIndex].substate].mp -= 50;
                                if(UnitType.types[battle.units[battle.activeIndex].substate].mp < 0){
                                    UnitType.types[battle.units[battle.activeIndex].substate].mp = 0;
                                }
                            }
                            
                            if(arrow.frame == 11){
                                this.finishTurn(tick);
                                battle.units[battle.activeIndex].selected = false;
                            }
                        }
                        
                    } break;
                    case 12:{
                        battle.enemies[battle.targetIndex].advance();
                        arrow.advance();

                        // Technic 12 hits every marked unit on arrow frames 1, 3, 5 and 7 and ends
                        // on frame 12.
                        switch(arrow.frame){
                            case 1: case 3: case 5: case 7:
                            {
                                applyToMarkedTargets();
                            } break;
                            case 12:{
                                this.finishTurn(tick);
                                
                                for(int i = 0; i < battle.units.length; i++){
                                    battle.units[i].selected = false;
                                }
                                
                            } break;
                        }
                    } break;
                    case 13:{
                        battle.enemies[battle.targetIndex].advance();
                        arrow.advance();

                        // Technic 13 hits on frames 1, 5, 9, 13 and 17, the values below 18 with
                        // remainder 1 modulo 4, and ends on frame 24.
                        if(arrow.frame < 18 && arrow.frame % 4 == 1){
                            applyToMarkedTargets();
                        }

                        if(arrow.frame == 24){
                            this.finishTurn(tick);

                            for(int i = 0; i < battle.units.length; i++){
                                battle.units[i].selected = false;
                            }
                        }
                    } break;
                    case 14:{
                        // The melee branch follows the same frame 2 to 4 double-hit roll as
                        // technics 9 and 11; the arrow branch uses the five-hit timing of technic
                        // 13.
                        if(actionType == -1){
                            switch(battle.enemies[battle.targetIndex].frame){
                                case 2:{
                                    battle.triggerEffectAt(1, battle.activeIndex);
                                    if(RandomUtil.nextInt(100) < 50){
                                        flashColor = 0xff0000;
                                    }

                                } break;
                                case 3:{
                                    if(flashColor != -1){
                                        flashColor = 0xffffff;
                                        battle.triggerEffectAt(1, battle.activeIndex);
                                    }

                                } break;
                                case 4:{
                                    if(flashColor != -1){
                                        flashColor = -1;
                                    }

                                } break;
                            }
                            if(battle.enemies[battle.targetIndex].advance()){
                                flashColor = -1;
                                this.finishTurn(tick);
                            }
                        }else{
                            battle.enemies[battle.targetIndex].advance();
                            arrow.advance();

                            if(arrow.frame < 18){
                                if(arrow.frame % 4 == 1){
                                    applyToMarkedTargets();
                                }
                            }

                            if(arrow.frame == 24){
                                this.finishTurn(tick);

                                for(int i = 0; i < battle.units.length; i++){
                                    battle.units[i].selected = false;
                                }

                            }
                        }
                    } break;
                    case 15:{
                        if(actionType == -1){
                            switch(battle.enemies[battle.targetIndex].frame){
                                case 2:{
                                    battle.triggerEffectAt(1, battle.activeIndex);
                                    if(RandomUtil.nextInt(100) < 50){
                                        this.flashColor = 0xff0000;
                                        // shakeDirection follows the flash, -1 then 1 then 0, and
                                        // is reset only if the second hit happened.
                                        battle.shakeDirection = -1;
                                    }

                                } break;
                                case 3:{
                                    if(flashColor != -1){
                                        flashColor = 0xffffff;
                                        battle.shakeDirection = 1;
                                        battle.triggerEffectAt(1, battle.activeIndex);
                                    }

                                } break;
                                case 4:{
                                    if(flashColor != -1){
                                        flashColor = -1;
                                        battle.shakeDirection = 0;
                                    }

                                } break;
                            }
                            if(battle.enemies[battle.targetIndex].advance()){
                                flashColor = -1;
                                this.finishTurn(tick);
                            }
                        }else{
                            // After the same five hits as technic 13, frames 19 to 22 alternate
                            // red and white and frame 23 clears, giving a flash before the turn
                            // ends on frame 24.
                            battle.enemies[battle.targetIndex].advance();
                            arrow.advance();

                            if(arrow.frame < 18){
                                if(arrow.frame % 4 == 1){
                                    applyToMarkedTargets();
                                }
                            }

                            switch(arrow.frame){
                                case 19:{
                                    flashColor = 0xff0000;
                                } break;
                                case 20:{
                                    flashColor = 0xffffff;
                                } break;
                                case 21:{
                                    flashColor = 0xff0000;
                                } break;
                                case 22:{
                                    flashColor = 0xffffff;
                                } break;
                                case 23:{
                                    flashColor = -1;
                                } break;
                            }

                            if(arrow.frame == 24){
                                flashColor = -1;
                                this.finishTurn(tick);

                                for(int i = 0; i < battle.units.length; i++){
                                    battle.units[i].selected = false;
                                }

                            }
                        }
                    } break;
                    // Technic 16 hits every marked unit on frames 4, 8 and 12 and ends on frame
                    // 15.
                    case 16:{
                        battle.enemies[battle.targetIndex].advance();
                        arrow.advance();

                        switch(arrow.frame){
                            case 4: case 8: case 12:{
                                applyToMarkedTargets();
                            } break;
                            case 15:{
                                this.finishTurn(tick);
                                
                                for(int i = 0; i < battle.units.length; i++){
                                    battle.units[i].selected = false;
                                }
                                
                            } break;
                        }
                    } break;
                }
            } break;
        }
    }
    
    /**
     * Fills the whole screen with flashColor in the same way as paintFlash, resetting the clip
     * first and drawing nothing when the value is -1.
     */
    public final void paintTint(Graphics g){
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if(flashColor != -1){
            g.setColor(flashColor);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }
    
    /**
     * Closes an enemy attack: clears every unit's charge, drops pendingIndex, idles the enemy,
     * plays sound 26 and updates the field, and only then may roll a follow-up skill.
     */
    private void finishTurn(int tick){
        for(int i = 0; i < battle.units.length; i++){
            battle.units[i].charge = false;
        }
        
        battle.pendingIndex = -1;
        
        battle.enemies[battle.targetIndex].setState(0);
        battle.playEffect(26, battle.effectVolume);
        battle.updateField(tick);

        // A defeated active unit gets no follow-up roll, so nothing is queued against it.
        if(battle.units[battle.activeIndex].isDefeated()){
            return;
        }
        
        // chance for the enemy to follow up with its skill
        if(RandomUtil.nextInt(100) < battle.enemies[battle.targetIndex].stats[8]){
            
            battle.units[battle.activeIndex].charge = true;
            battle.playEffect(41, battle.effectVolume);
            battle.pendingAction = GameData.skillActions[battle.enemies[battle.targetIndex].stats[7]][0];
            // The skill index goes into the shared actionType, which updateTargeting also reads to
            // choose between melee and arrow branches on later ticks.
            BattleController.actionType = battle.enemies[battle.targetIndex].stats[7];
            BattleController.counterIndex = battle.targetIndex;
            battle.prepareSkill(BattleController.actionType);
            // The arrow is put into a state picked by the queued action; other pendingAction
            // values leave its state as it was.
            switch(battle.pendingAction){
                case 0:{
                    arrow.setState(2);
                } break;
                case 1:{
                    arrow.setState(1);
                } break;
                case 2:{
                    arrow.setState(0);
                } break;
                case 12:{
                    arrow.setState(2);
                } break;
            }
        }
    }
    
    /**
     * Runs per-unit looped animations by index: unit 0's state 6 burst and state 14 return, unit
     * 1's state 6 windup and state 14 roaming cursor, and a plain advance for unit 2. Indices
     * above 2 are skipped.
     */
    public final void updateBattleTick(int tick){
        for(int i = 0; i < battle.units.length; i++){
            
            switch(i){
                
                case 0:{
                    switch(battle.units[i].state){
                        case 6:{ 
                            // Unit 0 is only advanced while it is not on frame 25, so it holds on
                            // that frame while the burst plays through sprites[2] and sprites[1].
                            if(battle.units[i].frame == 25){
                                // Each tick where sprites[2] completes counts one cycle in step;
                                // the fifth completion resets step and burstTimer, idles all units
                                // and active enemies and ends the burst.
                                if(battle.sprites[2].advance()){
                                    step++;

                                    if(step == 5){
                                        step = 0;
                                        burstTimer = 0;
                                        for(int j = 0; j < battle.units.length; j++){
                                            battle.units[j].setState(0);
                                        }
                                        for(int j = 0; j < battle.enemies.length; j++){
                                            if(battle.enemies[j].active){
                                                battle.enemies[j].setState(0);
                                            }
                                        }

                                        // The active unit's position is stored so a later state 14
                                        // can return it there.
                                        battle.savedX = battle.units[battle.activeIndex].x;
                                        battle.savedY = battle.units[battle.activeIndex].y;

                                        battle.playEffect(23, battle.effectVolume);
                                        battle.updateField(tick);

                                        // Returning here skips the rest of this tick, including
                                        // units 1 and 2.
                                        return;
                                    }
                                }
                                battle.sprites[1].advance();

                                // The cycle runs on burstTimer modulo 3: 0 strikes every active
                                // enemy, 1 does nothing and 2 releases them to idle, so burstTimer
                                // values 0, 3, 6 and so on are strike ticks.
                                if((burstTimer % 3) == 0){
                                    hitCount++;

                                    for(int j = 0; j < battle.enemies.length; j++){
                                        if(battle.enemies[j].active){
                                            battle.enemies[j].setState(2);
                                            battle.enemies[j].setHitValue(99999);
                                            // The fixed 99999 is subtracted directly, without the
                                            // Math.abs used elsewhere.
                                            battle.enemies[j].stats[0] -= 99999;
                                        }
                                    }
                                }else if((burstTimer % 3) == 2){
                                    for(int j = 0; j < battle.enemies.length; j++){
                                        if(battle.enemies[j].active){
                                            battle.enemies[j].setState(0);
                                        }
                                    }
                                }

                                burstTimer++;

                            }else{
                                battle.units[i].advance();
                            }
                        } break;
                        // When unit 0's animation completes, it is put back at savedX and savedY
                        // before going idle.
                        case 14: { 
                            if(battle.units[i].advance()){
                                battle.units[i].x = battle.savedX;
                                battle.units[i].y = battle.savedY;

                                battle.units[i].setState(0);
                            }
                        } break;
                    }
                } break;
                
                case 1:{
                    switch(battle.units[i].state){
                        case 0:{
                            // Unit 1 starts its state 6 only while unit 0 holds frame 25 and step
                            // is still 0, which is before the first sprites[2] cycle has
                            // completed.
                            if(battle.units[0].frame == 25 && step == 0){
                                battle.units[i].setState(6);
                            }
                        } break;
                        case 6:{ 
                            if(battle.units[i].advance()){
                                // The position is saved before placeCursorOnRandomTarget starts
                                // moving the unit, so state 14 can put it back.
                                battle.savedX = battle.units[i].x;
                                battle.savedY = battle.units[i].y;

                                battle.units[i].setState(14);

                                battle.sprites[16].setState(0);
                                
                                this.placeCursorOnRandomTarget();
                            }
                        } break;
                        case 14:{ 
                            // Unit 1 is moved onto a randomly chosen active enemy on every tick,
                            // so it hops between targets while sprites[16] plays.
                            this.placeCursorOnRandomTarget();
                            
                            battle.sprites[16].advance();
                            
                            if(battle.units[i].advance()){
                                battle.units[i].x = battle.savedX;
                                battle.units[i].y = battle.savedY;
                                battle.units[i].setState(0);
                            }
                        } break;
                    }
                } break;
                
                case 2:{
                    battle.units[i].advance();
                } break;
                
            }
        }
    }
    
    /**
     * Draws the burst and cursor overlays whose timing updateBattleTick drives, using unit 0's
     * frame 25 and unit 1's state 14 as the switches.
     */
    public final void paintEffects(Graphics g){
        for(int i = 0; i < battle.units.length; i++){
            switch(i){
                
                case 0:{ // battle effects
                    if(battle.units[i].frame == 25){
                        for(int j = 0; j < battle.enemies.length; j++){
                            if(battle.enemies[j].active){
                                battle.sprites[2].paint(g, battle.enemies[j].x, battle.enemies[j].y);
                                // sprites[1] is drawn at its current frame and then at offsets of
                                // 3 and 6 frames, so several stages show at once; the first loop
                                // pass repeats the start frame.
                                int start = battle.sprites[1].frame;
                                
                                battle.sprites[1].paint(g, battle.enemies[j].x, battle.enemies[j].y);
                                
                                for(int a = 0; a < 3; a++){
                                    battle.sprites[1].setFrame(start + a * 3);
                                    battle.sprites[1].paint(g, battle.enemies[j].x, battle.enemies[j].y);
                                }
                                // Restoring the start frame keeps this painting from changing the
                                // frame that updateBattleTick advances next.
                                battle.sprites[1].setFrame(start);
                            }
                        }
                    }
                } break;
                
                case 1:{
                    switch(battle.units[i].state){
                        case 14:{
                            for(int j = 0; j < battle.enemies.length; j++){
                                if(battle.enemies[j].active){
                                    battle.sprites[16].paint(g, battle.enemies[j].x, battle.enemies[j].y);
                                }
                            }
                        } break;
                    }
                } break;
                
                
            }
        }
    }
    
    /**
     * Moves unit 1 next to a random active enemy: one pass counts the active enemies, and a second
     * pass stops on the one whose turn brings the countdown to 0.
     */
    private void placeCursorOnRandomTarget(){
        int counter = 0;
        int random = 0;
        
        for(int j = 0; j < battle.enemies.length; j ++){
            if(battle.enemies[j].active){
                counter++;
            }
        }
        
        // With active enemies at indices 0 and 2 and a random value of 2, index 0 drops it to 1
        // and index 2 to 0, so unit 1 is placed 30 pixels right of and 1 pixel below enemy 2.
        random = RandomUtil.nextInt(counter) + 1;
        for(int j = 0; j < battle.enemies.length; j ++){
            if(battle.enemies[j].active){
                random--;
                if(random == 0){
                    // The loop continues after the match, but random is then below 0 and cannot
                    // reach 0 again, so only one enemy is used.
                    battle.units[1].x = battle.enemies[j].x + 30;
                    battle.units[1].y = battle.enemies[j].y + 1;
                }
            }
        }
    }
    
    /**
     * Clears the target menu, highlight, shake, phase and the hero's effect flag once an action
     * finishes.
     */
    private void resetSelection(){
        effectStarted = false;
        BattleField.highlightIndex = -1;
        battle.targetMenu = null;
        BattleField.targetingActive = false;
        battle.shakeDirection = 0;
        battle.phase = 0;
    }
}
