/*
 * Holds screen, layout, colour, font and sprite-size constants for the game, plus small helpers
 * for vibration and health-bar scaling. WIDTH, HEIGHT, GAME_HEIGHT, CENTERX and CENTERY are
 * mutable and are set by flip. The final fields derived from WIDTH are computed once, from its
 * starting value of 240, when the class loads.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * This class was made to store SE-Devices specific measurements for graphic
 * objects.
 */
public class RaftDevice {

    public static final boolean DEBUG = true;
    public static final int CLIPX = 0;
    public static final int CLIPY = 80;
    // Default display with
    public static int WIDTH = 240;
    public static int HEIGHT = 240;
    public static int GAME_HEIGHT = HEIGHT;
    public static int CENTERX = WIDTH / 2;
    public static int CENTERY = HEIGHT / 2;
    // What is the tilesize of the playground
    public static final int TILESIZE = 20;
    // Global size of loops for going up down left right one playground
    public static final int LOOPY = 64;
    public static final int LOOPX = 128;
    // Refernece position for the HUD lives (top right)
    public static final int HUD_Y = 8;
    public static final int HUD_Y_TEXT = 6;
    /**
     * Fixed at class load as 240 - 70 = 170; it does not change when flip sets WIDTH.
     */
    public static final int HUD_X = WIDTH - 70;
    // Healtbar data
    public static final int HUD_LIFEBAR_X = 32;
    public static final int HUD_LIFEBAR_Y = 7;
    public static final int HUD_LIFEBAR = 11;
    // Raft offset boundries when respawning
    public static final int RAFTBOUNDRY_MAX = 75;
    public static final int RAFTBOUNDRY_MIN = -18;
    public static final int RAFTBOUNDRY_OFFSET = 70;
    // Raft spawn position
    public static final int RAFT_INIT_X = WIDTH / 10;
    public static final int RAFT_INIT_Y = 24;
    // Spawn positions for boards in objectemanager
    public static final int BOARD_A_INITPOS = WIDTH / 10;
    /**
     * 6 * 240 / 10 = 144; multiplying before dividing avoids losing the fraction in integer
     * division.
     */
    public static final int BOARD_B_INITPOS = 6 * WIDTH / 10;
    // format settins
    public static final int HIGHSCORE_SPACEING_A = 19;
    public static final int HIGHSCORE_SPACEING_B = 5;
    public static final int HIGHSCORE_LINE_SPACEING = 2;
    // Camera shift
    public static final int CAMOFFSETX = RaftDevice.TILESIZE * 4 / 5;
    public static final int CAMOFFSETY = 2 * RaftDevice.TILESIZE;
    // Color
    public static final int COLOR_BACKGROUND = 0x4380BC;
    public static final int COLOR_TEXT_SHADOW = 0x000000;
    public static final int COLOR_TEXT = 0xFFFFFF;
    public static final int COLOR_DARKWATER = 0x284680;
    public static final int COLOR_WATER = 0xFFFFFF;
    // fonts
    public static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Same font as FONT_MEDIUM; the high-score canvas uses it both to draw names and to measure
     * them, so column widths match the drawn text.
     */
    public static final Font FONT_HIGHSCORE = FONT_MEDIUM;
    // Raft graphics data
    public static final int SPRITE_SMALL_STATIC = 16;
    public static final int SPRITE_RAFT_H = 64;
    public static final int SPRITE_RAFT_W = 64;
    /**
     * 16 + 6 = 22 pixels; SPRITE_LARGE_STATIC below is 2 * 16 = 32.
     */
    public static final int SPRITE_COLLSPLASH_H = SPRITE_SMALL_STATIC + 6;
    public static final int SPRITE_COLLSPLASH_W = SPRITE_SMALL_STATIC + 6;
    public static final int SPRITE_LOG_A_H = 26;
    public static final int SPRITE_LOG_A_W = 36;
    public static final int SPRITE_LOG_B_H = 26;
    public static final int SPRITE_LOG_B_W = 24;
    public static final int SPRITE_LARGE_STATIC = SPRITE_SMALL_STATIC * 2;

    public static final void collisionEffect(Display display, int duration) {
        // Display.vibrate takes milliseconds and returns false without vibrating when the device
        // cannot vibrate; that result is discarded here.
        display.vibrate(duration);
    }

    public static final int scaleHealthbar(int value) {
        // Adds a quarter, which is value * 1.25 rounded down for non-negative values; HUD_LIFEBAR
        // 11 gives 11 + 2 = 13.
        return value + (value >> 2);
    }

    /**
     * Both branches set 240 by 240 with centers of 120, so the result is the same for any type;
     * final fields derived from WIDTH are not recomputed.
     */
    public static void flip(int type) {

        if (type == 1) {
            WIDTH = 240;
            HEIGHT = 240;
            GAME_HEIGHT = HEIGHT;
            CENTERX = WIDTH / 2;
            CENTERY = HEIGHT / 2;
        } else {
            WIDTH = 240;
            HEIGHT = 240;
            GAME_HEIGHT = HEIGHT;
            CENTERX = WIDTH / 2;
            CENTERY = HEIGHT / 2;
        }
    }

}
