// Stand-in for the game and Forge's mod loader: boots a single-player world with the mod loaded and takes typed commands.
package standin;

import net.mcreator.jujutsucraft.entity.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

public final class Game {
    private static final String BOOK = "jujutsu_kaisen_gt_2:random_cursed_technique_book";

    private Game() {}

    /**
     * Registers the JujutsuCraft mobs and the GT add-on's book, constructs the @Mod class and registers every
     * @Mod.EventBusSubscriber class, posts RegisterCommandsEvent, then opens a level with one player, an operator, at 0 80 0.
     */
    public static ServerPlayer boot() throws Exception {
        registerJujutsuCraft();
        ForgeRegistries.ITEMS.register(BOOK, new Item(BOOK));
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) type.getConstructor().newInstance();
        }
        for (Class<?> type : classes) {
            // Registers on the Forge bus whatever the annotation's dist and bus say; Forge's
            // loader skips subscribers for other dists and puts Bus.MOD ones on the mod's own bus.
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                MinecraftForge.EVENT_BUS.register(Class.forName(type.getName(), true, type.getClassLoader()));
            }
        }
        MinecraftServer server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerPlayer player = new ServerPlayer(server, new ServerLevel(), "Dev");
        player.setPermissionLevel(4); // the single-player owner, with cheats on, is an operator
        player.setPos(0, 80, 0);
        player.level().addFreshEntity(player);
        return player;
    }

    /** Runs n server ticks 50 ms apart: each living entity ticks, then the player's START and END ticks. */
    public static void tick(ServerPlayer player, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            for (Entity entity : player.level().getAllEntities()) {
                if (!(entity instanceof LivingEntity)) continue;
                entity.tickCount++;
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent((LivingEntity) entity));
            }
            // Posts both player phases after all living ticks, with nothing between them; in
            // Minecraft START comes before the player's own living tick and END after it.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            // Sleeps a fixed 50 ms after the work, so each tick lasts longer than the 50 ms a
            // Minecraft server aims for.
            Thread.sleep(50);
        }
    }

    public static void main(String[] args) throws Exception {
        ServerPlayer player = boot();
        System.out.println("Ready. Type /<command>, spawn <entity id>, tick <n> or click <slot>.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            try {
                if (line.trim().startsWith("/")) {
                    player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
                } else if (words.length == 2 && words[0].equals("spawn")) {
                    spawn(player, words[1]);
                } else if (words.length == 2 && words[0].equals("tick")) {
                    tick(player, Integer.parseInt(words[1]));
                } else if (words.length == 2 && words[0].equals("click")) {
                    player.containerMenu.clicked(Integer.parseInt(words[1]), 0, ClickType.PICKUP, player);
                } else if (!line.isBlank()) {
                    System.out.println("Unknown input: " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("Failed: " + e);
            }
            if (player.containerMenu instanceof ChestMenu) printMenu((ChestMenu) player.containerMenu);
        }
    }

    private static void spawn(ServerPlayer player, String id) {
        Optional<EntityType<?>> type = EntityType.byString(id);
        if (type.isEmpty()) {
            System.out.println("Unknown entity: " + id);
            return;
        }
        Entity entity = type.get().create(player.level());
        entity.setPos(player.getX() + 2, player.getY(), player.getZ());
        player.level().addFreshEntity(entity);
        System.out.println("Spawned " + id + " with texture " + ((JujutsuMobEntity) entity).getTexture());
    }

    private static void printMenu(ChestMenu menu) {
        for (int row = 0; row < 6; row++) {
            StringBuilder line = new StringBuilder();
            for (int column = 0; column < 9; column++) {
                if (column > 0) line.append(" | ");
                ItemStack stack = menu.slots.get(row * 9 + column).getItem();
                line.append(stack.isEmpty() ? "" : stack.getHoverName().getString().replaceAll("§.", ""));
            }
            System.out.println(line);
        }
    }

    /** Every class of each class path entry that holds a META-INF/mods.toml, loaded without initialising it. */
    private static List<Class<?>> modClasses() throws Exception {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (Files.isRegularFile(root.resolve("META-INF/mods.toml"))) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(file -> names.add(root.relativize(file).toString().replace('\\', '/')));
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(entry)) {
                    if (jar.getEntry("META-INF/mods.toml") != null) jar.stream().map(ZipEntry::getName).forEach(names::add);
                }
            }
        }
        names.sort(null);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith(".class")) classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Game.class.getClassLoader()));
        }
        return classes;
    }

    private static void registerJujutsuCraft() {
        EntityType.register("jujutsucraft:sukuna", SukunaEntity::new);
        EntityType.register("jujutsucraft:sukuna_perfect", SukunaPerfectEntity::new);
        EntityType.register("jujutsucraft:sukuna_fushiguro", SukunaFushiguroEntity::new);
        EntityType.register("jujutsucraft:gojo_satoru", GojoSatoruEntity::new);
        EntityType.register("jujutsucraft:gojo_satoru_school_days", GojoSatoruSchoolDaysEntity::new);
        EntityType.register("jujutsucraft:itadori_yuji", ItadoriYujiEntity::new);
        EntityType.register("jujutsucraft:itadori_yuji_shibuya", ItadoriYujiShibuyaEntity::new);
        EntityType.register("jujutsucraft:itadori_yuji_shinjuku", ItadoriYujiShinjukuEntity::new);
        EntityType.register("jujutsucraft:okkotsu_yuta", OkkotsuYutaEntity::new);
        EntityType.register("jujutsucraft:okkotsu_yuta_culling_game", OkkotsuYutaCullingGameEntity::new);
        EntityType.register("jujutsucraft:fushiguro_megumi", FushiguroMegumiEntity::new);
        EntityType.register("jujutsucraft:fushiguro_megumi_shibuya", FushiguroMegumiShibuyaEntity::new);
        EntityType.register("jujutsucraft:fushiguro_toji", FushiguroTojiEntity::new);
        EntityType.register("jujutsucraft:fushiguro_toji_bug", FushiguroTojiBugEntity::new);
        EntityType.register("jujutsucraft:zenin_maki", ZeninMakiEntity::new);
        EntityType.register("jujutsucraft:zenin_maki_culling_game", ZeninMakiCullingGameEntity::new);
        EntityType.register("jujutsucraft:nobara_kugisaki", NobaraKugisakiEntity::new);
        EntityType.register("jujutsucraft:todo_aoi", TodoAoiEntity::new);
        EntityType.register("jujutsucraft:nanami_kento", NanamiKentoEntity::new);
        EntityType.register("jujutsucraft:inumaki_toge", InumakiTogeEntity::new);
        EntityType.register("jujutsucraft:kashimo_hajime", KashimoHajimeEntity::new);
        EntityType.register("jujutsucraft:ryu", RyuEntity::new);
        EntityType.register("jujutsucraft:ishigori_ryu", IshigoriRyuEntity::new);
        EntityType.register("jujutsucraft:uro_takako", UroTakakoEntity::new);
        EntityType.register("jujutsucraft:uraume", UraumeEntity::new);
        EntityType.register("jujutsucraft:higuruma_hiromi", HigurumaHiromiEntity::new);
        EntityType.register("jujutsucraft:kusakabe_atsuya", KusakabeAtsuyaEntity::new);
        EntityType.register("jujutsucraft:zenin_ogi", ZeninOgiEntity::new);
        EntityType.register("jujutsucraft:zenin_naoya", ZeninNaoyaEntity::new);
        EntityType.register("jujutsucraft:mahito", MahitoEntity::new);
        EntityType.register("jujutsucraft:jogo", JogoEntity::new);
        EntityType.register("jujutsucraft:hanami", HanamiEntity::new);
        EntityType.register("jujutsucraft:dagon", DagonEntity::new);
        EntityType.register("jujutsucraft:choso", ChosoEntity::new);
        EntityType.register("jujutsucraft:kechizu", KechizuEntity::new);
        EntityType.register("jujutsucraft:eso", EsoEntity::new);
        EntityType.register("jujutsucraft:zenin_naoya_cursed_spirit", ZeninNaoyaCursedSpiritEntity::new);
        EntityType.register("jujutsucraft:rika", RikaEntity::new);
        EntityType.register("jujutsucraft:rika_2", Rika2Entity::new);
        EntityType.register("jujutsucraft:eight_handled_sword_divergent_sila_divine_general_mahoraga", EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity::new);
        EntityType.register("jujutsucraft:merged_beast_agito", MergedBeastAgitoEntity::new);
        EntityType.register("jujutsucraft:nue", NueEntity::new);
        EntityType.register("jujutsucraft:tiger_funeral", TigerFuneralEntity::new);
        EntityType.register("jujutsucraft:cursed_spirit_grade_04", CursedSpiritGrade04Entity::new);
        EntityType.register("jujutsucraft:cursed_spirit_grade_13", CursedSpiritGrade13Entity::new);
        EntityType.register("jujutsucraft:cursed_spirit_grade_05", CursedSpiritGrade05Entity::new);
        EntityType.register("jujutsucraft:transfigured_human", TransfiguredHumanEntity::new);
        EntityType.register("jujutsucraft:curse_user", CurseUserEntity::new);
        EntityType.register("jujutsucraft:divine_dog_black", DivineDogBlackEntity::new);
        EntityType.register("jujutsucraft:divine_dog_white", DivineDogWhiteEntity::new);
        EntityType.register("jujutsucraft:great_serpent", GreatSerpentEntity::new);
        EntityType.register("jujutsucraft:max_elephant", MaxElephantEntity::new);
        EntityType.register("jujutsucraft:piercing_ox", PiercingOxEntity::new);
        EntityType.register("jujutsucraft:round_deer", RoundDeerEntity::new);
    }
}
