// Stand-in for OpenGL ES 1 (GL10): no GPU or EGL runs here, so this GL10 draws nothing and
// records what the renderer hands it, frame by frame (each glClear starts a new frame's record).
package javax.microedition.khronos.opengles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class RecordingGL implements InvocationHandler {

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, this);

    public float[] clearColor;
    public int drawMode;
    public int drawCount;
    public FloatBuffer vertices;
    public FloatBuffer colors;
    public final List<float[]> scales = new ArrayList<>();
    public final List<float[]> matrices = new ArrayList<>();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "glClearColor":
                clearColor = new float[] {(Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]};
                break;
            case "glClear":
                scales.clear();
                matrices.clear();
                break;
            case "glDrawArrays":
                drawMode = (Integer) args[0];
                drawCount = (Integer) args[2];
                break;
            case "glVertexPointer":
                vertices = (FloatBuffer) args[3];
                break;
            case "glColorPointer":
                colors = (FloatBuffer) args[3];
                break;
            case "glScalef":
                scales.add(new float[] {(Float) args[0], (Float) args[1], (Float) args[2]});
                break;
            case "glMultMatrixf":
                matrices.add(((float[]) args[0]).clone());
                break;
        }
        // Every GL call returns null here, so a GL10 method with a primitive return, such as
        // glGetError, would throw NullPointerException through the proxy, where a real GL10
        // returns a value.
        return null;
    }
}
