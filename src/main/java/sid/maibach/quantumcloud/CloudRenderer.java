package sid.maibach.quantumcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.preference.PreferenceManager;

import graphics.math.Matrix;
import graphics.math.Vec3;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The Renderer class, which draws all the OpenGL particles to screen. This class will only
 * draw the particles - it will not look after the class used to appear as a live wallpaper.
 */
public class CloudRenderer implements GLSurfaceView.Renderer,
        SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {

    // buffers that will be used to hold the vertex and color data for all of the points
    FloatBuffer vertexBuffer;
    /**
     * Holds 4 floats per particle (RGBA), filled in the same particle order as vertexBuffer so
     * each position pairs with its color.
     */
    FloatBuffer colorBuffer;

    // the particle the view follows through the cloud
    Particle camera;
    // should equal the width of the screen
    float viewWidth;
    // should equal the height of the screen
    float viewHeight;

    // current cloud color, the color blended towards, and a blend between
    // (used when the colors shift from one palette color to a random one)
    int gradientColor;
    int fgColorFrom;
    int fgColorTo;
    float fgBlend;

    /**
     * Indexes into this palette come from floorToInt(randomScaled(length)), which gives 0 to
     * length-1; "fire" reads entry 12 directly, so reordering the palette changes that mode.
     */
    int[] colorPalette = {Color.parseColor("#F44336"), Color.parseColor("#E91E63"), Color.parseColor("#9C27B0"),
            Color.parseColor("#673AB7"), Color.parseColor("#3F51B5"), Color.parseColor("#2196F3"),
            Color.parseColor("#03A9F4"), Color.parseColor("#00BCD4"), Color.parseColor("#009688"),
            Color.parseColor("#4CAF50"), Color.parseColor("#8BC34A"), Color.parseColor("#CDDC39"),
            Color.parseColor("#FFEB3B"), Color.parseColor("#FFC107"), Color.parseColor("#FF9800"),
            Color.parseColor("#FF5722"), Color.parseColor("#795548"), Color.parseColor("#9E9E9E"),
            Color.parseColor("#607D8B")};

    private Random random = new Random();

    // whether the user is touching the screen or not:
    boolean touching = false;
    /**
     * Last raw touch position written by the wallpaper engine; onDrawFrame copies it into
     * currentX/currentY once per frame.
     */
    float touchX = 0;
    float touchY = 0;

    float currentX = 0;
    float currentY = 0;
    /**
     * Touch position from the frame before, so each frame's rotation uses only the drag made since
     * then.
     */
    float previousX = 0;
    float previousY = 0;

    // counts the frames drawn; particle accelerations are only updated when it wraps to 0
    int frameCounter = 0;
    // set by a preference change on the main thread; the GL thread rebuilds at its next frame
    volatile boolean rebuildRequested = false;

    // the color mode flags below are set from the background and cloud color preferences
    boolean randomBackground = false;
    boolean cycleColors = false;
    boolean rainbowMode = false;
    boolean gradientMode = false;
    boolean touchEnabled = false;

    boolean gyroEnabled = false;
    boolean sensorAvailable = false;
    /**
     * Replaced wholesale by the rotation-vector sensor on every sensor event, so any rotation
     * applied to it between events is lost.
     */
    Matrix gyroRotation = new Matrix();

    ArrayList<Particle> particles = new ArrayList<Particle>();
    // maximum particle speed
    float maxSpeed = 10f;

    Matrix modelMatrix = new Matrix();
    Vec3 previousTouchVec = new Vec3();
    Vec3 currentTouchVec = new Vec3();
    /**
     * Radius in pixels of the virtual trackball sphere; reset to half the view height whenever the
     * surface size changes.
     */
    float maxRadius = 250f;
    /**
     * Rotation angle in degrees applied each frame; while a touch is held it is the angle between
     * the two projected points, after release it decays by 5% per frame.
     */
    float spinSpeed = 0;
    Vec3 rotationAxis = new Vec3();

    // the app context, used for sharedPreferences and getting some strings from resources
    Context context;

    // values read from the shared preferences
    int pointCount;
    float pointSize;
    int cameraPosition;
    int backgroundColor;
    float opacity;
    float speed;

    SensorManager sensorManager;
    Sensor sensor;

    // background color from and to, and a blend between (see above)
    int bgColorFrom;
    int bgColorTo;
    float bgBlend;

    public CloudRenderer(Context context) {
        this.context = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // These are stored as strings, so a value that cannot be parsed throws here and the
        // renderer is never built.
        pointCount = Integer.parseInt(prefs.getString("pref_points", context.getString(R.string.pref_points_default)));
        pointSize = Float.parseFloat(prefs.getString("pref_size", context.getString(R.string.pref_size_default)));
        cameraPosition = Integer.parseInt(prefs.getString("pref_position", context.getString(R.string.pref_position_default)));

        // some code to check whether the background color is random or not
        String bgColor = prefs.getString("pref_backgroundColor", context.getString(R.string.pref_backgroundColor_default));
        if (!bgColor.equals("random")) {
            backgroundColor = Color.parseColor(bgColor);
            randomBackground = false;
        } else {
            randomBackground = true;
            // Background and cloud colors each keep their own from/to indices and blend, so both
            // can drift at once independently.
            bgColorFrom = floorToInt(randomScaled(colorPalette.length));
            bgColorTo = floorToInt(randomScaled(colorPalette.length));
            bgBlend = 0;
        }

        // the method applies the various color modes. see the documentation in that method.
        applyCloudColor(prefs.getString("pref_cloudColor", context.getString(R.string.pref_cloudColor_default)));

        opacity = Float.parseFloat(prefs.getString("pref_opacity", context.getString(R.string.pref_opacity_default)));
        speed = Float.parseFloat(prefs.getString("pref_speed", context.getString(R.string.pref_speed_default)));
        gyroEnabled = prefs.getBoolean("pref_gyroscope", Boolean.parseBoolean(context.getString(R.string.pref_gyroscope_default)));
        touchEnabled = prefs.getBoolean("pref_touch", Boolean.parseBoolean(context.getString(R.string.pref_touch_default)));

        // listener updates the wallpaper when a preference is changed
        prefs.registerOnSharedPreferenceChangeListener(this);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        sensorAvailable = (sensor != null);
        if (sensorAvailable) {
            // Registered here and also from registerSensors, so the listener stays live from
            // construction until unregisterSensors is called.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Discards the whole cloud and camera and allocates new buffers; also resets frameCounter so
     * accelerations are recomputed on the next frame.
     */
    private void rebuildParticles() {

        particles.clear();
        // initialize all points
        for (int i = 0; i < pointCount; i++) {
            Particle p = new Particle(this);

            // create a point a maximum of 1 unit away from origin, with all dimensions in range
            p.position.set(randomInRange(-1f, 1f), randomInRange(-1f, 1f), randomInRange(-1f, 1f));
            // limit the distance from origin to a random value of up to 100 units
            p.position.clampLength(randomInRange(0, 100));

            // create a velocity vector thing which may be a max of 1 unit long per frame
            // in the direction of -1 to 1 of each axis
            p.velocity.set(randomInRange(-1f, 1f), randomInRange(-1f, 1f), randomInRange(-1f,1f));
            // give the particle a speed of between 0 and maxSpeed
            p.velocity.clampLength(randomInRange(0, maxSpeed));

            particles.add(p);
        }

        // set up buffers
        // 3 floats per position (x, y, z), 4 floats per color, 8 bytes reserved per float
        vertexBuffer = ByteBuffer.allocateDirect(particles.size() * 3 * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The byte size is twice what 4-byte floats need, so the buffer has spare room; only the
        // first count*4 floats are written and drawn.
        colorBuffer = ByteBuffer.allocateDirect(particles.size() * 4 * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // start the camera where the origin is
        camera = new Particle(this);

        // Zero here means the first frame after a rebuild takes the acceleration-update branch.
        frameCounter = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // turn depth testing off. think like, if particle A was behind particle B, we want you to
        // be able to go through particle B to see particle A.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        // enable blending to make particles look cool:
        gl.glEnable(GL10.GL_BLEND);

        // performs transparency calculation based on the alpha
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Particles are created only once the GL surface exists, since the buffers are read by GL
        // calls in onDrawFrame.
        rebuildParticles();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;

        gl.glViewport(0, 0, width, height);

        // Makes a drag across half the screen height map to the edge of the trackball sphere.
        maxRadius = height * 0.5f;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // record time at the start of a frame
        long start = System.currentTimeMillis();
        if (rebuildRequested) {
            rebuildRequested = false;
            rebuildParticles();
        }
        // this is used to control the rate of particle acceleration updates

        frameCounter += 1;
        // Accelerations update every round(1/speed) frames, e.g. speed 0.25 gives every 4th frame.
        // A speed above 2 rounds to 0 and the modulo throws ArithmeticException.
        frameCounter %= roundToInt(1 / speed);

        previousX = currentX;
        previousY = currentY;
        currentX = touchX;
        currentY = touchY;

        // Converts screen pixels to coordinates centered on the view with y pointing up, e.g. a
        // touch at (0,0) on a 1080x1920 view gives (-540, 960).
        currentTouchVec.set(currentX - viewWidth / 2, -currentY + viewHeight / 2);
        previousTouchVec.set(previousX - viewWidth / 2, -previousY + viewHeight / 2);

        if (touchEnabled) {
            if (touching) {
                // project the previous touch point onto a sphere
                Vec3 previousPoint = new Vec3(previousTouchVec.x, previousTouchVec.y, 0);
                float distSquared = previousTouchVec.lengthSquared();
                // Points outside the sphere keep z = 0 and so sit on its rim after normalizing.
                if (distSquared <= maxRadius * maxRadius) {
                    previousPoint.z = squareRoot(maxRadius * maxRadius - distSquared);
                }

                // project the current touch point onto a sphere
                Vec3 currentPoint = new Vec3(currentTouchVec.x, currentTouchVec.y, 0);
                distSquared = currentTouchVec.lengthSquared();
                if (distSquared <= maxRadius * maxRadius) {
                    currentPoint.z = squareRoot(maxRadius * maxRadius - distSquared);
                }

                // normalize the vectors
                previousPoint.normalize();
                currentPoint.normalize();

                // cross product
                rotationAxis = currentPoint.cross(previousPoint);
                rotationAxis.normalize();

                // The dot product of two unit vectors is the cosine of the angle between them;
                // rounding can take it just past 1, where acos has no answer.
                spinSpeed = (float) Math.toDegrees(Math.acos(Math.min(1f, Vec3.dot(previousPoint, currentPoint))));

                gyroRotation.rotate(rotationAxis, rotationAxis);
            } else {
                spinSpeed *= .95f;
            }

            Matrix tmpRot = new Matrix();
            tmpRot.setAxisAngle(spinSpeed, rotationAxis.x, rotationAxis.y, rotationAxis.z);

            // Rotations accumulate into modelMatrix, so the cloud keeps its orientation after the
            // touch ends.
            modelMatrix.multiply(tmpRot);
        }

        if (randomBackground) {
            // Background shifts 1% of the way toward the next palette color per frame at speed 1,
            // reaching it after about 100 frames.
            bgBlend += 0.01f * speed;
            if (bgBlend > 1) {
                bgBlend = 0;
                bgColorFrom = bgColorTo;
                bgColorTo = floorToInt(randomScaled(colorPalette.length));
            }
            backgroundColor = blendColor(colorPalette[bgColorFrom], colorPalette[bgColorTo], bgBlend);
        }

        gl.glClearColor((float) Color.red(backgroundColor) / 255,
                (float) Color.green(backgroundColor) / 255,
                (float) Color.blue(backgroundColor) / 255, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The far plane of 100 matches the 100-unit radius particles are kept within around the
        // camera.
        GLU.gluPerspective(gl, 45.0f, viewWidth / viewHeight, 1f, 100f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // position the physical camera according to the preference:
        switch (cameraPosition) {
            case 0:
                GLU.gluLookAt(gl, 0f, 0f, 10f, 0f, 0f, 0f, 0f, 1f, 0f);
                break;
            case 1:
                // Offsets the view by 10*tan(pi/8), about 4.14 units, so the cloud center sits
                // lower or higher on screen; cases 3 and 4 scale the same offset by the aspect
                // ratio to shift sideways.
                GLU.gluLookAt(gl, 0f, -10f * tangent((float) (Math.PI / 8)), 10f, 0f,
                        -10f * tangent((float) (Math.PI / 8)), 0f, 0f, 1f, 0f);
                break;
            case 2:
                GLU.gluLookAt(gl, 0f, 10f * tangent((float) (Math.PI / 8)), 10f, 0f,
                        10f * tangent((float) (Math.PI / 8)), 0f, 0f, 1f, 0f);
                break;
            case 3:
                GLU.gluLookAt(gl, viewWidth / viewHeight * (10f * tangent((float) (Math.PI / 8))),
                        0f, 10f, viewWidth / viewHeight * (10f * tangent((float) (Math.PI / 8))),
                        0f, 0f, 0f, 1f, 0f);
                break;
            case 4:
                GLU.gluLookAt(gl, viewWidth / viewHeight * (-10f * tangent((float) (Math.PI / 8))),
                        0f, 10f, viewWidth / viewHeight * (-10f * tangent((float) (Math.PI / 8))),
                        0f, 0f, 0f, 1f, 0f);
                // Any other value adds no look-at, leaving the default modelview.
                break;
        }

        if(gyroEnabled && sensorAvailable){
            // Device orientation is applied before the touch rotation, so the touch spin happens
            // inside the sensor's frame.
            gl.glMultMatrixf(gyroRotation.getValues(null),0);
        }

        gl.glMultMatrixf(modelMatrix.getValues(null), 0);

        // scaling the cloud of points to match what's set in preferences:
        gl.glScalef(pointSize, pointSize, pointSize);

        // Particle coordinates span about ±100 units; this scale brings the cloud into the
        // 1-to-100 depth range of the projection.
        gl.glScalef(0.03f, 0.03f, 0.03f);

        // this is basically the AI aspect. we keep setting the cam to have a random acceleration
        // (which is then normalized and scaled to be within a certain range)
        // then we make sure the cam can't move faster than a certain speed
        // the cam moves with an acceleration changing direction every frame
        camera.acceleration.set(randomInRange(-0.02f, 0.02f), randomInRange(-0.02f, 0.02f), randomInRange(-0.02f, 0.02f));
        // Only the random direction is kept; the length is then set to 0.25 to 0.35.
        camera.acceleration.normalize();
        camera.acceleration.scale(randomInRange(0.25f, 0.35f));
        // Past 0.75 of maxSpeed (7.5 units per frame) the camera stops dead and starts
        // accelerating again.
        if (camera.velocity.length() > maxSpeed * 0.75f) {
            camera.velocity.set(0, 0, 0);
        }
        camera.velocity.add(Vec3.scaled(camera.acceleration, speed));
        camera.position.add(Vec3.scaled(camera.velocity, speed));

        // move the scene so that the camera particle is at the centre of the view
        gl.glTranslatef(-camera.position.x, -camera.position.y, -camera.position.z);

        // Particles chase the camera, so the cloud follows it as it wanders.
        for (Particle p : particles) {
            // only update the acceleration when the frame counter wraps around
            // set acceleration to point from the point towards the camera
            if (frameCounter == 0) {
                p.acceleration.set(Vec3.difference(camera.position, p.position));
                p.acceleration.normalize();
                p.acceleration.scale(randomInRange(0.25f, 0.75f));
                p.acceleration.scale(0.99f); // damp the acceleration slightly

                // reset the velocity if the point has become too fast
                if (p.velocity.length() > maxSpeed) {
                    p.velocity.set(0, 0, 0);
                }
                p.velocity.add(p.acceleration);
            }

            p.position.add(Vec3.scaled(p.velocity, speed));
            // if a point has moved further than 100 units from camera:
            if (p.position.distanceTo(camera.position) > 100f) {
                // this is a vector that's relative to zero, so it can't be used as a position
                Vec3 relativePosition = Vec3.difference(p.position, camera.position);
                // Pulls the particle back onto a 100-unit sphere around the camera on the
                // opposite side from where it left.
                relativePosition.clampLength(100);
                Vec3.differenceInto(camera.position, relativePosition, p.position);

                // if they're facing away from one another:
                Vec3 camRelativeToPoint = Vec3.difference(camera.position, p.position);
                // a negative dot product means an angle above pi/2: the particle moves away
                if (Vec3.dot(p.velocity, camRelativeToPoint) < 0) {
                    p.velocity.set(0, 0, 0);
                }
            }
        }

        // rewind the buffers to write the first position and color:
        ((Buffer) vertexBuffer).clear();
        ((Buffer) colorBuffer).clear();

        for (Particle p : particles) {
            // push the position to the buffer:
            vertexBuffer.put(p.position.x);
            vertexBuffer.put(p.position.y);
            vertexBuffer.put(p.position.z);
            // in rainbow mode the color follows the direction from the camera to the point:
            if (rainbowMode) {
                Vec3 relativeColor = Vec3.difference(p.position, camera.position);
                // As a unit vector, each channel is the share of the direction along its axis.
                relativeColor.normalize();
                colorBuffer.put(absValue(relativeColor.x));
                colorBuffer.put(absValue(relativeColor.y));
                colorBuffer.put(absValue(relativeColor.z));
                colorBuffer.put(opacity);
            } else if (gradientMode) {
                Vec3 relativeColor = Vec3.difference(p.position, camera.position);
                // Blends from gradientColor at the camera to fgColorTo at 100 units; the 100
                // matches the wrap distance, so the scale stays between 0 and 1.
                int finalColor = blendColor(gradientColor, fgColorTo, relativeColor.length() / 100);
                colorBuffer.put(Color.red(finalColor) / 255f);
                colorBuffer.put(Color.green(finalColor) / 255f);
                colorBuffer.put(Color.blue(finalColor) / 255f);
                colorBuffer.put(opacity);
            } else {
                // Static and "random" modes color every particle the same; "random" changes
                // gradientColor between frames.
                colorBuffer.put(Color.red(gradientColor) / 255f);
                colorBuffer.put(Color.green(gradientColor) / 255f);
                colorBuffer.put(Color.blue(gradientColor) / 255f);
                // this gets multiplied to the alpha per fragment, effectively becoming the
                // opacity of the particles
                colorBuffer.put(opacity);
            }
        }
        // rewind the buffers again
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) colorBuffer).position(0);

        // enable the arrays that are needed for loading vertex data
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Color arrays give each particle its own RGBA, with opacity as alpha for the blend
        // function set up in onSurfaceCreated.
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // and add data from these buffers
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

        // set up the colors for the next frame if color are cycling, for next call
        if (cycleColors) {
            // the .01 determines the step of the color change per frame, scaled by the speed
            fgBlend += 0.01f * speed;
            // When fgBlend passes 1 the target becomes the new start and a new random palette
            // target is picked; it may be the same color.
            if (fgBlend > 1) {
                fgBlend = 0;
                fgColorFrom = fgColorTo;
                fgColorTo = floorToInt(randomScaled(colorPalette.length));
            }
            gradientColor = blendColor(colorPalette[fgColorFrom], colorPalette[fgColorTo], fgBlend);
        }

        // each particle is drawn as a single point
        gl.glDrawArrays(GL10.GL_POINTS, 0, particles.size());

        // get time at end of frame
        long end = System.currentTimeMillis();

        // if rendering took less than 41 ms, then sleep for the remaining amount of time
        if (end - start < 41) {
            try {
                Thread.sleep(41 - (end - start));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only pairs with the visibility handling in the engine; the preference listener stays
     * registered.
     */
    public void unregisterSensors() {
        if(sensorAvailable) {
            sensorManager.unregisterListener(this);
        }
    }

    public void registerSensors() {
        if(sensorAvailable) {
            sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Applies the cloud color mode selected in the preferences.
     * @param colorSelection the preference value: a mode name or a color string
     */
    public void applyCloudColor(String colorSelection) {
        // All mode flags are cleared first so that switching modes never leaves two active.
        rainbowMode = false;
        cycleColors = false;
        gradientMode = false;

        /*
        *   Options are:
        * random   = the cloud color cycles between random palette colors
        * rainbow  = each particle is colored by its direction from the camera
        * fire     = blends between yellow and dark red by distance from the camera
        * redgray  = blends between gray and red by distance from the camera
        * custom   = user selected static color.
        */

        switch (colorSelection) {
            case "random":
                cycleColors = true;
                fgColorFrom = floorToInt(randomScaled(colorPalette.length));
                fgColorTo = floorToInt(randomScaled(colorPalette.length));
                fgBlend = 0;
                break;
            case "rainbow":
                rainbowMode = true;
                break;
            case "fire":
                gradientMode = true;
                // Palette entry 12 is the yellow used as the near color of the fire gradient.
                gradientColor = colorPalette[12];
                fgColorTo = Color.parseColor("#9C2A00");
                break;
            case "redgray":
                gradientMode = true;
                gradientColor = Color.parseColor("#2E2E2E");
                fgColorTo = Color.parseColor("#CA4A4B");
                break;
            default:
                /* The user has set a static color so the color attribute is set to the set color
                 */
                gradientColor = Color.parseColor(colorSelection);
                break;
        }
    }

    /**
     * Updates the settings when a preference changes. Changes to the point count, size and
     * camera position rebuild the particle system at the next frame, on the GL thread.
     * @param prefs the shared preference
     * @param key the individual key within the preference that has changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("pref_points")) {
            pointCount = Integer.parseInt(prefs.getString("pref_points", context.getString(R.string.pref_points_default)));
            rebuildRequested = true;
        }
        if (key.equals("pref_size")) {
            pointSize = Float.parseFloat(prefs.getString("pref_size", context.getString(R.string.pref_size_default)));
            // The size change only affects the glScalef call, but it still triggers a full rebuild
            // that resets the cloud.
            rebuildRequested = true;
        }
        if (key.equals("pref_position")) {
            cameraPosition = Integer.parseInt(prefs.getString("pref_position", context.getString(R.string.pref_position_default)));
            rebuildRequested = true;
        }
        if (key.equals("pref_backgroundColor")) {
            String bgColor = prefs.getString(key, context.getString(R.string.pref_backgroundColor_default));
            // some code to check whether the background color is random or not
            if (!bgColor.equals("random")) {
                backgroundColor = Color.parseColor(bgColor);
                randomBackground = false;
            } else {
                randomBackground = true;
                bgColorFrom = floorToInt(randomScaled(colorPalette.length));
                bgColorTo = floorToInt(randomScaled(colorPalette.length));
                bgBlend = 0;
            }
        }
        if (key.equals("pref_cloudColor")) {
            // the method applies the various color modes. see the documentation in that method.
            applyCloudColor(prefs.getString(key, context.getString(R.string.pref_cloudColor_default)));
        }
        if (key.equals("pref_opacity")) {
            opacity = Float.parseFloat(prefs.getString(key, context.getString(R.string.pref_opacity_default)));
        }
        if (key.equals("pref_speed")) {
            // A new speed also changes the acceleration update interval in onDrawFrame, which is
            // reduced modulo round(1/speed).
            speed = Float.parseFloat(prefs.getString(key, context.getString(R.string.pref_speed_default)));
        }
        if (key.equals("pref_gyroscope")) {
            gyroEnabled = prefs.getBoolean(key,Boolean.parseBoolean(context.getString(R.string.pref_gyroscope_default)));
        }
        if (key.equals("pref_touch")) {
            touchEnabled = prefs.getBoolean(key,Boolean.parseBoolean(context.getString(R.string.pref_touch_default)));
        }
    }

    // UTILITY METHODS:

    /**
     * @param in the float for which we want the floor value.
     * @return the floor of the float argument passed in.
     */
    public int floorToInt(float in) {
        return (int) Math.floor(in);
    }
    public int roundToInt(float in) {
        return Math.round(in);
    }
    public float randomScaled(float scale) {
        return random.nextFloat() * scale;
    }
    public float randomInRange(float min, float max) {
        return randomScaled(max - min) + min;
    }
    public int blendColor(int from, int to, float scale) {
        int a = (from >> 24) & 0xFF;
        int r = (from >> 16) & 0xFF;
        int g = (from >> 8) & 0xFF;
        int b = from & 0xFF;

        // Each channel moves scale of the way toward the target and is truncated to an int, e.g.
        // red 0 to 255 at 0.5 gives 127.
        a += (((to >> 24) & 0xFF) - a) * scale;
        r += (((to >> 16) & 0xFF) - r) * scale;
        g += (((to >> 8) & 0xFF) - g) * scale;
        b += ((to & 0xFF) - b) * scale;

        // Channels stay within 0 to 255 only while scale is between 0 and 1.
        return a << 24 | r << 16 | g << 8 | b;
    }
    public float absValue(float in) {
        return Math.abs(in);
    }
    public float tangent(float in) {
        return (float) Math.tan(in);
    }
    public float squareRoot(float in) {
        return (float) Math.sqrt(in);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float [] mat = new float[16];

        // Turns the rotation-vector reading into a 4x4 matrix, the size gyroRotation and
        // glMultMatrixf take.
        SensorManager.getRotationMatrixFromVector(mat,event.values);

        gyroRotation.set(mat);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
