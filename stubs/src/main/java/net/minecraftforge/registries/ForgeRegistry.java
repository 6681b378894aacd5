// Stand-in for Forge's ForgeRegistry: values by id.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new HashMap<>();

    public void register(String id, V value) {
        values.put(new ResourceLocation(id), value);
    }

    public V getValue(ResourceLocation id) {
        // Unknown ids give null; Forge's item registry returns air.
        return values.get(id);
    }
}
