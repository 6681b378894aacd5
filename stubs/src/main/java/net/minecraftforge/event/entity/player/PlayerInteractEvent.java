// Stand-in for Forge's PlayerInteractEvent: a player right-clicks with an item, in the air or on a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Forge's version extends PlayerEvent, holds the hand, position and face, and reads the stack from
 * the player's hand.
 */
public class PlayerInteractEvent extends LivingEvent {
    private final ItemStack stack;

    public PlayerInteractEvent(Player player, ItemStack stack) {
        super(player);
        this.stack = stack;
    }

    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, ItemStack stack) {
            super(player, stack);
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, ItemStack stack) {
            super(player, stack);
        }
    }
}
