/*
 * Shows a full-screen splash image with the MIDlet name and a loading bar while the controller
 * loads. A thread started by showNotify repaints about every 100 ms and, once parent.isLoaded is
 * set and parent.loadState reaches 5, stops itself and calls splashEnd; hideNotify also stops it.
 * Any command exits the application.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas  extends Canvas implements Runnable,CommandListener {

    private SEGameController parent;
    
    public static Image splash;
    private boolean mTrucking;
    private String name;
    int termCount;
    private Command backCommand;

    private int xoffset, yoffset;
    
    
    public SplashCanvas(SEGameController Parent){
        setFullScreenMode(true);
        parent = Parent;
        try {
            splash=Image.createImage("/splash.png");
        }catch (Exception ex) {}
        name = Parent.getAppProperty("MIDlet-Name");
        backCommand = new Command ("Cancel", javax.microedition.lcdui.Command.CANCEL, 2);
        addCommand (backCommand);
        setCommandListener(this);        
        // Centres the image, which requires splash to have loaded.
        xoffset = (getWidth() - splash.getWidth()) / 2;
        yoffset = (getHeight() - splash.getHeight()) / 2;
    }
    
    public void paint (Graphics g){
        g.drawImage (splash, xoffset, yoffset, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        // The name is drawn black, then white one pixel right and one up, giving a shadowed look.
        g.drawString("" + name , getWidth()/2, yoffset + 21, Graphics.TOP | Graphics.HCENTER);

        
        g.drawRect(xoffset-1, yoffset+splash.getHeight()+2, splash.getWidth()+2, 11);
        
        
        g.setColor(0xFFFFFF);
        g.drawString("" + name , getWidth()/2 +1, 20+yoffset, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x3333ff);
        
        // Each loadState step fills one fifth; e.g. a 100-pixel-wide image gives 20 pixels per
        // step, full at loadState 5.
        int part = splash.getWidth()/5;
        
        g.fillRect(xoffset, yoffset+splash.getHeight()+3,parent.loadState*part,10);
    }
    
    public void run() {
        termCount =0;
        int sleepTime = 100;
        while(mTrucking) {
            long ytime = System.currentTimeMillis();
            this.repaint();
            this.serviceRepaints();
            // Sleeps only the rest of the 100 ms frame, and not at all when painting took longer.
            int ltime = (int) (System.currentTimeMillis() - ytime);
            if((parent.isLoaded && (parent.loadState>=5))){
                this.stop();
                parent.splashEnd();
            } else if(ltime < sleepTime) {
                try {
                    Thread.sleep(sleepTime-ltime);
                } catch(InterruptedException e) {
                    /* woken up early: sleep again on the next loop */
                }
            }
        }
    }
    
    public void stop() {
        mTrucking = false;
    }
    
    protected void hideNotify() {
        this.stop();
    }
    
    protected void showNotify() {
        this.start();
        
    }
    
    public void start() {
        mTrucking = true;
        (new Thread(this)).start();
    }

    
    public void commandAction (Command cmd, Displayable d) {
        this.stop ();
        parent.destroyApp (true);
        parent.notifyDestroyed ();
    }
}
