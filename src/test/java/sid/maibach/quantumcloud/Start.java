/*
 * Runs the wallpaper service, one engine, ten GL frames with a short drag, and the settings screen
 * in a single Robolectric test, printing what each step yields instead of asserting. The GL
 * callbacks go straight to the renderer on a recording GL10, surface creation and size first,
 * while touches go through the engine's onTouchEvent.
 */
package sid.maibach.quantumcloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.ListPreference;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import javax.microedition.khronos.opengles.RecordingGL;

/**
 * Starts the wallpaper and its settings screen under Robolectric, as Android would, and prints
 * what they do: mvn test -Dtest=Start (left out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        SWallpaperService service = Robolectric.buildService(SWallpaperService.class).create().get();
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // The rotation sensor is registered before the engine is created, so its renderer can find
        // one; WallpaperStartTest shows sensorAvailable false without it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        CloudWallpaperEngine engine = (CloudWallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        System.out.println("wallpaper shown: " + engine.renderer.pointCount + " points");

        // the GL thread's calls, on the GL stand-in
        RecordingGL recorder = new RecordingGL();
        engine.renderer.onSurfaceCreated(recorder.gl, null);
        engine.renderer.onSurfaceChanged(recorder.gl, 1080, 1920);
        // Pairs of (x, y): down at (540, 960), the centre of the 1080x1920 surface, then two steps
        // of (+60, -60).
        float[] touches = {540, 960, 600, 900, 660, 840};
        for (int frame = 0; frame < 10; frame++) {
            if (frame < 3) {
                // Frames 0, 1 and 2 get down, move and up; frames 3 to 9 get none, so the printed
                // spin shows its decay after release.
                int action = frame == 0 ? MotionEvent.ACTION_DOWN : frame == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
                engine.onTouchEvent(MotionEvent.obtain(0, 0, action, touches[frame * 2], touches[frame * 2 + 1], 0));
            }
            engine.renderer.onDrawFrame(recorder.gl);
            // Absolute get(0), get(1) and get(2) read the first particle's red, green and blue
            // without moving the buffer's position.
            System.out.println("frame " + frame + ": " + recorder.drawCount + " vertices drawn, clear "
                    + Arrays.toString(recorder.clearColor) + ", first colour "
                    + recorder.colors.get(0) + " " + recorder.colors.get(1) + " " + recorder.colors.get(2)
                    + ", spin " + engine.renderer.spinSpeed);
        }
        // Hiding before destroying follows WallpaperStartTest, where hiding removes the sensor
        // listener and destroy ends the GL thread.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        System.out.println("wallpaper hidden and destroyed");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : new String[] {"pref_points", "pref_cloudColor", "pref_speed"}) {
            ListPreference preference = (ListPreference) settings.fragment.findPreference(key);
            System.out.println("setting " + preference.getTitle() + ": " + preference.getSummary());
        }
        // With the stub ad, back shows and closes the ad at once, so isFinishing prints true.
        settings.onBackPressed();
        System.out.println("back pressed: ad shown and closed, settings finishing " + settings.isFinishing());
    }
}
