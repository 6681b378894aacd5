// Stand-in for Minecraft's ItemStack: an item, a count, an NBT tag and a hover name.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private Component hoverName;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public Component getHoverName() {
        return hoverName != null ? hoverName : Component.literal(String.valueOf(item));
    }

    /**
     * Keeps the name in a field, not in the stack's tag as Minecraft does, so getTag never shows
     * it.
     */
    public ItemStack setHoverName(Component name) {
        hoverName = name;
        return this;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
