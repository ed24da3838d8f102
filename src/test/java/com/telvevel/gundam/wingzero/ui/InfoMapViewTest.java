/*
 * Opens the live map from the main menu and checks its bitmap pixels and overlay views against the
 * Robot's position, path and map layers. openMap waits until the bitmap exists and the progress
 * dialog is gone. cell reads one robot cell from the 2048-row bitmap, flipping y, and iconAt
 * checks that the robot icon is centred on the robot's view coordinates. Tests change the Robot's
 * fields after opening, then poll with Host.runUntil until the screen, or the Robot's last map
 * request, follows. Graphics run in native mode, so bitmap pixels hold real drawn colours.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.gundam.common.map.MapView;
import com.telvevel.gundam.common.map.RobotView;
import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.data.GlobalData;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 9, 10 and 11: the live map, the cleaning path, resetting the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoMapViewTest {

    /**
     * Opaque ARGB colours that the map bitmap is expected to use for unknown, wall and free cells.
     */
    private static final int UNKNOWN = 0xFF848684, WALL = 0xFF000000, FREE = 0xFFC6E3F7;

    @After
    public void tearDown() {
        Session.end();
    }

    private static InfoMapView openMap(MainMenuView menu) {
        menu.findViewById(R.id.btn_main_menu_map).performClick();
        InfoMapView map = (InfoMapView) Host.next();
        // Waits up to 20 seconds for both the bitmap and the end of the progress dialog, so the
        // assertions run on a loaded map.
        assertTrue(Host.runUntil(() -> map.mapBitmap != null && !map.progressDialog.isShowing(), 20000));
        return map;
    }

    /** The map bitmap's colour of the robot's cell (x, y): the bitmap is upside down. */
    private static int cell(InfoMapView map, int x, int y) {
        // Row 2047 − y turns the robot's upward y into the bitmap's downward rows; y = 1030 reads
        // row 1017.
        return map.mapBitmap.getPixel(x, 2047 - y);
    }

    private static <T extends View> T child(InfoMapView map, Class<T> type) {
        // Returns the first child of the given type in the map's widget layer, or null if there is
        // none.
        ViewGroup widgets = (ViewGroup) map.findViewById(R.id.mapComponent_rl_widget);
        for (int i = 0; i < widgets.getChildCount(); i++) {
            if (type.isInstance(widgets.getChildAt(i))) {
                return type.cast(widgets.getChildAt(i));
            }
        }
        return null;
    }

    private static boolean iconAt(InfoMapView map, Robot robot) {
        RobotView icon = child(map, RobotView.class);
        PointF at = child(map, MapView.class).viewCoordinates((float) robot.x, (float) robot.y);
        // The icon is placed by its top-left corner, so its translation should equal the view
        // point, truncated to int, less half the image size; a gap under one pixel counts as a
        // match.
        return Math.abs(icon.getTranslationX() - ((int) at.x - icon.getImgWidth() / 2)) < 1
                && Math.abs(icon.getTranslationY() - ((int) at.y - icon.getImgHeight() / 2)) < 1;
    }

    @Test
    public void theMapShowsTheRobotsRoomAndFollowsTheRobot() throws Exception {
        Robot robot = Robot.start();
        InfoMapView map = openMap(Session.connect());

        // The room's left and bottom edges read as walls, its centre as free, and a far corner as
        // unknown.
        assertEquals(WALL, cell(map, Robot.ROOM_LEFT, 1030));
        assertEquals(WALL, cell(map, 1030, Robot.ROOM_BOTTOM));
        assertEquals(FREE, cell(map, 1024, 1024));
        assertEquals(UNKNOWN, cell(map, 100, 100));
        assertTrue(iconAt(map, robot));

        robot.x = 1050;
        robot.y = 1040;
        assertTrue(Host.runUntil(() -> iconAt(map, robot), 10000));
        // 800 and 790 are the new x and y less 250, followed by 500 twice, so the last map request
        // must follow the moved robot.
        assertTrue(Host.runUntil(() -> Arrays.equals(new int[] {0, 800, 790, 500, 500}, robot.lastMapRequest), 10000));
    }

    @Test
    public void aMapOfOneWallLineOpens() throws Exception {
        // A row-major 2048 × 2048 layer, indexed y * 2048 + x, holding ten wall cells at x = 1000
        // for y from 1000 to 1009; cell (1000, 1005) lies in their middle.
        byte[] line = new byte[2048 * 2048];
        for (int y = 1000; y < 1010; y++) {
            line[y * 2048 + 1000] = 1;
        }
        Robot.start().layers.put(0, line);

        InfoMapView map = openMap(Session.connect());

        assertEquals(WALL, cell(map, 1000, 1005));
    }

    @Test
    public void aMapTheRobotDoesNotSendLeavesTheScreenFree() throws Exception {
        Robot.start();
        MainMenuView menu = Session.connect();
        // Stopping the Robot after connecting leaves the map request without a reply.
        Robot.stop();

        menu.findViewById(R.id.btn_main_menu_map).performClick();
        InfoMapView map = (InfoMapView) Host.next();

        // Only the end of the progress dialog is required here; no bitmap is expected.
        assertTrue(Host.runUntil(() -> !map.progressDialog.isShowing(), 5000));
    }

    @Test
    public void thePathButtonDrawsTheCleaningPath() throws Exception {
        Robot robot = Robot.start();
        // Three x, y pairs: (992, 1058), (1042, 1058) and (1042, 1002).
        for (short point : new short[] {992, 1058, 1042, 1058, 1042, 1002}) {
            robot.path.add(point);
        }
        MainMenuView menu = Session.connect();
        GlobalData app = (GlobalData) Host.app();
        assertEquals(robot.path, app.cleanPathPoints); // read at connect
        InfoMapView map = openMap(menu);
        // Before the path button is pressed, the point (1042, 1030) on the last leg still shows as
        // free.
        assertEquals(FREE, map.mapBitmap.getPixel(1042, 2048 - 1030));

        map.findViewById(R.id.map_ib_cleaning_path).performClick();
        assertEquals(Color.WHITE, map.mapBitmap.getPixel(1042, 2048 - 1030)); // on the last leg

        menu.findViewById(R.id.btn_main_menu_go).performClick();
        assertTrue(Host.runUntil(() -> app.cleanPathPoints.size() >= 10, 20000));
        // Indexes 6 and 7 hold the fourth point, the first one added after the three seeded pairs.
        short x = app.cleanPathPoints.get(6), y = app.cleanPathPoints.get(7);
        assertTrue(Host.runUntil(() -> map.mapBitmap.getPixel(x, 2048 - y) == Color.WHITE, 20000));
    }

    @Test
    public void resettingTheMapEmptiesItInTheRobotAndOnScreen() throws Exception {
        Robot robot = Robot.start();
        robot.path.add((short) 1000);
        robot.path.add((short) 1000);
        InfoMapView map = openMap(Session.connect());

        shadowOf(map).clickMenuItem(R.id.map_ab_reset);
        Session.dialogWith(R.id.alert_dialog_btn_positive, 2000).findViewById(R.id.alert_dialog_btn_positive).performClick();

        assertTrue(Host.runUntil(() -> robot.path.isEmpty(), 5000));
        // Cell (1024, 1024) of layer 0, at index 1024 * 2048 + 1024, must be cleared in the robot
        // itself.
        assertEquals(0, robot.layers.get(0)[1024 * 2048 + 1024]);
        assertEquals(UNKNOWN, cell(map, 1024, 1024));
        assertTrue(((GlobalData) Host.app()).cleanPathPoints.isEmpty());
        // After the reset the app is expected to request the map again and still show the centre
        // as unknown once it loads.
        assertTrue(Host.runUntil(() -> Arrays.equals(new int[] {0, 0, 0, 2048, 2048}, robot.lastMapRequest)
                && !map.progressDialog.isShowing(), 20000));
        assertEquals(UNKNOWN, cell(map, 1024, 1024));
    }
}
