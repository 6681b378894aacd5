package com.fenralio.shinymobs;

/**
 * No registry-level end rod suppression here.
 */
public final class GoatjoEndRodRegistryParticleFix {
    /**
     * Not instantiable, and the class holds no members.
     */
    private GoatjoEndRodRegistryParticleFix() {}
}
