package sid.maibach.quantumcloud;

import graphics.math.Vec3;

/**
 * The particle class.
 */
class Particle {

    /**
     * Stored but never read.
     */
    final CloudRenderer owner;

    Vec3 position;
    Vec3 velocity;
    Vec3 acceleration;

    float weight;

    public Particle(CloudRenderer owner) {
        this.owner = owner;

        position = new Vec3();
        velocity = new Vec3();
        acceleration = new Vec3();

        // Set but never used by the motion code.
        weight = 5;
    }
}
