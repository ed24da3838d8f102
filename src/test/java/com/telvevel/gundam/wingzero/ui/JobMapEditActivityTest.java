/*
 * Drives the job map editor, where target zones and virtual walls are drawn on the robot's map and
 * sent to the Robot before a cleaning job. open stores the first-use flag, connects a Session and
 * starts the editor with template 0, and editor then also waits until Clean now is enabled. Shapes
 * are found newest first in the widget layer and drawn with touch events. cell converts view
 * points to indexes in the Robot's 2048 × 2048 layers, which the tests read afterwards: layer 30
 * holds zones and layer 10 holds walls. Other tests cover the first-use guide, the template's
 * limits, undo and delete, and following the robot after a pause.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.gundam.common.map.MapComponent;
import com.telvevel.gundam.common.map.MapView;
import com.telvevel.gundam.common.map.RectTargetZoneView;
import com.telvevel.gundam.common.map.RobotView;
import com.telvevel.gundam.common.map.VirtualWallView;
import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.JobTemplateProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 12: edit target zones and virtual walls, then clean them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobMapEditActivityTest {

    @After
    public void tearDown() {
        Session.end();
    }

    private static JobMapEditActivity open(boolean firstTime) {
        Host.app().getSharedPreferences("WingzeroSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("FirstEditJobMap", firstTime).commit();
        Session.connect();
        Intent edit = new Intent("com.telvevel.gundam.action.EditJobMap")
                .putExtra("jobTemplate", JobTemplateProvider.getTemplateById(Host.app(), 0));
        return (JobMapEditActivity) Host.start(edit);
    }

    private static JobMapEditActivity editor(boolean firstTime) {
        JobMapEditActivity editor = open(firstTime);
        // Waits up to 40 seconds for Clean now to be enabled, then runs half a second more before
        // the test touches the map.
        assertTrue(Host.runUntil(() -> editor.findViewById(R.id.editMap_btn_cleanNow).isEnabled(), 40000));
        Host.run(500);
        return editor;
    }

    private static <T extends View> T shape(Activity editor, Class<T> type) {
        ViewGroup widgets = (ViewGroup) editor.findViewById(R.id.mapComponent_rl_widget);
        // Walks the children from the last, so the most recently added view of the type is
        // returned; null if there is none.
        for (int i = widgets.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(widgets.getChildAt(i))) {
                return type.cast(widgets.getChildAt(i));
            }
        }
        return null;
    }

    /** The robot's map cell under the view point (x, y): the map bitmap is upside down. */
    private static int cell(Activity editor, float x, float y) {
        PointF at = shape(editor, MapView.class).mapCoordinates(x, y);
        // Truncates both map coordinates, flips y against 2047 and indexes row-major; a map point
        // of (1000.6, 1000.2) gives 1047 * 2048 + 1000.
        return (2047 - (int) at.y) * 2048 + (int) at.x;
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both now, and x, y are in the view's own
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Draws a virtual wall across the middle of the map, from x = 120 to 180; returns its height. */
    private static float drawWall(Activity editor) {
        // The click is expected to add a VirtualWallView; the newest one receives the strokes.
        editor.findViewById(R.id.editMap_btn_drawVW).performClick();
        Host.run(200);
        View wall = shape(editor, VirtualWallView.class);
        float y = wall.getHeight() / 2f;
        touch(wall, MotionEvent.ACTION_DOWN, 120, y);
        // Six move events, at x = 130 to 180 in steps of 10, follow the down event at 120.
        for (int x = 130; x <= 180; x += 10) {
            touch(wall, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(wall, MotionEvent.ACTION_UP, 180, y);
        Host.run(200);
        return y;
    }

    private static MapComponent map(Activity editor) {
        return (MapComponent) editor.findViewById(R.id.editMap_rl_mapComponent);
    }

    @Test
    public void aDrawnZoneAndWallReachTheRobotWhichCleansTheZone() throws Exception {
        Robot robot = Robot.start();
        JobMapEditActivity editor = editor(false);

        editor.findViewById(R.id.editMap_btn_addRectangleTZ).performClick();
        float y = drawWall(editor);
        View zone = shape(editor, RectTargetZoneView.class);
        touch(zone, MotionEvent.ACTION_DOWN, 0, 0);
        // The move is measured in the zone's own coordinates from the down point at (0, 0).
        touch(zone, MotionEvent.ACTION_MOVE, zone.getX() - 41, zone.getY() - 43); // off the cells' grid
        touch(zone, MotionEvent.ACTION_UP, 0, 0);
        int zoneCell = cell(editor, zone.getX() + zone.getWidth() / 2f, zone.getY() + zone.getHeight() / 2f);
        int wallCell = cell(editor, 150, y);
        int topLeft = cell(editor, zone.getX(), zone.getY());
        // The 0.01 inset keeps the bottom-right probe inside the zone's last cell rather than the
        // next one along.
        int bottomRight = cell(editor, zone.getX() + zone.getWidth() - 0.01f, zone.getY() + zone.getHeight() - 0.01f);

        editor.findViewById(R.id.editMap_btn_cleanNow).performClick();
        // The test still expects the same outcome as without this second click.
        editor.findViewById(R.id.editMap_btn_addRectangleTZ).performClick(); // while it saves
        Activity map = Session.nextScreen(60000);

        assertTrue(map instanceof InfoMapView);
        assertEquals(102, robot.status);
        // The job carries exactly the two layers 10 and 30, in any order.
        assertArrayEquals(new int[] {10, 30}, java.util.Arrays.stream(robot.jobMaps).sorted().toArray());
        assertEquals(1, robot.layers.get(30)[zoneCell]);
        assertEquals(1, robot.layers.get(30)[topLeft]);
        assertEquals(1, robot.layers.get(30)[bottomRight]);
        // Cell index 0, far from the zone, stays clear, so the zone layer is not filled wholesale.
        assertEquals(0, robot.layers.get(30)[0]);
        assertEquals(1, robot.layers.get(10)[wallCell]);
        // The zone cell stays out of the wall layer, so each shape reaches only its own layer.
        assertEquals(0, robot.layers.get(10)[zoneCell]);
    }

    @Test
    public void theGuideShowsOnFirstUseOnlyAndTheMapThenCentresOnTheRobot() throws Exception {
        Robot robot = Robot.start();
        robot.x = 1000;
        robot.y = 1050;
        JobMapEditActivity editor = open(true);
        // Peeked rather than taken, so Host.next can still return the guide; the intent is kept to
        // hand the guide's result back.
        Intent guideIntent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        Activity guide = Host.next();
        assertTrue(guide instanceof JobMapEditGuide);
        assertEquals("Place zones on the map and tap Clean now: the robot cleans only inside them.",
                ((TextView) guide.findViewById(R.id.mapGuide_iv_cleanType)).getText().toString());

        assertTrue(Host.runUntil(() -> editor.findViewById(R.id.editMap_btn_cleanNow).isEnabled(), 40000));

        guide.findViewById(R.id.mapGuide_btn_exit).performClick();
        // The guide's result code is passed to the editor by hand through receiveResult.
        shadowOf(editor).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);
        MapView view = shape(editor, MapView.class);
        assertTrue(Host.runUntil(() -> {
            PointF centre = view.mapCoordinates(view.getWidth() / 2f, view.getHeight() / 2f);
            // Map y is flipped, so the robot's y = 1050 is expected at 2048 − 1050 = 998 at the
            // view's centre, within 2 cells either way.
            return Math.abs(centre.x - 1000) < 2 && Math.abs(centre.y - (2048 - 1050)) < 2;
        }, 10000));
        editor.finish();

        // With the flag false, opening the editor again must start no guide.
        open(false);
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void theMapComponentHidesTheRobotPinsTheThumbtackAndDropsItsMapLayer() throws Exception {
        Robot.start();
        JobMapEditActivity editor = editor(false);
        MapComponent map = map(editor);

        map.hideRobotImage();
        assertEquals(View.GONE, shape(editor, RobotView.class).getVisibility());
        map.showRobotImage();
        assertEquals(View.VISIBLE, shape(editor, RobotView.class).getVisibility());
        map.addThumbtackView();
        assertNotNull(map.getThumbtackPinMapPoint());
        map.deleteMapLayer();
        // Deleting the map layer removes the MapView from the widgets, so shape finds none.
        assertNull(shape(editor, MapView.class));
    }

    @Test
    public void deletingTheTouchedZoneLeavesTheWallsToTheAutoJob() throws Exception {
        Robot robot = Robot.start();
        JobMapEditActivity editor = editor(false);
        editor.findViewById(R.id.editMap_btn_addRectangleTZ).performClick();
        drawWall(editor);
        View zone = shape(editor, RectTargetZoneView.class);
        // A tap at the zone's centre selects it for the delete button.
        touch(zone, MotionEvent.ACTION_DOWN, zone.getWidth() / 2f, zone.getHeight() / 2f);
        touch(zone, MotionEvent.ACTION_UP, zone.getWidth() / 2f, zone.getHeight() / 2f);

        editor.findViewById(R.id.editMap_btn_delete).performClick();
        assertEquals(0, map(editor).getNumOfTargetZones());
        // Only the wall is left, so Clean now sends walls alone; status 21 is the value the
        // wall-only test also expects.
        assertEquals(1, map(editor).getNumOfVirtualWalls());
        editor.findViewById(R.id.editMap_btn_cleanNow).performClick();

        assertTrue(Session.nextScreen(60000) instanceof InfoMapView);
        assertEquals(21, robot.status);
    }

    @Test
    public void theRobotIsFollowedAgainAfterTheEditorComesBack() throws Exception {
        Robot robot = Robot.start();
        JobMapEditActivity editor = editor(false);
        View icon = shape(editor, RobotView.class);

        Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        system.callActivityOnPause(editor); // the help guide opens over it
        system.callActivityOnResume(editor);
        float before = icon.getTranslationX();
        robot.x += 20;

        // Any change in the icon's x shows that the editor tracks the robot again after resuming.
        assertTrue(Host.runUntil(() -> icon.getTranslationX() != before, 10000));
    }

    @Test
    public void aMapTheRobotDoesNotSendLeavesTheEditorFree() throws Exception {
        Robot.start();
        Session.connect();
        Robot.stop();
        Host.start(new Intent("com.telvevel.gundam.action.EditJobMap")
                .putExtra("jobTemplate", JobTemplateProvider.getTemplateById(Host.app(), 0)));

        // Every dialog, including any progress dialog, must be gone within five seconds even
        // though no map arrives.
        assertTrue(Host.runUntil(() -> Host.dialog() == null, 5000));
    }

    @Test
    public void theTemplateLimitsZonesAndWalls() throws Exception {
        Robot.start();
        JobMapEditActivity editor = editor(false);

        // Six of each, one more than the five the template accepts; the sixth wall raises the
        // toast.
        for (int i = 0; i < 6; i++) {
            editor.findViewById(R.id.editMap_btn_addRectangleTZ).performClick();
            editor.findViewById(R.id.editMap_btn_drawVW).performClick();
        }
        // Lets posted work run before the shapes are counted.
        Host.run(200);

        assertEquals(5, map(editor).getNumOfTargetZones());
        assertEquals(5, map(editor).getNumOfVirtualWalls());
        assertEquals("No more virtual walls can be added.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoAndDeleteTakeBackShapes() throws Exception {
        Robot.start();
        JobMapEditActivity editor = editor(false);
        editor.findViewById(R.id.editMap_btn_addRectangleTZ).performClick();
        editor.findViewById(R.id.editMap_btn_addOvalTZ).performClick();

        // Undo removes the oval, the latest shape; after the delete, undo brings the rectangle
        // back.
        editor.findViewById(R.id.editMap_btn_undo).performClick();
        assertEquals(1, map(editor).getNumOfTargetZones());
        editor.findViewById(R.id.editMap_btn_delete).performClick();
        assertEquals(0, map(editor).getNumOfTargetZones());
        editor.findViewById(R.id.editMap_btn_undo).performClick();
        assertEquals(1, map(editor).getNumOfTargetZones());
    }

    @Test
    public void wallsWithoutZonesStartTheAutoJob() throws Exception {
        Robot robot = Robot.start();
        JobMapEditActivity editor = editor(false);
        int wallCell = cell(editor, 150, drawWall(editor));

        editor.findViewById(R.id.editMap_btn_cleanNow).performClick();

        assertTrue(Session.nextScreen(60000) instanceof InfoMapView);
        assertEquals(21, robot.status);
        assertEquals(1, robot.layers.get(10)[wallCell]);
        // indexOfSet returns −1 only when no cell is set, so the zone layer is empty.
        assertEquals(-1, indexOfSet(robot.layers.get(30)));
    }

    private static int indexOfSet(byte[] layer) {
        // Stops at the first nonzero byte; an empty or all-zero array gives −1.
        for (int i = 0; i < layer.length; i++) {
            if (layer[i] != 0) {
                return i;
            }
        }
        return -1;
    }
}
