/*
 * Drives CloudRenderer through the GL callbacks on a recording GL10 and checks what reaches it:
 * point count, vertex and colour buffers, clear colour, scale and matrices. Each test writes its
 * preferences first, since start builds a new renderer from them and runs surface creation and a
 * 1080x1920 surface change before frames calls onDrawFrame. RecordingGL empties its scale and
 * matrix lists on glClear, so after frames they hold only the last frame's calls. Some tests set
 * renderer fields directly to fix a colour drift, camera position or touch.
 */
package sid.maibach.quantumcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import graphics.math.Matrix;
import graphics.math.Vec3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.RecordingGL;

@RunWith(RobolectricTestRunner.class)
public class CloudRendererTest {

    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final RecordingGL recorder = new RecordingGL();
    CloudRenderer renderer;

    // builds the renderer from the preferences written so far, as the GL thread starts it
    CloudRenderer start() {
        renderer = new CloudRenderer(context);
        renderer.onSurfaceCreated(recorder.gl, null);
        renderer.onSurfaceChanged(recorder.gl, 1080, 1920);
        return renderer;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(recorder.gl);
        }
    }

    /**
     * Four floats per particle, so particle i's RGBA starts at index i*4 of the buffer last passed
     * to glColorPointer.
     */
    float[] rgbaOf(int particle) {
        float[] rgba = new float[4];
        recorder.colors.position(particle * 4);
        recorder.colors.get(rgba);
        return rgba;
    }

    float distanceFromCamera(int particle) {
        return renderer.particles.get(particle).position.distanceTo(renderer.camera.position);
    }

    @Test
    public void cloudIsDrawnAsPointsThatFollowTheCamera() {
        prefs.edit().putString("pref_points", "250").commit();
        start();
        assertEquals(250, renderer.particles.size());

        frames(30);
        assertEquals(GL10.GL_POINTS, recorder.drawMode);
        assertEquals(250, recorder.drawCount);
        for (int i = 0; i < 250; i++) {
            Vec3 position = renderer.particles.get(i).position;
            // Vertices are three floats per particle; x and z must match the particle positions
            // exactly.
            assertEquals(position.x, recorder.vertices.get(i * 3), 0);
            assertEquals(position.z, recorder.vertices.get(i * 3 + 2), 0);
            assertEquals(0.5f, rgbaOf(i)[3], 0);
            // The 0.01 margin lets float rounding pass a distance bound of 100.
            assertTrue(distanceFromCamera(i) <= 100.01f);
        }
        assertTrue(renderer.camera.position.length() > 0);
    }

    @Test
    public void cloudColorModes() {
        prefs.edit().putString("pref_cloudColor", "#336699").commit();
        start();
        frames(1);
        // 0x33/255 = 0.2, 0x66/255 = 0.4 and 0x99/255 = 0.6, with the default alpha of 0.5.
        assertArrayEquals(new float[] {0x33 / 255f, 0x66 / 255f, 0x99 / 255f, 0.5f}, rgbaOf(7), 1e-6f);

        prefs.edit().putString("pref_cloudColor", "random").commit();
        // Fixing both ends of the drift to different indices makes a change between frames
        // certain.
        renderer.fgColorFrom = 0; // red, drifting to blue
        renderer.fgColorTo = 5;
        frames(2);
        float[] before = rgbaOf(0);
        frames(1);
        // before is a fresh array from rgbaOf, so it keeps the earlier frame's values.
        assertFalse(Arrays.equals(before, rgbaOf(0)));
        assertArrayEquals(rgbaOf(0), rgbaOf(1), 0);

        prefs.edit().putString("pref_cloudColor", "rainbow").commit();
        frames(1);
        // Rainbow mode: red and blue should be the absolute x and z of the unit vector from camera
        // to particle, so a particle straight along x from the camera gets red 1 and blue 0.
        Vec3 direction = Vec3.difference(renderer.particles.get(3).position, renderer.camera.position);
        direction.normalize();
        assertEquals(Math.abs(direction.x), rgbaOf(3)[0], 1e-3f);
        assertEquals(Math.abs(direction.z), rgbaOf(3)[2], 1e-3f);

        String[][] gradients = {{"fire", "#FFEB3B", "#9C2A00"}, {"redgray", "#2E2E2E", "#CA4A4B"}};
        for (String[] gradient : gradients) {
            prefs.edit().putString("pref_cloudColor", gradient[0]).commit();
            frames(1);
            // Gradient modes blend the two listed colours by distance over 100, so a particle 50
            // away sits halfway; only red and blue are compared.
            int expected = renderer.blendColor(Color.parseColor(gradient[1]), Color.parseColor(gradient[2]),
                    distanceFromCamera(5) / 100);
            assertEquals(Color.red(expected) / 255f, rgbaOf(5)[0], 1e-6f);
            assertEquals(Color.blue(expected) / 255f, rgbaOf(5)[2], 1e-6f);
        }
    }

    @Test
    public void backgroundIsClearedToItsColorOrDrifts() {
        prefs.edit().putString("pref_backgroundColor", "#102030").commit();
        start();
        frames(1);
        assertArrayEquals(new float[] {0x10 / 255f, 0x20 / 255f, 0x30 / 255f, 1}, recorder.clearColor, 1e-6f);

        prefs.edit().putString("pref_backgroundColor", "random").commit();
        renderer.bgColorFrom = 0;
        renderer.bgColorTo = 5;
        frames(2);
        // RecordingGL stores a new array on each glClearColor, so this reference keeps the old
        // colour.
        float[] before = recorder.clearColor;
        frames(1);
        assertFalse(Arrays.equals(before, recorder.clearColor));
    }

    @Test
    public void positionAndSizeReachTheModelview() {
        prefs.edit().putString("pref_size", "1.5").commit();
        start();
        Set<String> lookAts = new HashSet<>();
        for (int position = 0; position <= 4; position++) {
            // Each camera position from 0 to 4 must give a different first matrix of the frame,
            // the look-at.
            renderer.cameraPosition = position;
            frames(1);
            lookAts.add(Arrays.toString(recorder.matrices.get(0)));
        }
        assertEquals(5, lookAts.size());
        // The first glScalef of the last frame carries pref_size on all three axes.
        assertArrayEquals(new float[] {1.5f, 1.5f, 1.5f}, recorder.scales.get(0), 0);
    }

    @Test
    public void dragTurnsTheCloudAndTheSpinDecays() {
        start();
        renderer.touching = true;
        renderer.touchX = renderer.currentX = 540; // the centre, seeded as a touch down does
        renderer.touchY = renderer.currentY = 960;
        frames(1);
        renderer.touchX = 1020; // half the trackball's radius across: 30 degrees round the sphere
        frames(1);
        assertEquals(30, renderer.spinSpeed, 1e-3f);
        float[] turned = renderer.modelMatrix.getValues(null);
        assertNotEquals(1, turned[0], 1e-6f);
        // The model matrix is expected as the frame's second glMultMatrixf, after the look-at.
        assertArrayEquals(turned, recorder.matrices.get(1), 0);

        renderer.touching = false;
        float spin = renderer.spinSpeed;
        frames(1);
        // Once released, spin decays by a factor of 0.95 per frame: 30 becomes 28.5.
        assertEquals(spin * .95f, renderer.spinSpeed, 1e-6f);

        prefs.edit().putBoolean("pref_touch", false).commit();
        renderer.modelMatrix = new Matrix();
        renderer.touching = true;
        renderer.touchX = 100;
        frames(2);
        // With pref_touch off, neither the new drag nor the spin left from before turns the reset
        // matrix over two frames.
        assertArrayEquals(new Matrix().getValues(null), renderer.modelMatrix.getValues(null), 0);
    }

    @Test
    public void gyroscopeTurnsTheModelviewOnlyWhenOnAndPresent() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        prefs.edit().putBoolean("pref_gyroscope", true).commit();
        start();
        frames(1);
        assertEquals(2, recorder.matrices.size()); // look-at and touch rotation: no sensor

        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(sensor);
        // A second start builds a renderer after the sensor is registered, so this one finds it.
        start();
        // x = 0.5 and w = 0.866 are sin 30° and cos 30°: a 60-degree turn about x, which the next
        // lines expect to move values[5] away from 1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {0.5f, 0, 0, 0.866f}).setTimestamp(1).build());
        frames(1);
        float[] gyro = renderer.gyroRotation.getValues(null);
        assertNotEquals(1, gyro[5], 1e-3f);
        assertArrayEquals(gyro, recorder.matrices.get(1), 0);

        prefs.edit().putBoolean("pref_gyroscope", false).commit();
        frames(1);
        // Switching the preference off while running drops the gyroscope matrix again.
        assertEquals(2, recorder.matrices.size());
    }

    @Test
    public void changedSettingsChangeTheRunningCloud() {
        start();
        frames(1);
        prefs.edit().putString("pref_points", "500").commit();
        assertEquals(1000, renderer.particles.size()); // the GL thread may be drawing them
        frames(1);
        assertEquals(500, recorder.drawCount);
        for (String rebuilding : new String[] {"pref_size", "pref_position"}) {
            Particle first = renderer.particles.get(0);
            prefs.edit().putString(rebuilding, "2").commit();
            // A size or position change rebuilds the particles only on the next frame, seen as a
            // new first Particle object.
            assertSame(first, renderer.particles.get(0));
            frames(1);
            assertNotSame(first, renderer.particles.get(0));
        }
        prefs.edit().putString("pref_backgroundColor", "#FFFFFF").putString("pref_cloudColor", "#FF0000")
                .putString("pref_opacity", "0.25").putString("pref_speed", "2").commit();
        frames(1);
        // All four changes committed at once apply on one frame: white clear, red at opacity 0.25,
        // scale 2, camera position 2 and speed 2.
        assertArrayEquals(new float[] {1, 1, 1, 1}, recorder.clearColor, 0);
        assertArrayEquals(new float[] {1, 0, 0, 0.25f}, rgbaOf(0), 0);
        assertArrayEquals(new float[] {2, 2, 2}, recorder.scales.get(0), 0);
        assertEquals(2, renderer.cameraPosition);
        assertEquals(2, renderer.speed, 0);
    }
}
