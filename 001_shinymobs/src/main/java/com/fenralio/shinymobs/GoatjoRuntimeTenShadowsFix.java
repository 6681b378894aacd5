package com.fenralio.shinymobs;

public final class GoatjoRuntimeTenShadowsFix {
    /**
     * Immutable pair of variant and base strings.
     */
    public static final class Marker {
        public final String variant;
        public final String base;

        public Marker(String variant, String base) {
            this.variant = variant;
            this.base = base;
        }
    }

    private GoatjoRuntimeTenShadowsFix() {}
}
