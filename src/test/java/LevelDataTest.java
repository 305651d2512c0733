/*
 * Builds LevelData layers straight from the tileset, moves them with tick as the stream would, and
 * checks their cells, position and victory flag. The tileset is loaded once for all tests.
 */
import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** LevelData's rules: the river a level gives, its end, and where the raft starts. */
public class LevelDataTest {

    private static Image tiles;

    @BeforeClass
    public static void startHost() throws IOException {
        // Starts the emulator only if no earlier test class has.
        if (Phone.game == null) Phone.start(true);
        tiles = Image.createImage("/rockyTileSet.png");
    }

    /** the cells of both layers at each whole step of the ride down the river */
    private static String ride(int level) {
        LevelData banks = new LevelData(level, tiles, 0);
        LevelData obstacles = new LevelData(level, tiles, 1);
        StringBuffer river = new StringBuffer();
        // Twenty ticks of (2,1) pixels make one whole step of (2,1) tiles, so row 40 of both
        // layers is recorded once per step until the river ends.
        while (!banks.victory) {
            for (int i = 0; i < 20; i++) {
                banks.tick(2, 1);
                obstacles.tick(2, 1);
            }
            for (int col = 0; col < banks.getColumns(); col++) {
                river.append(banks.getCell(col, 40)).append(obstacles.getCell(col, 40));
            }
        }
        return river.toString();
    }

    @Test
    public void theSameLevelGivesTheSameRiverAndAnotherLevelAnother() {
        // The river comes from a Random seeded with the level, so level 30 gives the same string
        // each time.
        assertEquals(ride(30), ride(30));
        assertFalse(ride(30).equals(ride(31)));
    }

    @Test
    public void victoryComesAfterLevelLengthRowsNetOfMovesTakenBack() {
        LevelData river = new LevelData(27, tiles, 0);
        // startY is taken at the first tick, so this offset is part of the start and does not
        // count as progress.
        river.move(0, -80);
        // These are levelLength*20-1 ticks of one pixel, one short of the end; move(2,1) then
        // takes back a pixel, so one more tick is still short and a second one reaches
        // levelLength*20.
        for (int px = 1; px < river.levelLength * 20; px++) {
            river.tick(2, 1);
        }
        assertFalse(river.victory);
        river.move(2, 1);
        river.tick(2, 1);
        assertFalse(river.victory);
        river.tick(2, 1);
        assertTrue(river.victory);
    }

    @Test
    public void aWholeStepMovesTheLayerBackAndShiftsItsCells() {
        LevelData river = new LevelData(33, tiles, 0);
        river.move(0, -80);
        int[] row = new int[river.getColumns()];
        for (int col = 0; col < row.length; col++) row[col] = river.getCell(col, 30);
        // The layer goes from (0,-80) to (-40,-100), a whole step with startY -80, so it moves
        // back to (0,-80) and refills from one row and two columns further on: the old cell
        // (col,30) is now at (col-2,29).
        river.tick(40, 20);
        assertEquals(0, river.getX());
        assertEquals(-80, river.getY());
        for (int col = 2; col < row.length; col++) assertEquals(row[col], river.getCell(col - 2, 29));
    }

    @Test
    public void theRaftStartsOnWater() {
        for (int level = 27; level <= 38; level++) {
            // The frame is fully opaque, so a pixel-level check fails on any bank or obstacle cell
            // under the raft's start box.
            Sprite ghost = new Sprite(Image.createImage(64, 64), 64, 64);
            ghost.setPosition(80, 380);
            for (int layer = 0; layer < 2; layer++) {
                LevelData river = new LevelData(level, tiles, layer);
                river.move(0, -80);
                assertFalse(ghost.collidesWith(river, true));
            }
        }
    }
}
