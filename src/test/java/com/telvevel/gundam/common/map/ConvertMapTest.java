/*
 * Checks how ConvertMap turns Map inputs into the blended bitmap. Cell value 0x01 gives WALL, 0xFF
 * gives FREE and 0 gives UNKNOWN, and bitmap rows run from the top, so map row y is drawn at SIZE
 * - 1 - y. The same converter keeps its map between calls. A later base Map with a width, height
 * and offset overwrites only its own window, and layer maps (10, 30) colour only the cells they
 * set.
 */
package com.telvevel.gundam.common.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.telvevel.gundam.corelib.virtualrobot.data.Map;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvertMapTest {

    /**
     * These are the ARGB values the blended bitmap must hold for each kind of cell.
     */
    private static final int UNKNOWN = 0xFF848684, WALL = 0xFF000000, FREE = 0xFFC6E3F7, WALL_LAYER = 0xFFFF0000,
            ZONE_LAYER = 0xFF73B221;
    private static final int SIZE = 2048;

    /**
     * This single converter is shared by both convert calls in a test, so the second test's window
     * is drawn over the map from the first call.
     */
    private final ConvertMap convert = new ConvertMap(RuntimeEnvironment.getApplication());

    private Bitmap convert(Map... maps) {
        convert.createMaps(new ArrayList<>(Arrays.asList(maps)));
        return convert.getBlendingBitmap();
    }

    private static int cell(Bitmap map, int x, int y) {
        // Flips y so the asserts can use map coordinates.
        return map.getPixel(x, SIZE - 1 - y);
    }

    @Test
    public void cellValuesGiveColoursAndTheMapIsFlippedUpsideDown() {
        byte[] data = new byte[SIZE * SIZE];
        // The data is row-major: row 10, column 20.
        data[10 * SIZE + 20] = 0x01;
        data[10 * SIZE + 21] = (byte) 0xFF;

        Bitmap map = convert(new Map(0, SIZE, SIZE, 0, 0, data));

        assertEquals(WALL, cell(map, 20, 10));
        assertEquals(FREE, cell(map, 21, 10));
        assertEquals(UNKNOWN, cell(map, 22, 10));
        // The same cell read directly: 2048 - 1 - 10 = 2037.
        assertEquals(WALL, map.getPixel(20, 2037));
    }

    @Test
    public void aPartialWindowOnlyChangesItsCellsAndLayersColourTheirSetCells() {
        byte[] full = new byte[SIZE * SIZE];
        Arrays.fill(full, (byte) 0xFF);
        // Starting from an all-free map shows what the later window changes and what it leaves
        // alone.
        convert(new Map(0, SIZE, SIZE, 0, 0, full));

        byte[] window = new byte[4 * 2];
        window[1 * 4 + 3] = 0x01; // row 1, column 3 of the window
        byte[] walls = new byte[SIZE * SIZE];
        walls[5 * SIZE + 5] = 1;
        byte[] zones = new byte[SIZE * SIZE];
        zones[6 * SIZE + 6] = 1;
        // The window is 4 wide and 2 high, at x 100, y 200. Its cell at row 1, column 3 lands on
        // map cell (103, 201).
        Bitmap map = convert(new Map(0, 4, 2, 100, 200, window), new Map(10, SIZE, SIZE, 0, 0, walls),
                new Map(30, SIZE, SIZE, 0, 0, zones));

        assertEquals(WALL, cell(map, 103, 201));
        // A zero inside the window replaces the earlier FREE with UNKNOWN.
        assertEquals(UNKNOWN, cell(map, 100, 200));
        assertEquals(FREE, cell(map, 104, 201));
        // Column 99 is just left of the window, so it keeps its earlier value.
        assertEquals(FREE, cell(map, 99, 200));
        assertEquals(WALL_LAYER, cell(map, 5, 5));
        assertEquals(ZONE_LAYER, cell(map, 6, 6));
    }
}
