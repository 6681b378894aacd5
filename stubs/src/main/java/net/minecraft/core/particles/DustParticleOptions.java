// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

import java.util.Locale;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Stored unclamped here; Minecraft clamps scale to 0.01–4.0.
        this.scale = scale;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "dust %.2f %.2f %.2f %.2f", color.x, color.y, color.z, scale);
    }
}
