package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The battle screen. It forwards keys and ticks to the BattleLoop and paints through it.
 */
public final class BattleCanvas extends Canvas implements Runnable {

    private final BattleLoop loop;

    public BattleCanvas(){
        setFullScreenMode(true);
        ScreenSize.width = getWidth();
        ScreenSize.height = getHeight();
        loop = new BattleLoop();
    }

    /** Ticks about every 80 ms. */
    public void run(){
        while(true){
            loop.tick();
            repaint();
            try{
                Thread.sleep(80);
            }catch(InterruptedException e){
                return;
            }
        }
    }

    protected void keyPressed(int keyCode){
        loop.keyPressed(getGameAction(keyCode));
        repaint();
    }

    protected void paint(Graphics g){
        loop.paint(g);
    }
}
