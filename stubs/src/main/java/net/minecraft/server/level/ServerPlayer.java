// Stand-in for Minecraft's ServerPlayer: its server, command source, menus and the sounds it is sent (printed).
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;

import java.util.Locale;
import java.util.OptionalInt;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandSourceStack createCommandSourceStack() {
        // The level comes from the field set by setPermissionLevel, 0 by default, unlike
        // Minecraft, which reads the player's op level from the server.
        return new CommandSourceStack((ServerLevel) level(), new Vec3(getX(), getY(), getZ()), this, permissionLevel);
    }

    /** The player's op level, which its command source carries: 0 unless set. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** Builds the provider's menu with the next container id and makes it the open one. */
    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // A menu that is already open is replaced without being closed in this stub, whereas
        // Minecraft closes it first.
        containerMenu = menu;
        System.out.println("[screen " + getName().getString() + "] " + provider.getDisplayName().getString());
        return OptionalInt.of(containerCounter);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println(String.format(Locale.ROOT, "[sound for %s] %s at %.1f %.1f %.1f volume %.2f pitch %.2f", getName().getString(), sound, getX(), getY(), getZ(), volume, pitch));
    }
}
