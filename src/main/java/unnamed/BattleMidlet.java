package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the battle: shows the canvas and runs its game loop.
 */
public final class BattleMidlet extends MIDlet {

    private BattleCanvas canvas = null;

    protected void startApp(){
        if(canvas == null){
            canvas = new BattleCanvas();
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp(){
    }

    protected void destroyApp(boolean unconditional){
    }
}
