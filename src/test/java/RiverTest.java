/*
 * Plays rides through Phone and reaches into RaftingCanvas, RaftSprite and LevelData by reflection
 * on their private fields. This lets a test force an outcome, such as winning a river at once or
 * painting obstacles under the raft, and read state such as mapOn and gameTimeNow. The career and
 * free ride tests check the level that starts and the records written to Settings. The menu tests
 * drive the in-game menu by keys and check that the ride goes on. The last test checks that a new
 * score is put into the stored table in sorted order.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 3 to 8: career, free ride, riding a river, the in-game menu, rotate view, entering a highscore. */
public class RiverTest {

    /**
     * Sets victory on the bank layer, mBoard[0]; the canvas then ends the level as if the river
     * had been ridden.
     */
    private static void finish(RaftingCanvas canvas) {
        ((LevelData[]) Phone.field(canvas, "mBoard"))[0].victory = true;
    }

    @Test
    public void careerPlaysLevelPlayingAndAFinishedRiverStoresTheNext() {
        Phone.startInEnglish();
        RaftingCanvas canvas = Phone.ride("Career", null);
        // On a fresh store Career begins at level 30.
        assertEquals(30, Phone.field(canvas, "level"));
        finish(canvas);
        Phone.until(canvas, "levelComplete", Boolean.TRUE);
        Phone.waitFor(Form.class, "Highscore");
        // Finishing changes records 2 and 9; the restart below shows Career then goes on at level
        // 31.
        assertEquals("3", Phone.setting(2));
        assertEquals("4", Phone.setting(9));

        Phone.start(false);
        assertEquals(31, Phone.field(Phone.ride("Career", null), "level"));
    }

    @Test
    public void freeRideOffersTheUnlockedRiversAndStartsTheChosenOne() {
        Phone.startInEnglish();
        Phone.select("New game");
        Phone.select("Free ride");
        // A fresh store offers three rivers; after setLevelUnlocked(5, 3) and a restart there are
        // six.
        assertEquals(3, ((List) Phone.current()).size());

        RaftRMS.setLevelUnlocked(5, 3);
        Phone.start(false);
        Phone.select("New game");
        Phone.select("Free ride");
        assertEquals(6, ((List) Phone.current()).size());
        assertEquals(32, Phone.field(Phone.ride("Free ride", "Sun Kosi, Nepal"), "level"));
    }

    @Test
    public void steeringIntoTheBankUntilHealthIsGoneEndsInGameOver() {
        Phone.startInEnglish();
        RaftingCanvas canvas = Phone.ride("Career", null);
        // LEFT is held until the game type menu shows, so the raft keeps hitting the bank until
        // the game is over.
        Phone.press(Phone.LEFT);
        Phone.waitFor(List.class, "New game");
        Phone.release(Phone.LEFT);
        assertTrue(canvas.gameOver);
        assertTrue(((RaftSprite) Phone.field(canvas, "mRaft")).getDamage() < 1);
    }

    /** puts a tile in the obstacle layer under the raft until the raft is in that state */
    private static void obstacleUntil(RaftingCanvas canvas, int tile, int state) {
        LevelData obstacles = ((LevelData[]) Phone.field(canvas, "mBoard"))[1];
        RaftSprite raft = (RaftSprite) Phone.field(canvas, "mRaft");
        // The raft's offset in the layer divided by 20 gives the tile under its top-left corner.
        // The 5x5 block is painted again every 10 ms because a whole step refills the cells from
        // the river, and this goes on for at most 200 tries until mStates matches.
        for (int i = 0; i < 200 && !Integer.valueOf(state).equals(Phone.field(raft, "mStates")); i++) {
            int col = (raft.getX() - obstacles.getX()) / 20, row = (raft.getY() - obstacles.getY()) / 20;
            obstacles.fillCells(col, row, 5, 5, tile);
            Phone.sleep(10);
        }
        assertEquals(state, Phone.field(raft, "mStates"));
    }

    @Test
    public void aRockBumpsTheRaftAndAWhirlpoolSpinsIt() {
        Phone.startInEnglish();
        RaftingCanvas canvas = Phone.ride("Career", null);
        RaftSprite raft = (RaftSprite) Phone.field(canvas, "mRaft");
        // Tile 2 is a rock; state 1 must follow, and health drops below 61.
        obstacleUntil(canvas, 2, 1);
        int health = raft.getDamage();
        assertTrue(health < 61);
        // Waits for moveModifierOn before the whirlpool, which must bring state 4 and lower health
        // again.
        Phone.until(raft, "moveModifierOn", Boolean.TRUE);
        obstacleUntil(canvas, ((LevelData[]) Phone.field(canvas, "mBoard"))[1].whirlpool[0], 4);
        assertTrue(raft.getDamage() < health);
    }

    @Test
    public void forwardWithNoDeltaGoesOnTheWayOfTheLastMove() {
        Phone.startInEnglish();
        RaftingCanvas canvas = Phone.ride("Career", null);
        Phone.tap(Phone.SOFT1);
        RaftSprite raft = (RaftSprite) Phone.field(canvas, "mRaft");
        int x = raft.getScreenX();
        raft.forward(1);
        raft.forward(0);
        raft.forward(0);
        // forward(1) moves one pixel, and each forward(0) repeats that last move, so x grows by 3.
        assertEquals(x + 3, raft.getScreenX());
    }

    @Test
    public void inGameMenuBackLeavesToMainMenuAndResumeGoesOnWithTheRide() {
        Phone.startInEnglish();
        RaftingCanvas canvas = Phone.ride("Career", null);
        Phone.tap(Phone.SOFT1);
        assertEquals(Boolean.TRUE, Phone.field(canvas, "mapOn"));
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        // fire is let go only once the ride shows again, as a user's key is
        Phone.press(Phone.FIRE);
        List main = (List) Phone.waitFor(List.class, "River Riders");
        assertEquals("Resume game", main.getString(0));
        Phone.select("Resume game");
        assertSame(canvas, Phone.waitFor(RaftingCanvas.class, null));
        Phone.release(Phone.FIRE);
        assertRideGoesOn(canvas);
    }

    /**
     * The ride goes on only if the canvas stays shown with the map closed and gameTimeNow grows
     * over half a second.
     */
    private static void assertRideGoesOn(RaftingCanvas canvas) {
        long time = ((Long) Phone.field(canvas, "gameTimeNow")).longValue();
        Phone.sleep(500);
        assertSame(canvas, Phone.current());
        assertEquals(Boolean.FALSE, Phone.field(canvas, "mapOn"));
        assertTrue(((Long) Phone.field(canvas, "gameTimeNow")).longValue() > time);
    }

    @Test
    public void rotateViewTurnsTheRenderStateAndTheRideGoesOn() {
        SEGameController game = Phone.startInEnglish();
        RaftingCanvas canvas = Phone.ride("Career", null);
        Phone.tap(Phone.SOFT1);
        Phone.tap(Phone.DOWN);
        // FIRE on the second menu entry is held until renderState turns to -1, and held again
        // until it is back at 0.
        Phone.holdUntil(Phone.FIRE, game, "renderState", Integer.valueOf(-1));
        Phone.holdUntil(Phone.FIRE, game, "renderState", Integer.valueOf(0));
        Phone.tap(Phone.KEY_2);
        Phone.holdUntil(Phone.FIRE, canvas, "mapOn", Boolean.FALSE);
        assertRideGoesOn(canvas);
    }

    @Test
    public void aFinishedRiverBeatingTheTableAsksForASignAndStoresTheSortedTable() {
        Phone.startInEnglish();
        // The new score must land between 5000 and 10, so LOW moves down to the third row.
        Phone.storeHighscores(new String[][] {{"TOP", "38", "5000"}, {"LOW", "27", "10"}, {"   ", "0", "000"}, {"   ", "0", "000"}, {"   ", "0", "000"}});
        Phone.start(false);
        RaftingCanvas canvas = Phone.ride("Free ride", "Snake River, Idaho");
        finish(canvas);
        Form sign = (Form) Phone.waitFor(Form.class, "Highscore");
        ((TextField) sign.get(1)).setString("ABC");
        Phone.command("OK");
        Phone.waitFor(HighscoreCanvas.class, null);

        String[][] table = new RaftRMS().getHighscoreData();
        assertEquals("TOP", table[0][0]);
        assertEquals("ABC", table[1][0]);
        assertEquals("27", table[1][1]);
        assertTrue(Integer.parseInt(table[1][2]) > 10);
        assertEquals("LOW", table[2][0]);
    }
}
