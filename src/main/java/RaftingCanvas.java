/*
 * Runs one rafting level on a full-screen game canvas, with a background thread that loops about
 * every 80 ms. The first frame draws a loading bar and builds the level. Later frames show a
 * Ready/Go intro and then play: read keys, advance the raft and the two LevelData layers, test
 * collisions, score on victory and paint the scene and HUD. In renderState 1 the scene is drawn
 * straight to the screen. In the other states it is drawn into a 240x240 offscreen image, which a
 * rotated sprite paints for sideways views. input() fills joyX, joyY and joyFire, tick() and the
 * pause menu read them, and run() clears them after each playing frame.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Runnable supplies the game loop. Commands are ignored in commandAction, and all key handling
 * happens in input() and keyPressed().
 */
public class RaftingCanvas extends GameCanvas implements Runnable, CommandListener {

    /**
     * Keeps run() looping. start() sets it before spawning the thread, and stop() clears it so the
     * loop exits after the current frame.
     */
    private boolean mTrucking = false;
    /**
     * Once either flag is set, run() stops calling input() and tick() moves the board layers by
     * 0,0.
     */
    public boolean gameOver, levelComplete;
    /**
     * Set by wrapMap when the parent accepts the score. drawLevelComplete uses it to pick between
     * the new-score path and the plain level-complete path.
     */
    public boolean hasHighscore = false;
    private RaftSprite mRaft;
    private Sprite mRaftGhost, mCollSplash, mSpeedSplash;
    private LevelData[] mBoard;
    private LayerManager mLayerManager;
    /**
     * The first waterPower entries are painted in the dark water colour and the rest in the bright
     * one; generateLevel sizes the array to waterPower*2+8.
     */
    private WaterEffects[] water;
    private Random myRandom = new Random();
    private int winCondition,  tilesetIndex;

    private SonyEricssonTextLabels SELabels;

    /**
     * True while loading and during the Ready/Go intro; run() calls neither input() nor tick()
     * until drawReadyGo clears it.
     */
    private boolean myIntro = true;

    /**
     * Counts intro frames; drawReadyGo ends the intro when it reaches 40.
     */
    private int myIntroDelay = 0;

    /**
     * Indexed by level % 3, so the three tilesets repeat in turn as the level number grows.
     */
    private static final Image[] tileImages = new Image[3];
    private static Image interfaceImages,  rot_interfaceImages, f_interfaceImages;
    public static Image raftImage;
    private static Image ghostImage,  collSplash,  speedSplash;

    /**
     * speedSplashCounter is the number of frames left to show the speed splash (10 after fire is
     * pressed). inputDelta is 1, or 2 while fire is held, and adds to both turning and movement.
     */
    private int repeater, level, grindDamage = 0, waterPower = 0, speedSplashCounter = 0, speedAnim = 0, inputDelta = 0;

    public int myCurrentLeftX, myCurrentLeftY, objectsX = - RaftDevice.WIDTH, objectsY = - RaftDevice.WIDTH;
    /**
     * raftVel climbs by one per tick up to maxSpeed and drives movement through
     * (raftVel+inputDelta)>>3.
     */
    private int raftVel, maxSpeed;
    private int scoreCountDown = 0;
    /**
     * gameTimeNow sums the length of each playing frame in ms and feeds both the HUD clock and the
     * time bonus. gameDuration is the length of the last loop iteration, sleep included.
     */
    private long gameTime, gameTimeNow, gameDuration;
    private SEGameController mParent;
    private Display display;

    /**
     * -1 means no collision splash is showing; a hit sets it to 2, and tick() then steps frames 0,
     * 1 and 2 before hiding the splash.
     */
    private int splashCounter = - 1, levelLabelIndex;

    /**
     * Direction and fire for the current frame only, each -1, 0 or 1.
     */
    private int joyX = 0, joyY = 0, joyFire = 0;

    /**
     * Pause menu flag. While set, tick() is skipped, gameTimeNow stops and render() draws and
     * handles the menu.
     */
    private boolean mapOn = false;

    /**
     * Offscreen frame for the rotated views; renderSprite wraps it and flipRender paints it with
     * the rotation transform.
     */
    private static Image renderImg = Image.createImage(240,240);
    private LayerManager mLM;
    private Sprite renderSprite;
    private static int LEFTTOP = 20,  RIGHTTOP = 24;

    /**
     * Holds the clock text in rotated views, so that textSprite can rotate it along with the
     * scene.
     */
    private static Image textImg = Image.createImage(72,18);
    private Sprite textSprite;

    /**
     * Static, but every constructor call fills it again in the current language: resume, rotate
     * view, back.
     */
    private static String[] menuTexts;
    private int menuIndex = 0, menuDelay = 0;

    /**
     * Minimap buffer, refilled on every HUD draw from mBoard[0].miniMap.
     */
    private static Image mapImage = Image.createImage(64,64);
    private Sprite mapSprite;

    /**
     * isLoading makes the first intro iteration of run() build the level.
     */
    private boolean isLoading = false, startLoad = false;

    static{
        try {
            tileImages[0] = Image.createImage("/rockyTileSet.png");
            tileImages[1] = Image.createImage("/forestTileSet.png");
            tileImages[2] = Image.createImage("/mountainTileSet.png");

            interfaceImages = Image.createImage("/gui_r.png");
            f_interfaceImages = Image.createImage("/m_gui_r.png");
             rot_interfaceImages = Image.createImage("/rot_gui_r.png");
            raftImage = Image.createImage("/raft.png");
            ghostImage = Image.createImage("/raft_mask.png");
            collSplash = Image.createImage("/collSplash.png");
            speedSplash = Image.createImage("/speedSplash.png");
        } catch (IOException e) {}
        catch (OutOfMemoryError e2) {}
    }

    /**
     * Only sets up labels and flags. The level itself is built on the game thread, by
     * generateLevel from run(), so that the loading bar can be drawn in between.
     */
    public RaftingCanvas(int level, SEGameController parent, SonyEricssonTextLabels labels) {
        // Passing false keeps key events flowing to keyPressed alongside getKeyStates polling.
        super(false);
        setFullScreenMode(true);
        mParent = parent;
        SELabels = labels;
        display = Display.getDisplay(mParent);
        this.level = level;
        menuTexts = new String[3];
        menuTexts[0] = SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.RESUMEGAME);
        menuTexts[1] = SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.ROTATEVIEW);
        menuTexts[2] = SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.BACK);
        isLoading = true;
        myIntro = true;
        startLoad = false;
        initAlways();
    }

    /**
     * Resets per-level counters and end-state flags. It runs at construction and again at the
     * start of generateLevel, so maxSpeed is back at 20 before the level bonus is added.
     */
    private final void initAlways() {
        repeater = 0;
        myCurrentLeftX = 0;
        myCurrentLeftY = 0;
        objectsX = 0;
        objectsY = 0;
        maxSpeed = 20;
        raftVel = 0;
        scoreCountDown = 0;
        gameTime = 0;
        gameTimeNow = 0;
        gameDuration = 0;
        gameOver = false;
        levelComplete = false;
        hasHighscore = false;
    }
    
    /**
     * Builds everything a level needs and advances the loading bar (steps 2 to 4). Example: level
     * RIVER1+2 gives maxSpeed 22, waterPower 7 and 22 water effects. render, tick and drawReadyGo
     * all need these objects, so the first intro frame of run() calls this before anything else is
     * drawn.
     */
    public final void generateLevel(){
        initAlways();
        maxSpeed += level - SonyEricssonTextLabels.RIVER1;
        waterPower = level - SonyEricssonTextLabels.RIVER1 + 5;
        mRaft = createRaft();
        mRaftGhost = createGhost();
        
        drawLoad(2);
        
        mBoard = new LevelData[2];
        for (int i = 0; i < mBoard.length; i++) {

            // Layer index i is passed on. Layer 0 drives wall hits, victory and the minimap; layer
            // 1 is scanned for whirlpool cells.
            mBoard[i] = new LevelData(level, tileImages[level % 3], i);
            
            // Both layers get the same offset, and tick() moves them by the same amounts, which
            // keeps their tile grids aligned.
            mBoard[i].move(0, -80);
        }
        
        drawLoad(3);
        
        mLayerManager = new LayerManager();
        mSpeedSplash = createSpeedSplash();
        mRaft.setPosition(80, 380);
        mRaft.forward(0);
        mRaft.requestMove(0, 0);
        mRaftGhost.setPosition(mRaft.getX(), mRaft.getY());
        mRaftGhost.setVisible(false);
        // LayerManager paints index 0 on top. This order puts the raft above the splashes, the
        // splashes above both board layers, and the ghost (appended last) beneath everything.
        mLayerManager.append(mRaft);
        
        water = null;
        water = new WaterEffects[waterPower * 2 + 8];
        for (int i = 0; i < water.length; i++) {
            water[i] = new WaterEffects();
        }
        mCollSplash = createCollSplash();
        mCollSplash.setVisible(false);
        mCollSplash.setPosition(0, 24);
        mSpeedSplash.setVisible(false);
        mLayerManager.append(mSpeedSplash);
        mLayerManager.append(mCollSplash);
        
        drawLoad(4);
        
        for (int i = 0; i < mBoard.length; i++) {
            mLayerManager.append(mBoard[i]);
        }
        // The ghost serves both as the shadow and as the pixel-collision proxy tested against the
        // board layers in tick().
        mLayerManager.append(mRaftGhost);
        gameOver = false;
        levelComplete = false;
        // Separate manager holding only renderSprite, painted by flipRender to show the offscreen
        // frame rotated.
        mLM = new LayerManager();
        renderSprite = new Sprite(renderImg, 240, 240);
        mLM.append(renderSprite);
        renderSprite.defineReferencePixel(0, 0);
        renderSprite.setTransform(0);
        renderSprite.setPosition(0, 0);

        textSprite = new Sprite(textImg, 72, 18);
        textSprite.setTransform(0);
        textSprite.setPosition(0, 0);

        mapSprite = new Sprite(mapImage, 64, 64);
        mapSprite.setTransform(0);
        mapSprite.setPosition(161, 8);
        
        // View modes: 0 is rotated 90°, 1 is unrotated, and anything else is rotated 270° and
        // stored as -1. The menu's increment therefore cycles -1, 0, 1, -1 (from 1, ++ gives 2,
        // which falls into the else branch and becomes -1).
        if (mParent.renderState == 0) {
            renderSprite.setTransform(Sprite.TRANS_ROT90);
            renderSprite.setPosition(0, 0);

            textSprite.setTransform(Sprite.TRANS_ROT90);
            textSprite.setPosition(183, 2);

            mapSprite.setTransform(Sprite.TRANS_ROT90);
            mapSprite.setPosition(23, 6);
        } else if (mParent.renderState == 1) {
            mapSprite.setTransform(Sprite.TRANS_NONE);
            mapSprite.setPosition(161, 8);
        } else {
            renderSprite.setTransform(Sprite.TRANS_ROT270);
            renderSprite.setPosition(0, 0);

            textSprite.setTransform(Sprite.TRANS_ROT270);
            textSprite.setPosition(48, 2);

            mapSprite.setTransform(Sprite.TRANS_ROT270);
            mapSprite.setPosition(162, 6);
            mParent.renderState = - 1;
        }
    }

    /**
     * The flag is set before the thread starts so that run() does not see false and exit at once.
     */
    public final void start(){
        mTrucking = true;
        new Thread(this).start();
    }

    /**
     * Paints the splash image, a shadowed "loading" label (black one pixel off, then white) and a
     * bar outline. It then fills loadStep fifths of the bar; with a 100 px splash, step 2 fills 40
     * px and step 5 fills it all.
     */
    private final void drawLoad(int loadStep){
        Graphics g = getGraphics();
        int w = (getWidth() - SplashCanvas.splash.getWidth()) / 2;
        int h = (getHeight() - SplashCanvas.splash.getHeight()) / 2;
        g.setFont(RaftDevice.FONT_MEDIUM);
        g.drawImage(SplashCanvas.splash, getWidth() / 2, getHeight() / 2, g.VCENTER | g.HCENTER);
       g.setColor(0);
       g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.LOADING),getWidth()/2,71,g.TOP|g.HCENTER);
        g.drawRect(w-1,h+SplashCanvas.splash.getHeight()+2,SplashCanvas.splash.getWidth()+2,11);
        g.setColor(0xffffff);
        g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.LOADING),getWidth()/2+1,70,g.TOP|g.HCENTER);
        g.setColor(0x3333ff);
        // progress bar: one fifth of the splash width per loading step
        int endPos = SplashCanvas.splash.getWidth()/5;
        g.fillRect(w, h+SplashCanvas.splash.getHeight()+3, loadStep*endPos, 10);
        flushGraphics();
    }
    
    /**
     * Each iteration times itself and sleeps for the rest of the 80 ms tick. A 30 ms frame sleeps
     * 50 ms, and a frame longer than 80 ms does not sleep. A new thread after showNotify starts
     * lastTick at the current time, so time spent hidden is not added to gameTimeNow.
     */
    public final void run(){
            Graphics g = getGraphics();
            Graphics renderG = renderImg.getGraphics();

            int t = 80; //tick time in ms (1000 = 1sec)

            long currentTick = System.currentTimeMillis();
            long lastTick = currentTick;

            while (mTrucking) {
                currentTick = System.currentTimeMillis();
                gameDuration = currentTick - lastTick;
                lastTick = System.currentTimeMillis();
                if(myIntro){
                    // Only the first intro iteration loads; generateLevel must run before render
                    // because render uses mBoard, water and the layer managers.
                    if(isLoading){
                        drawLoad(1);
                        isLoading = false;
                        generateLevel();
                        drawLoad(5);
                    } else {
                        // Unrotated views draw straight to the screen. Rotated views draw the
                        // scene offscreen and flipRender then paints it.
                        if (mParent.renderState == 1) {
                            render(g);
                            drawReadyGo(g);
                        } else {
                            render(renderG);
                            drawReadyGo(g);
                            flipRender(g);
                        }
                        drawHUD(g);
                        flushGraphics();
                    }

                    int delta = (int) (System.currentTimeMillis() - currentTick);
                    if (delta < t) {
                        try {
                            Thread.sleep(t - delta);
                        } catch (InterruptedException e) {}
                    }
                } else {
                    // The clock only runs during live play with the menu closed.
                    if (!gameOver && !levelComplete && !mapOn) {
                        gameTimeNow += gameDuration;
                    }
                    if(!gameOver && !levelComplete){
                        input();
                    }
                    
                    // Skipping tick() freezes the raft and the board, but render() still runs so
                    // the menu stays visible and responsive.
                    if(!mapOn){
                        tick();
                    }

                    // End-state overlays go to the same target as the scene, so in rotated views
                    // they are rotated along with it.
                    if (mParent.renderState == 1){
                        render(g);
                        if(gameOver)
                            drawGameOver(g);
                        if(levelComplete)
                            drawLevelComplete(g);
                    } else{
                        render(renderG);
                        if (gameOver) {
                            drawGameOver(renderG);
                        }
                        if(levelComplete)
                            drawLevelComplete(renderG);
                        flipRender(g);
                    }

                    drawHUD(g);
                    flushGraphics();

                    int delta = (int) (System.currentTimeMillis() - currentTick);
                    // Cleared only after render(), so the menu code in render still sees this
                    // frame's fire press; the next frame reads fresh key states.
                    joyFire =  0;
                    joyY = joyX = 0;
                    if (delta < t) {
                        try {
                            Thread.sleep(t - delta);
                        } catch (InterruptedException e) {}
                    }
                }
            }
        }

    /**
     * Advances one frame of play. Steering calls forward() and takes one point off raftVel, which
     * the increment below restores, so steering holds speed while drifting gains one per tick up
     * to maxSpeed. Example: raftVel 15 with no fire gives (15+1)>>3 = 2, so the move is 4,2;
     * raftVel 14 gives 1, so the move is 2,1.
     */
    private final void tick() {
        int moveX = 0, moveY, wallCollCounter = 0, specialColCounter = 0;
        boolean collision = false;
        // Fire raises inputDelta to 2, which doubles turning and adds one to the movement sum; it
        // also restarts the speed splash countdown.
        inputDelta = 1;
        if(joyFire != 0){
            inputDelta++;
            speedSplashCounter = 10;
        }
        if (joyX == -1) {
            mRaft.forward(- inputDelta);
            raftVel--;
        } else if (joyX == 1) {
            mRaft.forward(inputDelta);
            raftVel--;
        } else if (joyY == -1) {
            mRaft.forward(inputDelta);
            raftVel--;
        } else if (joyY == 1) {
            mRaft.forward(- inputDelta);
            raftVel--;
        }else{
            // With no direction this frame, the raft follows the current on its own.
            mRaft.followStream();
        }

        if (raftVel <= 0) {
            raftVel = 0;
        }
        if (raftVel < maxSpeed) {
            raftVel++;
        }

        moveX = ((raftVel + inputDelta) >> 3) * 2;
        moveY = (raftVel + inputDelta) >> 3;
        
        // After the level ends, the layers still tick but with zero motion.
        if(!gameOver && !levelComplete){
            mRaft.requestMove(moveX, moveY);
            mRaftGhost.setVisible(true);
            mRaftGhost.setFrame(mRaft.getGhostFrame());
            mRaftGhost.setTransform(mRaft.getGhostTransform());
            
            mBoard[0].tick(moveX,moveY);
            mBoard[1].tick(moveX,moveY);
        } else {
            mBoard[0].tick(0,0);
            mBoard[1].tick(0,0);
        }
        mRaft.tick(this);
        
        // The ghost is moved to the raft's new spot so the pixel collision tests below use it.
        mRaftGhost.setPosition(mRaft.getX(), mRaft.getY());
        
        // A pixel hit on layer 0 shifts both layers by this tick's move and flags the collision,
        // which zeroes speed and undoes the raft's move further down. It also shows a splash
        // jittered by getRandomInt: x offset 44 to 48, y offset 16 to 35.
        if(mRaftGhost.collidesWith(mBoard[0], true)){
            collision = true;
            mBoard[0].move(moveX, moveY);
            mBoard[1].move(moveX,moveY);
            wallCollCounter = 1;
            splashCounter = 2;
            mCollSplash.setVisible(true);
            mCollSplash.setPosition(mRaft.getX()+48-getRandomInt(5), mRaft.getY()+16+getRandomInt(20));
        }
        
        // Converts the ghost's offset within layer 1 to tile coordinates plus one, then scans a
        // 4x4 block for either whirlpool cell. Example: an offset of 2.5 tiles gives column 2,
        // then 3, so columns 3 to 6 are scanned. setDamage receives 4 if a whirlpool was found and
        // 0 otherwise. This path does not set collision, so speed is kept.
        if(mRaft.moveModifierOn && mRaftGhost.collidesWith(mBoard[1], true)){
            int colX = 0, colY = 0;
            colX = (mRaftGhost.getX() - mBoard[1].getX())/RaftDevice.TILESIZE;
            colY = (mRaftGhost.getY() - mBoard[1].getY())/RaftDevice.TILESIZE;
            colX++;
            colY++;
            for (int w = 0; w < 4; w++) {
                for (int h = 0; h < 4; h++) {
                    if(mBoard[1].getCell(colX+w, colY+h) == mBoard[1].whirlpool[0] || mBoard[1].getCell(colX+w, colY+h) == mBoard[1].whirlpool[1]){
                        specialColCounter = 4;
                    }
                }
            }
            mRaft.setDamage(specialColCounter);
            wallCollCounter = 1;
            splashCounter = 2;
            mCollSplash.setVisible(true);
            mCollSplash.setPosition(mRaft.getX()+48, mRaft.getY()+16);
        }
        
        // raftVel is zeroed before stopDamage, so the value passed is always 3.
        if (collision) {
            raftVel = 0;
            mRaft.undoMove(- moveX, - moveY);
            mRaft.stopDamage(3+raftVel);
        } else if (raftVel < 0) {
            raftVel = 0;
        }
        
        // Counts 2, 1, 0, showing splash frames 0, 1 and 2, then hides the splash once the counter
        // is negative.
        if(splashCounter >= 0){
            mCollSplash.setFrame(2-splashCounter);
            splashCounter--;
        } else {
            mCollSplash.setVisible(false);
        }
        
        // The speed splash appears only while the raft's state is true and its ghost frame is
        // below 4. Its frame is ghostFrame + speedAnim*4, with speedAnim cycling 0 to 2, so the
        // sheet holds three blocks of four direction frames. The countdown only decreases on
        // frames where the splash is drawn.
        if (speedSplashCounter > 0 && mRaft.getState()) {
            if(mRaft.getGhostFrame() < 4){
                speedAnim++;
                speedAnim %= 3;
                mSpeedSplash.setTransform(mRaft.getGhostTransform());
                mSpeedSplash.setFrame(mRaft.getGhostFrame()+speedAnim*4);
                mSpeedSplash.setPosition(mRaft.getX()-12, mRaft.getY());
                mSpeedSplash.setVisible(true);
                speedSplashCounter--;
            }
        } else {
            mSpeedSplash.setVisible(false);
        }
        // getDamage is used as remaining health here and in the HUD bar; dropping below 1 ends the
        // game.
        if(mRaft.getDamage() < 1){
            gameOver = true;
            mRaft.setDeath();
        }
        
        // Vibrates on a hit using the parent's vibration setting, and with 0 on every frame once
        // the game is over.
        if(wallCollCounter != 0 && (!gameOver)){
            RaftDevice.collisionEffect(display,mParent.vibration);
        }
        
        if(gameOver){
            RaftDevice.collisionEffect(display,0);
        }

        // This final visibility and position for the ghost overrides the setVisible(true) made
        // earlier in the tick.
        if(mRaft.getShadow()){
            mRaftGhost.setVisible(true);
            mRaftGhost.setPosition(mRaft.getX(),mRaft.getShadowPos());
        } else {
            mRaftGhost.setVisible(false);
        }
    
        wrapMap();
        
    }

    /**
     * Both branches draw the same scene: background, dark water, bright water, then the layers
     * with the view window placed 16,40 up-left of the ghost. The direct branch paints at y 80
     * below the HUD. The offscreen branch paints at y 0, because flipRender places the image at y
     * 80.
     */
    private final void render(Graphics g) {
        if(mParent.renderState == 1){
            g.setColor(RaftDevice.COLOR_BACKGROUND);
            g.fillRect(0, 80, RaftDevice.WIDTH, RaftDevice.GAME_HEIGHT);
            //water background DARKER
            g.setColor(RaftDevice.COLOR_DARKWATER);
            for (int w = 0; w < waterPower; w++) {
                water[w].rita(g);
            }
            //water background BRIGHTER
            g.setColor(RaftDevice.COLOR_WATER);
            for (int w = waterPower; w < water.length; w++) {
                water[w].rita(g);
            }

            mLayerManager.setViewWindow(mRaftGhost.getX() - 16, mRaftGhost.getY() - 40, RaftDevice.WIDTH, RaftDevice.GAME_HEIGHT);
            mLayerManager.paint(g, 0, 80);
        }else{
            g.setColor(RaftDevice.COLOR_BACKGROUND);
            g.fillRect(0, 0, RaftDevice.WIDTH, RaftDevice.GAME_HEIGHT);
            //water background DARKER
            g.setColor(RaftDevice.COLOR_DARKWATER);
            for (int w = 0; w < waterPower; w++) {
                water[w].rita(g);
            }
            //water background BRIGHTER
            g.setColor(RaftDevice.COLOR_WATER);
            for (int w = waterPower; w < water.length; w++) {
                water[w].rita(g);
            }

            mLayerManager.setViewWindow(mRaftGhost.getX() - 16, mRaftGhost.getY() - 40, RaftDevice.WIDTH, RaftDevice.GAME_HEIGHT);
            mLayerManager.paint(g, 0, 0);
        }
        // Draws the pause menu in shadowed text and redraws the selected entry in green. menuDelay
        // counts frames since the menu last changed, and fire only acts once it exceeds 1.
        if(mapOn){
            menuDelay++;
            int fontHeight = RaftDevice.FONT_MEDIUM.getHeight();
            // The three entries start one font height above the centre line.
            int menuY = RaftDevice.CENTERY - fontHeight;

            if (menuDelay > 3) {
                if (joyY != 0) {

                }
            }
            g.setFont(RaftDevice.FONT_MEDIUM);
            g.setColor(0);
            for (int i = 0; i < menuTexts.length; i++) {
                g.drawString(menuTexts[i], RaftDevice.CENTERX+1, menuY + i * fontHeight+1, Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(0xffffff);
            for (int i = 0; i < menuTexts.length; i++) {
                g.drawString(menuTexts[i], RaftDevice.CENTERX, menuY + i * fontHeight, Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(0x44ff44);
            g.drawString(menuTexts[menuIndex], RaftDevice.CENTERX, menuY + menuIndex*fontHeight, Graphics.HCENTER | Graphics.TOP);
            // Entry 0 resumes, entry 1 rotates the view, and entry 2 closes the menu and asks the
            // parent to stop the game.
            if(joyFire != 0 && menuDelay > 1){
                if(menuIndex == 0){
                    mapOn = false;
                } else if(menuIndex == 1){
                    // Uses the same sprite transforms and HUD positions as generateLevel, so a
                    // view chosen here matches the next level's setup.
                    mParent.renderState++;
                    if (mParent.renderState == 0) {
                        renderSprite.setTransform(Sprite.TRANS_ROT90);
                        renderSprite.setPosition(0, 0);

                        textSprite.setTransform(Sprite.TRANS_ROT90);
                        textSprite.setPosition(183, 2);

                        mapSprite.setTransform(Sprite.TRANS_ROT90);
                        mapSprite.setPosition(23, 6);
                    }else if(mParent.renderState == 1){
                        mapSprite.setTransform(Sprite.TRANS_NONE);
                        mapSprite.setPosition(161, 8);
                    } else {
                        renderSprite.setTransform(Sprite.TRANS_ROT270);
                        renderSprite.setPosition(0, 0);

                        textSprite.setTransform(Sprite.TRANS_ROT270);
                        textSprite.setPosition(48, 2);

                        mapSprite.setTransform(Sprite.TRANS_ROT270);
                        mapSprite.setPosition(162, 6);
                        mParent.renderState = - 1;
                    }
                    // Resetting the delay means holding fire does not rotate again on the very
                    // next frame.
                    menuDelay = 0;
                }else{
                    mapOn = false;
                    mParent.stopGame();
                }
            }
        }
    }

    /**
     * Paints only renderSprite; its transform rotates the whole offscreen frame onto the screen.
     */
    private final void flipRender(Graphics g){
        mLM.paint(g, 0, 80);
    }

    /**
     * On the first frame that layer 0 reports victory, sets raft state 9, marks the level complete
     * and scores it. The levelComplete check keeps the score from being computed twice.
     */
    private final void wrapMap(){

        if(mBoard[0].victory && !levelComplete){
            mRaft.setState(9);
            levelComplete = true;

            // Example: levelLength 100 and health 50 give a base of 300. Par is (100*20)*2/52*10 =
            // 76*10 = 760. A time of 50000 ms gives 500, so the bonus is 260 and the score 560.
            int newHighScore = mBoard[0].levelLength*2+mRaft.getDamage()*2;
            int timeScale = (mBoard[0].levelLength*20)*2/52*10;
            int timeBy100 = (int)gameTimeNow/100;

            // time bonus when finishing under the par time
            if(timeScale > timeBy100){
                newHighScore += (timeScale-timeBy100);
            }

            // A negative score is replaced by health*2 alone.
            if(newHighScore < 0){
                newHighScore = 0;
                newHighScore += mRaft.getDamage()*2;
            }
            // The parent decides whether the score counts as a new high; only a true result shows
            // the new-score text and leads to a save request.
            if(mParent.unlockNextLevel(newHighScore))
                hasHighscore = true;
        }
}

    /**
     * The clock shows gameTimeNow in tenths of a second. In rotated views the clock is written
     * into textImg, cleared white each frame, and painted through the rotated textSprite; the
     * health bar runs vertically. The bar's colour shifts with health: hp 50 gives RGB 155,200,0.
     */
    private final void drawHUD(Graphics g){
        Graphics textG = textImg.getGraphics();
        textG.setFont(RaftDevice.FONT_SMALL);
        textG.setColor(0xffffff);
        textG.fillRect(0, 0, 72, 18);
        textG.setColor(0);
        g.setFont(RaftDevice.FONT_SMALL);
        g.setColor(0);
        long time = gameTimeNow/100;
        Graphics mapG = mapImage.getGraphics();
        // Copies the 64x64 minimap pixels in, then marks the raft with a red 2x2 dot. Each tile is
        // two minimap pixels, shifted by -4,-30.
        mapG.drawRGB(mBoard[0].miniMap, 0, 64, 0, 0, 64,64, false);
        mapG.setColor(0xff0000);
        mapG.fillRect((mRaft.getX()-mBoard[0].getX())/RaftDevice.TILESIZE*2-4, (mRaft.getY()-mBoard[0].getY())/RaftDevice.TILESIZE*2-30,2,2);
        if(mParent.renderState == 1){
            g.drawImage(rot_interfaceImages,0,0,g.TOP|g.LEFT);
            mapSprite.paint(g);
            g.drawString(time+"",76,13,g.TOP|g.HCENTER);
            int hp = mRaft.getDamage();
            if(hp > 0){
                g.setColor(255-(hp*2),(hp*2)+100,0);
                g.fillRect(40, 52, RaftDevice.scaleHealthbar(mRaft.getDamage()),14);
            }
        }else if(mParent.renderState == 0){
            g.drawImage(interfaceImages,0,0,g.TOP|g.LEFT);
            mapSprite.paint(g);
            textG.drawString(time+"",36,0,g.TOP|g.HCENTER);
            textSprite.paint(g);
            int hp = mRaft.getDamage();
            if(hp > 0){
                g.setColor(255-(hp*2),(hp*2)+100,0);
                g.fillRect(131, 1, 14, RaftDevice.scaleHealthbar(mRaft.getDamage()));
            }

        }else{
            g.drawImage(f_interfaceImages,0,0,g.TOP|g.LEFT);
            mapSprite.paint(g);
            textG.drawString(time+"",36,0,g.TOP|g.HCENTER);
            textSprite.paint(g);
            int hp = mRaft.getDamage();
            if(hp > 0){
                g.setColor(255-(hp*2),(hp*2)+100,0);
                g.fillRect(104, 1, 14, RaftDevice.scaleHealthbar(mRaft.getDamage()));
            }
        }
    }

    /**
     * Draws shadowed game-over text. From the 60th call onward (about 4.8 s at full frame rate),
     * it calls setGametypeMenu on every frame.
     */
    private final void drawGameOver(Graphics g) {
        g.setFont(RaftDevice.FONT_MEDIUM);
        g.setColor(0);
        g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.MENU_GAMES_GAME_OVER_TXT), RaftDevice.CENTERX + 1, RaftDevice.CENTERY + 1, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(0xffffff);
        g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.MENU_GAMES_GAME_OVER_TXT), RaftDevice.CENTERX, RaftDevice.CENTERY, Graphics.HCENTER | Graphics.BOTTOM);
        if(scoreCountDown >= 60){
            mParent.setGametypeMenu();
        }
        scoreCountDown++;
    }

    /**
     * Uses the full level name if it fits the screen width, and otherwise the short label at the
     * same offset from RIVER1_SHORT. Intro timeline by myIntroDelay: frames 1 to 29 blink READY
     * (shown when delay%6 < 3, so frames 1 and 2 are on, 3 to 5 off, 6 to 8 on); frames 30 to 39
     * show GO; frame 40 starts play.
     */
    private final void drawReadyGo(Graphics g) {
            
            levelLabelIndex = (level - SonyEricssonTextLabels.RIVER1)+SonyEricssonTextLabels.RIVER1_SHORT;

            if(RaftDevice.FONT_MEDIUM.stringWidth(SELabels.getTextLabel(SELabels.getCurrentLanguage(), level) )< RaftDevice.WIDTH)
        levelLabelIndex = level;

            mBoard[0].drawMap(g, SELabels.getTextLabel(SELabels.getCurrentLanguage(),levelLabelIndex));
            
            myIntroDelay++;

            if (myIntroDelay < 30) {
                g.setFont(RaftDevice.FONT_MEDIUM);
                if (myIntroDelay%6 < 3) {
                    g.setColor(0);
                    g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.GAMES_READY_TXT), RaftDevice.CENTERX + 1, RaftDevice.CENTERY + 1, g.BOTTOM | g.HCENTER);
                    g.setColor(0xffffff);
                    g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.GAMES_READY_TXT), RaftDevice.CENTERX, RaftDevice.CENTERY, g.BOTTOM | g.HCENTER);
                }
                g.setColor(0);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),levelLabelIndex), RaftDevice.CENTERX + 1, RaftDevice.CENTERY+ 1-RaftDevice.FONT_MEDIUM.getHeight(), g.BOTTOM | g.HCENTER);
                g.setColor(0xffffff);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),levelLabelIndex), RaftDevice.CENTERX, RaftDevice.CENTERY-RaftDevice.FONT_MEDIUM.getHeight(), g.BOTTOM | g.HCENTER);
            } else if (myIntroDelay < 40) {
                g.setFont(RaftDevice.FONT_MEDIUM);
                g.setColor(0);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),levelLabelIndex), RaftDevice.CENTERX + 1, RaftDevice.CENTERY+1-RaftDevice.FONT_MEDIUM.getHeight(), g.BOTTOM | g.HCENTER);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.GAMES_GO_TXT), RaftDevice.CENTERX + 1, RaftDevice.CENTERY+1, g.BOTTOM | g.HCENTER);
                g.setColor(0xffffff);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),levelLabelIndex), RaftDevice.CENTERX, RaftDevice.CENTERY-RaftDevice.FONT_MEDIUM.getHeight(), g.BOTTOM | g.HCENTER);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.GAMES_GO_TXT), RaftDevice.CENTERX, RaftDevice.CENTERY, g.BOTTOM | g.HCENTER);
            } else {
                myIntroDelay = 0;
                myIntro = false;
            }
    }

    /**
     * With a new high score, the save request starts after 30 frames; otherwise the game-type menu
     * follows after 60 frames. In both cases the call repeats on each later frame while the canvas
     * runs.
     */
    private final void drawLevelComplete(Graphics g) {
        g.setFont(RaftDevice.FONT_MEDIUM);
        g.setColor(0);
        if (hasHighscore) {
            g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.LEVEL_COMP), RaftDevice.CENTERX + 1, RaftDevice.CENTERY + 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.NEW_SCORE), RaftDevice.CENTERX + 1, RaftDevice.CENTERY + 21, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0xffffff);
            g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.LEVEL_COMP), RaftDevice.CENTERX, RaftDevice.CENTERY, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.NEW_SCORE), RaftDevice.CENTERX, RaftDevice.CENTERY+20, Graphics.HCENTER | Graphics.BOTTOM);
            if(scoreCountDown >= 30){
                mParent.requestSaveScore();
            }
        }else{
            g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.LEVEL_COMP), RaftDevice.CENTERX + 1, RaftDevice.CENTERY + 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0xffffff);
            g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(),SonyEricssonTextLabels.LEVEL_COMP), RaftDevice.CENTERX, RaftDevice.CENTERY, Graphics.HCENTER | Graphics.BOTTOM);
            if (scoreCountDown >= 60) {
                mParent.setGametypeMenu();
            }
        }        
        scoreCountDown++;
    }

    /**
     * Clearing the flag lets the current frame finish. showNotify can later start a new thread,
     * which resumes play without rebuilding the level because isLoading is already false.
     */
    public final void stop(){
        mTrucking = false;
    }

    protected final void hideNotify(){
        stop();
    }

    protected final void showNotify(){
        if (!mTrucking) {
            start();
        }
    }

    public final void commandAction(Command c, Displayable d){
    }

    /**
     * Returns 0 to range-1. nextInt can be negative, so a negative remainder is shifted up; for
     * example -7 % 5 = -2 becomes 3. range must be nonzero, because % by zero throws
     * ArithmeticException.
     */
    public final int getRandomInt(int range){
        int temp = myRandom.nextInt();
        temp %= range;
        if(temp < 0) temp +=range;
        return temp;
    }

    /**
     * Polls key states and maps them to joyX and joyY according to the view rotation, so
     * screen-relative directions match the rotated picture. Values persist until run() clears them
     * after the frame.
     */
    private final void input(){
        int s = getKeyStates();
        inputDelta = 1;
        if((s & FIRE_PRESSED) != 0){
            joyFire = 1;
        }
        if(mParent.renderState == 1){
            if ((s & LEFT_PRESSED) != 0) {
                joyX = - 1;
            }else if((s & RIGHT_PRESSED) != 0){
                joyX = 1;
            }else if((s & UP_PRESSED) != 0){
                joyY = - 1;
            }else if((s & DOWN_PRESSED) != 0){
                joyY = 1;
            }
        }if(mParent.renderState == 0){
            if((s & LEFT_PRESSED) != 0){
                    joyY = 1;
                }else if((s & RIGHT_PRESSED) != 0){
                    joyY = - 1;
                }else if ((s & UP_PRESSED) != 0){
                    joyX = - 1;
                } else if ((s & DOWN_PRESSED) != 0) {
                    joyX = 1;
                }
        } else {
            if((s & LEFT_PRESSED) != 0){
                joyY = - 1;
            }else if((s & RIGHT_PRESSED) != 0){
                joyY = 1;
            }else if((s & UP_PRESSED) != 0){
                joyX = 1;
            } else if((s & DOWN_PRESSED) != 0){
                joyX = - 1;
            }
        }
    }

    /**
     * Key code -11 closes the menu if it is open and otherwise asks the parent to stop the game.
     * Codes -7 and -6 toggle the menu, but only during live play. Other keys move the menu
     * selection while the menu is open.
     */
    public final void keyPressed(int keyCode){
        if(keyCode == - 11){
            if(mapOn)
                mapOn = false;
            else
                mParent.stopGame();
        }else if(keyCode == -7 || keyCode == -6){
            if(!myIntro && !levelComplete && !gameOver)
                mapOn = !mapOn;
        }else{
            if(mapOn){
                int action = getGameAction(keyCode);
                int step = 0;
                if(mParent.renderState == 1){
                    if(action == UP)
                        step = - 1;
                    else if(action == DOWN)
                        step = 1;
                }
                if(mParent.renderState == 0){
                    if(action == LEFT)
                        step = 1;
                    else if(action == RIGHT)
                        step = - 1;
                }else{
                    if(action == LEFT)
                        step = - 1;
                    else if(action == RIGHT)
                        step = 1;
                }
                // The 2 and 8 number keys step up and down regardless of rotation, overriding the
                // direction keys.
                if(KEY_NUM2 == keyCode)
                    step = - 1;
                else if(KEY_NUM8 == keyCode)
                    step = 1;

                // The selection wraps both ways: -1 becomes 2, the last entry, and 3 % 3 becomes
                // 0.
                menuIndex += step;

                if (menuIndex < 0) {
                    menuIndex = menuTexts.length - 1;
                }
                menuIndex %= menuTexts.length;
                // Resetting menuDelay makes render() wait two frames before fire can act on the
                // new selection.
                menuDelay = 0;
            }
        }
    }

    private final RaftSprite createRaft(){
        // The raft gets this canvas reference.
        return new RaftSprite(raftImage, RaftDevice.SPRITE_RAFT_W, RaftDevice.SPRITE_RAFT_H,this);
    }

    private final Sprite createCollSplash(){
        return new Sprite(collSplash, RaftDevice.SPRITE_COLLSPLASH_W, RaftDevice.SPRITE_COLLSPLASH_H);
    }

    private final Sprite createSpeedSplash() {
        return new Sprite(speedSplash, 64, 64);
    }

    private final Sprite createGhost() {
        // Uses the mask image at the raft's frame size, so tick() can copy the raft's ghost frame
        // and transform onto it for shadow and collision tests.
        return new Sprite(ghostImage, RaftDevice.SPRITE_RAFT_W, RaftDevice.SPRITE_RAFT_H);
    }
}
