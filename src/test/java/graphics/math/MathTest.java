/*
 * Checks Vec3 and Matrix against hand-worked numbers, comparing floats through assertVec or
 * assertArrayEquals with a small tolerance.
 */
package graphics.math;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathTest {

    static void assertVec(float x, float y, float z, Vec3 v) {
        assertArrayEquals(new float[] {x, y, z}, new float[] {v.x, v.y, v.z}, 1e-5f);
    }

    @Test
    public void lengthsChangeOnlyAsAsked() {
        Vec3 v = new Vec3(3, 0, 4);
        v.clampLength(10);
        assertVec(3, 0, 4, v);
        // (3, 0, 4) is 5 long, so the clamp to 10 left it alone and this clamp to 2.5 halves it to
        // (1.5, 0, 2).
        v.clampLength(2.5f);
        assertVec(1.5f, 0, 2, v);
        v.setLength(10);
        assertVec(6, 0, 8, v);
        v.normalize();
        assertVec(0.6f, 0, 0.8f, v);

        // A zero length skips the scale inside setLength, so nothing divides by zero and the
        // vector stays (0, 0, 0).
        Vec3 zero = new Vec3();
        zero.normalize();
        zero.setLength(5);
        assertVec(0, 0, 0, zero);
    }

    @Test
    public void productsAndDifferences() {
        Vec3 x = new Vec3(1, 0, 0);
        Vec3 y = new Vec3(0, 1, 0);
        assertVec(0, 0, 1, x.cross(y));
        assertVec(0, 0, -1, y.cross(x));
        assertEquals(32, Vec3.dot(new Vec3(1, 2, 3), new Vec3(4, 5, 6)), 0);

        Vec3 a = new Vec3(5, 7, 9);
        Vec3 b = new Vec3(1, 2, 3);
        assertVec(4, 5, 6, Vec3.difference(a, b));
        // b is input and output at once; the three differences are computed as arguments before
        // out.set writes, giving (1-5, 2-7, 3-9).
        Vec3.differenceInto(b, a, b);
        assertVec(-4, -5, -6, b);
    }

    @Test
    public void rotationsFollowOpenGL() {
        Matrix quarterTurn = new Matrix();
        quarterTurn.setAxisAngle(90, 0, 0, 1);
        Vec3 v = new Vec3(1, 0, 0);
        quarterTurn.rotate(v, v);
        assertVec(0, 1, 0, v);

        // this x m applies m first, as glMultMatrixf does
        Matrix translated = new Matrix();
        // Column-major, so the 5 at index 12 is the fourth column's x: a translation by 5 along x.
        translated.set(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 5, 0, 0, 1});
        translated.multiply(quarterTurn);
        float[] values = translated.getValues(null);
        // The quarter turn fills the first two columns; the translation column survives because
        // quarterTurn's fourth column is (0, 0, 0, 1).
        assertArrayEquals(new float[] {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 5, 0, 0, 1}, values, 1e-6f);

        Matrix none = new Matrix();
        // A zero axis has length 0, so setAxisAngle returns right after setIdentity and the 45
        // degrees are ignored.
        none.setAxisAngle(45, 0, 0, 0);
        assertArrayEquals(new Matrix().getValues(null), none.getValues(null), 0);
    }
}
