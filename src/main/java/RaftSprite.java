/*
 * Animates and moves the player's raft sprite, driven by one tick call per frame plus steering
 * calls. The heading mDirection indexes 16-entry tables that give the paddle frame for each
 * animation step and a mirror transform. mStates selects what tick does: 0 paddling, 1 a bump, 2
 * flying off, 3 sinking, 4 spinning, 9 a win loop; turn, followStream and forward act only in
 * state 0. forward requests an offset, requestMove applies it after saving the position, and
 * undoMove restores that position.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RaftSprite extends Sprite {
    private int mDirection, ///< The direction of the raft
        animCounter = 0, ///< The current animationframe
        mKX,
        mKY,

        myHeight,

        dmg = 61,
        mStates = 0,

        screenX = 24,
        screenY = 24;

    private RaftingCanvas mParent; ///< Reference to the canvas

    private int mLastDelta;
    private int motionModifier;
    private int motionCounter = 0;
    private boolean undoDone, mLastWasTurn, moving;

    public boolean moveModifierOn = true;
    private Random myRandom = new Random();

    private int spinEffect = 0, spinFinal = 0;
    private int modCount = 0;

    /**
     * Ticks after a bump ends during which a bump-type hit is cancelled.
     */
    private int immuneTime = 0;

    public int myZ, lastX, lastY, lastDir, reqX = 0, reqY = 0, lastScreenX;

    /**
     * Row i of K_PADDLEFRAMES holds the five paddling frames for heading i; a K_TRANSFORMATIONS
     * value of 2 is Sprite.TRANS_MIRROR, so headings 10 to 15 show mirrored frames, e.g. heading
     * 12 uses heading 4's row mirrored.
     */
    private static final int K_NUMFRAMES = 5,
        K_TRANSFORMATIONS[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2},
                      K_PADDLEFRAMES[][] = {
                                            {4,9,14,4,9},
                                            {4,9,14,4,9},
                                            {3,8,13,3,8},
                                            {3,8,13,3,8},
                                            {2,7,12,2,7},
                                            {2,7,12,2,7},
                                            {1,6,11,1,6},
                                            {1,6,11,1,6},
                                            {0,5,10,0,5},
                                            {0,5,10,0,5},
                                            {1,6,11,1,6},
                                            {1,6,11,1,6},
                                            {2,7,12,2,7},
                                            {2,7,12,2,7},
                                            {3,8,13,3,8},
                                            {3,8,13,3,8}},
                                            K_FLYOFF[] = {15,16,17,18,19,20,20,21,21,22,22},
                                            K_SINK[] = {1,6,23,24,25,26,27,27,28,28},
                                            K_BUMPOFFSET[] = {1,2,3,-3,-2,-1,0},
                                            K_SHADOW_BUMPOFFSET[] = {1,3,6,6,3,1,0},
                                            K_SLIDEOFFSET[] = {1,2,3,-3,-2,-2,-1},
                                            K_OBJECTDAMAGE[] = {3,4,8,8,2,0,1,1,1,1},
                                            K_OBJECTMODIFIER[] = {1,1,0,2,4,0,0,0,2,0},
                                            K_WINANIMATION[] = {29,29,30,30,29,29,30,30,29,29,30,30,29,29,30,30,32,32,33,33,32,32,33,33,32,32,33,33,32,32,33,33,32,32,31,31,32,32,31,31},
                                            K_COSINE[] = {0,383,707,924,1000,924,707,383,0,-383,-707,-924,-1000,-924,-707,-383},
                                            K_SINE[] = {1000,924,707,383,0,-383,-707,-924,-1000,-924,-707,-383,0,383,707,924};
    public RaftSprite(Image image, int w, int h, RaftingCanvas _parent)
    {
        super(image,w,h);
        // The reference pixel is the frame centre, so mirroring flips the raft about its middle.
        defineReferencePixel(w/2,h/2);
        setFrame(1);
        mParent = _parent;
        mDirection = 6;
        myHeight = h/2;
    }

    public final void turn(int dir)
    {
        if (mStates != 0) return;

        // The new heading must lie in 2..10; e.g. at heading 10 a turn of +1 is ignored, and
        // mLastDelta then keeps its old value.
        if ( ((mDirection+dir)<11) && ((mDirection+dir)>1))
        {
            lastDir = mDirection;
            mDirection+=dir;

            if (mDirection < 0)
                mDirection+=16;
            if (mDirection > 15)
                mDirection %= 16;

            this.setFrame(K_PADDLEFRAMES[mDirection][animCounter]);
            this.setTransform(K_TRANSFORMATIONS[mDirection]);
            mLastDelta = dir;
        }

        undoDone = false;
    }

    public final void followStream()
    {
        if (mStates != 0) return;

        // Moves one step per call toward heading 6 and stops there.
        if (mDirection > 6)
        {
            mLastWasTurn = true;
            lastDir = mDirection;
            mDirection--;
            this.setFrame(K_PADDLEFRAMES[mDirection][animCounter]);
            this.setTransform(K_TRANSFORMATIONS[mDirection]);
        }
        else if (mDirection < 6)
        {
            mLastWasTurn = true;
            lastDir = mDirection;
            mDirection++;
            this.setFrame(K_PADDLEFRAMES[mDirection][animCounter]);
            this.setTransform(K_TRANSFORMATIONS[mDirection]);
        }
    }

    public final void spin()
    {
        // A new spin picks its sense at random; spinFinal is 20 plus the stopping heading, 6 when
        // counting up and 11 when counting down. spinEffect is not reset, so later spins keep that
        // sense.
        if (spinEffect == 0)
        {
            if (getRandomInt(10) < 5)
            {
                spinFinal = 26;
                spinEffect = 1;
            }
            else
            {
                spinFinal = 31;
                spinEffect = -1;
            }
        }

        mDirection+=spinEffect;

        if (mDirection < 0)
            mDirection+=16;
        if (mDirection > 15)
            mDirection %= 16;

        this.setFrame(K_PADDLEFRAMES[mDirection][animCounter]);
        this.setTransform(K_TRANSFORMATIONS[mDirection]);
        mLastDelta = spinEffect;
        mLastWasTurn = true;

        // E.g. with spinEffect 1 from heading 3 the heading goes 4, 5, 6, and the third call
        // returns to state 0; a spin overtaken by flying off or sinking keeps that state.
        if (((mDirection+20) == spinFinal) && mStates != 2 && mStates != 3)
        {
            mStates = 0;
            moveModifierOn = true;
        }
    }

    public final void forward(int delta)
    {
        if (mStates != 0) return;
        
        // A zero delta repeats the previous step's direction.
        if (delta == 0) delta = mLastDelta;
        mLastWasTurn = false;

        lastScreenX = screenX;
        screenX+=delta;

        // turn stores -delta in mLastDelta, so it is overwritten with delta on the next line.
        this.turn(-delta);
        mLastDelta = delta;

        // The offset is diagonal and is applied only by the next requestMove.
        if (delta > 0)
            this.requestPosition(3,-3);
        else if (delta < 0)
            this.requestPosition(-3,3);
    }

    public final int getScreenX()
    {
        return screenX;
    }

    private final void requestPosition(int _x, int _y)
    {
        reqX = _x;
        reqY = _y;
        moving = true;
    }

    /**
     * Saves the position before applying a pending request, so undoMove reverts exactly one move;
     * without a request it only refreshes lastX and lastY.
     */
    public final void requestMove(int level_x, int level_y)
    {
        this.lastX = this.getX();
        this.lastY = this.getY();

        if (moving)
            this.move(reqX,reqY);
        moving = false;
    }

    public final void undoMove(int level_x, int level_y)
    {
        screenX = lastScreenX;

        this.setPosition(lastX,lastY);
    }

    public final void stopDamage(int mod)
    {
        dmg-=mod;
    }

    public final int getGhostFrame()
    {
        return K_PADDLEFRAMES[mDirection][0];
    }

    public final int getGhostTransform()
    {
        return K_TRANSFORMATIONS[mDirection];
    }

    public final void tick(RaftingCanvas _mC)
    {
        if (immuneTime>0) immuneTime--;
        modCount++;

        switch (mStates)
        {
            case 0: {
                        animCounter++;
                        animCounter%=K_NUMFRAMES;
                        this.setFrame(K_PADDLEFRAMES[mDirection][animCounter]);

                        break;
                    }
            case 1: {
                        // K_BUMPOFFSET entries sum to zero, so after its 7 ticks the raft is back
                        // at its starting height.
                        move(0,-K_BUMPOFFSET[motionCounter]);
                        motionCounter++;
                        if (motionCounter >= K_BUMPOFFSET.length)
                        {
                            motionCounter = 0;
                            mStates = 0;
                            moveModifierOn = true;
                            modCount=0;

                            immuneTime = 5;
                        }

                        break;
                    }
            case 2: {
                        dmg = -100;
                        this.setFrame(K_FLYOFF[motionCounter]);
                        motionCounter++;
                        // Stepping back 4 after the last frame loops the final four frames: index
                        // 11 becomes 7.
                        if (motionCounter >= K_FLYOFF.length)
                            motionCounter-=4;
                        break;
                    }

            case 3: {
                        this.setFrame(K_SINK[motionCounter]);
                        motionCounter++;
                        if (motionCounter >= K_SINK.length)
                        {
                            // Same four-frame loop; dmg is forced to -100 only once the sinking
                            // frames have played through.
                            motionCounter-=4;
                            dmg = -100;
                        }
                        break;
                    }

            case 4: {
                        this.spin();
                        break;
                    }

            case 9: {
                        motionCounter++;
                        motionCounter%=K_WINANIMATION.length;
                        this.setFrame(K_WINANIMATION[motionCounter]);
                        break;
                    }

            default: break;
        }

        // myZ is the sprite's vertical centre, refreshed every tick.
        myZ = this.getY()+myHeight;
    }

    /**
     * type must be 0..9. Damage always applies, but the state changes only from state 0; e.g. from
     * dmg 61, type 3 subtracts 8 to 53 and its fly-off is cancelled because 53 > 10, while type 1
     * during immuneTime leaves state 0.
     */
    public final void setDamage(int type)
    {
        dmg-=K_OBJECTDAMAGE[type];
        this.moveModifierOn = false;

        if (getState())
        {
            mStates = K_OBJECTMODIFIER[type];
            if (dmg >0)
            {
                mStates = K_OBJECTMODIFIER[type];
                motionCounter = 0;

                if (mStates == 2)
                {
                    if (dmg > 10) mStates = 0;
                }
                else if (mStates == 4)
                    motionCounter = getRandomInt(12);
                else if (mStates == 1 && immuneTime >= 1)
                {
                    mStates = 0;
                    moveModifierOn = true;
                }
            }
            else { if (mStates != 2) mStates = 3; motionCounter = 0; }
        }
    }

    public final void setState(int val)
    {
        mStates = val;
    }

    public final void setDeath()
    {
        if (mStates != 2) mStates = 3;
    }

    public final int getDamage() { return dmg; }

    public final boolean getState()
    {
        if (mStates == 0) return true;
        else return false;
    }

    public final boolean getShadow()
    {
        if (mStates == 1) return true;
        else return false;
    }

    public final int getShadowPos()
    {
        // The index is in range only while motionCounter is below 7, as during a bump when
        // getShadow is true.
        return this.getY()+K_SHADOW_BUMPOFFSET[motionCounter];
    }

    public final int getRandomInt(int val)
    {
        // nextInt() % val lies in -(val-1)..val-1; adding val to negatives gives 0..val-1, e.g. -3
        // with val 10 becomes 7. val must be positive.
        int i = myRandom.nextInt()%val;
        if( i<0 ) i+=val;
        return i;
    }
}
