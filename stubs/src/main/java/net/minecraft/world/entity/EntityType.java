// Stand-in for Minecraft's EntityType and its registry of entity ids.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Registering an id twice here quietly replaces the earlier type.
 */
public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> REGISTRY = new LinkedHashMap<>();

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final ResourceLocation id;
    private final EntityFactory<T> factory;

    private EntityType(ResourceLocation id, EntityFactory<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory) {
        EntityType<T> type = new EntityType<>(new ResourceLocation(id), factory);
        REGISTRY.put(type.id.toString(), type);
        return type;
    }

    public static Optional<EntityType<?>> byString(String id) {
        return Optional.ofNullable(REGISTRY.get(new ResourceLocation(id).toString()));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return type.id;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }
}
