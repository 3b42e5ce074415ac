package graphics.math;

/**
 * A vector of three floats, used for particle positions, velocities and touch points.
 */
public class Vec3 {

    /**
     * Fields are public and changed in place, so a vector held elsewhere sees every set, add or
     * scale.
     */
    public float x;
    public float y;
    public float z;

    public Vec3() {
    }

    public Vec3(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // a 2-D point, such as a touch on the screen
    public void set(float x, float y) {
        set(x, y, 0);
    }

    /**
     * Works when v is this vector, since the three values are read before any is written.
     */
    public void set(Vec3 v) {
        set(v.x, v.y, v.z);
    }

    public void add(Vec3 v) {
        set(x + v.x, y + v.y, z + v.z);
    }

    public void scale(float s) {
        set(x * s, y * s, z * s);
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public float lengthSquared() {
        return dot(this, this);
    }

    public float distanceTo(Vec3 v) {
        return difference(this, v).length();
    }

    /**
     * Makes this vector one unit long; a zero vector has no direction and stays zero.
     */
    public void normalize() {
        setLength(1);
    }

    /**
     * Keeps the direction and sets the length; a zero vector stays zero.
     */
    public void setLength(float length) {
        float current = length();
        // Skipping a zero length avoids 0 / 0, which would make every component NaN.
        if (current > 0) {
            // Example: (3, 0, 4) has length 5, so setLength(10) scales by 2 to (6, 0, 8).
            scale(length / current);
        }
    }

    /**
     * Shortens this vector to max when it is longer; a shorter one is left as it is.
     */
    public void clampLength(float max) {
        if (length() > max) {
            setLength(max);
        }
    }

    // this x v, as a new vector
    public Vec3 cross(Vec3 v) {
        // Right-handed: x cross y gives z, and swapping the operands flips the sign.
        return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public static float dot(Vec3 a, Vec3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    // a - b, as a new vector
    public static Vec3 difference(Vec3 a, Vec3 b) {
        Vec3 out = new Vec3();
        differenceInto(a, b, out);
        return out;
    }

    // stores a - b in out
    public static void differenceInto(Vec3 a, Vec3 b, Vec3 out) {
        // out may be a or b, because all three differences are computed before out.set.
        out.set(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    // v * s, as a new vector
    public static Vec3 scaled(Vec3 v, float s) {
        return new Vec3(v.x * s, v.y * s, v.z * s);
    }
}
