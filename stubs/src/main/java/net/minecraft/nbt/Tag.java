// Stand-in for Minecraft's NBT Tag: a value that a CompoundTag holds.
package net.minecraft.nbt;

public interface Tag {
}
