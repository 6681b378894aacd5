package com.fenralio.shinymobs;

/**
 * This hook intentionally does nothing.
 */
public final class GoatjoGalaxyParticleHook {
}
