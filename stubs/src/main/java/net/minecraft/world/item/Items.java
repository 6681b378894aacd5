// Stand-in for Minecraft's Items: the vanilla items the mod looks up.
package net.minecraft.world.item;

/**
 * Unlike Minecraft, these items are built directly and never registered.
 */
public class Items {
    public static final Item GRAY_STAINED_GLASS_PANE = new Item("gray_stained_glass_pane");
    public static final Item LIME_DYE = new Item("lime_dye");
    public static final Item GRAY_DYE = new Item("gray_dye");
    public static final Item BARRIER = new Item("barrier");
    public static final Item ARROW = new Item("arrow");
    public static final Item PAPER = new Item("paper");
    public static final Item GOLD_BLOCK = new Item("gold_block");
    public static final Item DIAMOND_BLOCK = new Item("diamond_block");
    public static final Item CRYING_OBSIDIAN = new Item("crying_obsidian");
}
