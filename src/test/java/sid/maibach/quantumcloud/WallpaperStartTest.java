/*
 * Starts the wallpaper service and an engine under Robolectric and checks the wiring: the engine's
 * view shares its surface holder, listens to it and draws with the engine's renderer, built from
 * default preferences. It then checks that visibility registers and unregisters the renderer as
 * sensor listener, that touches set the renderer's touch fields, and that destroy stops the GL
 * thread. A second case runs the same life cycle with no rotation sensor.
 */
package sid.maibach.quantumcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStartTest {

    @Test
    public void serviceStartsEngineThatDrawsTurnsAndStops() {
        SWallpaperService service = Robolectric.buildService(SWallpaperService.class).create().get();
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));

        CloudWallpaperEngine engine = (CloudWallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());

        assertSame(engine.getSurfaceHolder(), engine.view.getHolder());
        // The view must be among the holder's callbacks to learn of surface changes.
        assertTrue(Arrays.asList(((BaseSurfaceHolder) engine.getSurfaceHolder()).getCallbacks()).contains(engine.view));
        // mRenderer and mGLThread are GLSurfaceView's private fields, read by reflection.
        assertSame(engine.renderer, ReflectionHelpers.getField(engine.view, "mRenderer"));
        // 1000 points and touch on are the defaults SettingsTest checks.
        assertEquals(1000, engine.renderer.pointCount);
        assertTrue(engine.renderer.touchEnabled);

        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(sensors).hasListener(engine.renderer));
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(sensors).hasListener(engine.renderer));

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertTrue(engine.renderer.touching);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
        assertEquals(30, engine.renderer.touchX, 0);
        assertEquals(40, engine.renderer.touchY, 0);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
        assertFalse(engine.renderer.touching);
        // Lifting still records the last position, 60, and clears touching.
        assertEquals(60, engine.renderer.touchY, 0);

        // Read before onDestroy, which must end the thread.
        Thread glThread = ReflectionHelpers.getField(engine.view, "mGLThread");
        engine.onDestroy();
        assertFalse(glThread.isAlive());
    }

    @Test
    public void engineRunsWithoutRotationSensor() {
        SWallpaperService service = Robolectric.buildService(SWallpaperService.class).create().get();
        CloudWallpaperEngine engine = (CloudWallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());

        // With no rotation sensor registered the renderer marks none, and showing and hiding must
        // still run without one.
        assertFalse(engine.renderer.sensorAvailable);
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
