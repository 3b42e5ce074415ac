package graphics.math;

import java.util.Arrays;

/**
 * A 4x4 matrix of floats in OpenGL's column-major order, as glMultMatrixf reads them.
 */
public class Matrix {

    /**
     * Column-major: the element in column c, row r is values[c * 4 + r], so a translation sits in
     * values[12..14].
     */
    final float[] values = new float[16];

    // the identity
    public Matrix() {
        setIdentity();
    }

    private void setIdentity() {
        Arrays.fill(values, 0);
        // Indices 0, 5, 10 and 15 are the diagonal in column-major order.
        values[0] = values[5] = values[10] = values[15] = 1;
    }

    // copies the 16 values, column-major
    public void set(float[] m) {
        System.arraycopy(m, 0, values, 0, 16);
    }

    /**
     * Copies the 16 values into out, which is allocated when null, and returns it.
     */
    public float[] getValues(float[] out) {
        if (out == null) {
            out = new float[16];
        }
        System.arraycopy(values, 0, out, 0, 16);
        return out;
    }

    /**
     * Sets this matrix to this x m, as glMultMatrixf does to the current matrix.
     */
    public void multiply(Matrix m) {
        // A fresh array is needed because m may be this matrix, and summing in place would read
        // values already overwritten.
        float[] result = new float[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                for (int k = 0; k < 4; k++) {
                    // result(row, column) is the sum over k of this(row, k) * m(k, column).
                    result[column * 4 + row] += values[k * 4 + row] * m.values[column * 4 + k];
                }
            }
        }
        set(result);
    }

    /**
     * Sets this matrix to a rotation of angle degrees about the axis (x, y, z), as glRotatef
     * does; a zero axis gives the identity.
     */
    public void setAxisAngle(float angle, float x, float y, float z) {
        // Only the upper 3x3 is written below, so starting from the identity leaves the
        // translation and bottom row cleared.
        setIdentity();
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length == 0) {
            return;
        }
        x /= length;
        y /= length;
        z /= length;

        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        float t = 1 - c;

        values[0] = t * x * x + c;
        values[1] = t * x * y + s * z;
        values[2] = t * x * z - s * y;
        values[4] = t * x * y - s * z;
        values[5] = t * y * y + c;
        values[6] = t * y * z + s * x;
        values[8] = t * x * z + s * y;
        values[9] = t * y * z - s * x;
        values[10] = t * z * z + c;
    }

    /**
     * Writes into out the vector in turned by this matrix's rotation; in and out may be the same.
     */
    public void rotate(Vec3 in, Vec3 out) {
        // Only the upper 3x3 is read, so a translation is ignored. All three components are
        // computed before out.set, which lets in and out be one object.
        out.set(values[0] * in.x + values[4] * in.y + values[8] * in.z,
                values[1] * in.x + values[5] * in.y + values[9] * in.z,
                values[2] * in.x + values[6] * in.y + values[10] * in.z);
    }
}
