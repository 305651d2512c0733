import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * One layer of a river. Layer 0 holds the banks, layer 1 the rocks and
 * whirlpools in the water. The river runs down-right, two columns a row;
 * the same level always gives the same river, later levels are narrower
 * and have more obstacles. The layer keeps its size: each time it has
 * moved a whole step of (2,1) tiles it moves back by that step and its
 * cells shift by it, so the picture does not jump.
 */
public class LevelData extends TiledLayer {

    private static final int COLS = 36, ROWS = 48;
    private static final int BANK = 1, ROCK = 2;
    /** the tiles of a whirlpool, left and right half */
    public int[] whirlpool = {3, 4};
    /** minimap colours of water, bank, rock and whirlpool */
    private static final int[] MAP_COLOURS = {0xff4380bc, 0xff6b8e23, 0xff505050, 0xffb0e0f0, 0xffb0e0f0};

    /** length of the river in rows */
    public int levelLength;
    /** true once the river has carried the raft levelLength rows */
    public boolean victory = false;
    /** 64x64 pixels, 2 a tile, from the layer's tile (2,15) on */
    public int[] miniMap = new int[64 * 64];

    private int layer, width;
    /** per row of the whole river: the bend of its course, and an obstacle's column from the left bank (or -1) and tile */
    private int[] bend, obstacle, obstacleTile;
    /** whole steps the layer has moved, and its y when the ride began */
    private int steps = 0, startY;
    private boolean started = false;

    public LevelData(int level, Image tiles, int layer) {
        super(COLS, ROWS, tiles, RaftDevice.TILESIZE, RaftDevice.TILESIZE);
        this.layer = layer;
        int difficulty = level - SonyEricssonTextLabels.RIVER1;
        levelLength = 60 + 10 * difficulty;
        // The width loses one column every third level: difficulty 0 gives 17, 6 gives 15. It must
        // stay above 3, or nextInt(width - 3) below throws, so difficulty may be at most 41.
        width = 17 - difficulty / 3;

        // Seeding java.util.Random with the level gives the same sequence, so the same river,
        // every time.
        Random random = new Random(level);
        // fill reads rows up to ROWS - 1 + steps and drawMap up to levelLength + 24, so the arrays
        // run a layer's height past the river.
        int rows = levelLength + ROWS + 2;
        bend = new int[rows];
        obstacle = new int[rows];
        obstacleTile = new int[rows];
        int b = 0;
        for (int row = 0; row < rows; row++) {
            // a calm start, then the river bends now and then
            if (row > 40 && row % 4 == 0) {
                // Every fourth row the bend moves by -1, 0 or +1 and stays within -3..3.
                b = Math.max(-3, Math.min(3, b + random.nextInt(3) - 1));
            }
            bend[row] = b;
            obstacle[row] = -1;
            // The chance is 5 + 1.5 * difficulty percent, rounded down: difficulty 3 gives 9%.
            if (row > 40 && random.nextInt(100) < 5 + 3 * difficulty / 2) {
                // Columns 1 to width - 3 keep both halves of a whirlpool inside the water.
                obstacle[row] = 1 + random.nextInt(width - 3);
                obstacleTile[row] = random.nextInt(3) == 0 ? whirlpool[0] : ROCK;
            }
        }
        fill();
    }

    /** the tile of the whole river at (col,row): BANK, ROCK, a whirlpool half or 0 for water */
    private int tileAt(int col, int row) {
        // The course steps two columns right a row. Example: width 17, bend 0, row 30: left = 60 -
        // 103/2 = 9, so water fills columns 9 to 25.
        int left = 2 * row + bend[row] - (86 + width) / 2;
        if (col < left || col >= left + width) return BANK;
        // With no obstacle, left + obstacle is left - 1, which has already been returned as BANK.
        if (col == left + obstacle[row]) return obstacleTile[row];
        if (col == left + obstacle[row] + 1 && obstacleTile[row] == whirlpool[0]) return whirlpool[1];
        return 0;
    }

    /** sets the cells and the minimap from the river, shifted by the steps taken */
    private void fill() {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // The shift matches tick's move back by (2,1) tiles, so the picture stays put.
                int tile = tileAt(col + 2 * steps, row + steps);
                if (layer == 0) {
                    setCell(col, row, tile == BANK ? BANK : 0);
                } else {
                    setCell(col, row, tile == BANK ? 0 : tile);
                }
            }
        }
        // There are 32x32 tiles, each drawn as a 2x2 block of a 64-wide array: tile (1,1) sets
        // pixels 130, 131, 194 and 195.
        for (int row = 0; row < 32; row++) {
            for (int col = 0; col < 32; col++) {
                int colour = MAP_COLOURS[tileAt(col + 2 + 2 * steps, row + 15 + steps)];
                int p = row * 128 + col * 2;
                miniMap[p] = miniMap[p + 1] = miniMap[p + 64] = miniMap[p + 65] = colour;
            }
        }
    }

    /** the stream moves the layer by (-dx,-dy) */
    public void tick(int dx, int dy) {
        // The baseline is the y at the first tick, so moves made before it do not count toward the
        // end.
        if (!started) {
            startY = getY();
            started = true;
        }
        move(-dx, -dy);
        // This is a loop because one tick may cover more than a tile's height.
        while (startY - getY() >= RaftDevice.TILESIZE) {
            move(2 * RaftDevice.TILESIZE, RaftDevice.TILESIZE);
            steps++;
            fill();
        }
        // The distance is the whole steps plus the pixels since the last step. victory is never
        // set back to false.
        if (steps * RaftDevice.TILESIZE + startY - getY() >= levelLength * RaftDevice.TILESIZE) {
            victory = true;
        }
    }

    /** the river's course from start to end, with its name */
    public void drawMap(Graphics g, String name) {
        g.setColor(0xd2c29a);
        g.fillRect(20, 180, 200, 130);
        g.setColor(RaftDevice.COLOR_BACKGROUND);
        for (int row = 0; row <= levelLength; row++) {
            int left = 2 * row + bend[row + 24] - width / 2;
            int y = 205 + row * 80 / levelLength;
            g.drawLine(40 + left * 80 / levelLength, y, 40 + (left + width) * 80 / levelLength, y);
        }
        g.setColor(0);
        g.setFont(RaftDevice.FONT_SMALL);
        g.drawString(name, 120, 184, Graphics.TOP | Graphics.HCENTER);
    }
}
