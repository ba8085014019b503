package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated figure: a unit, an enemy, the hero, an effect sprite or the arrow. Each state plays
 * its own number of frames, given when the figure is made, and loops.
 */
public final class TargetCursor {

    public int state = 0;
    public int substate = 0;
    public int frame = 0;
    public int x = 0;
    public int y = 0;
    public boolean selected = false;
    public boolean active = true;
    public boolean charge = false;
    /** [0] HP, [1] attack, [2] defence, [7] follow-up skill id, [8] follow-up chance in percent. */
    public int[] stats;
    public Status[] statuses = null;
    public int technic = 0;
    public int statusAmount = 0;
    /** The last hit value, shown while hitTimer counts down. */
    public int hitValue = 0;
    public int hitTimer = 0;

    private final int[] frames;

    /**
     * @param frames the number of frames of each state
     */
    public TargetCursor(int[] frames){
        this.frames = frames;
    }

    public final void setState(int s){
        state = s;
        frame = 0;
    }

    public final void setSubstate(int s){
        substate = s;
        frame = 0;
    }

    public final void setFrame(int f){
        frame = f;
    }

    /**
     * Moves to the next frame. Past the state's last frame it goes back to 0 and returns true.
     */
    public final boolean advance(){
        frame++;
        if(frame >= frames[state]){
            frame = 0;
            return true;
        }
        return false;
    }

    public final boolean isDefeated(){
        return stats[0] <= 0;
    }

    /** The support buff lands: HP rises by statusAmount. */
    public final void useStatus(){
        stats[0] += statusAmount;
    }

    public final void setHitValue(int value){
        hitValue = value;
        hitTimer = 12;
    }

    /** Art is missing: a blank outline that pulses with the frame. */
    public final void paint(Graphics g, int x, int y){
        int r = 6 + frame % 3;
        g.drawRect(x - r, y - r, r * 2, r * 2);
    }
}
