package com.fenralio.shinymobs;

/**
 * No added particle systems here.
 */
public final class GoatjoEndRodExtraParticleFix {
    /**
     * Not instantiable, and the class holds no members.
     */
    private GoatjoEndRodExtraParticleFix() {}
}
