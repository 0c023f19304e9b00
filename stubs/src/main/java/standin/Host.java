// Stand-in for the Paper server (see README): the server's own controls and scheduler.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** One server: its plug-ins, worlds, scheduled tasks and tick count. Making one makes it current. */
public final class Host implements BukkitScheduler {

    private static Host current;

    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<World> worlds = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Console console = new Console();
    private long tick;

    public Host() { current = this; }

    public static Host current() { return current; }
    public PluginManager pluginManager() { return pluginManager; }
    public long tick() { return tick; }
    public List<World> worlds() { return worlds; }
    public Console console() { return console; }

    public World createWorld() {
        worlds.add(new World());
        return worlds.get(worlds.size() - 1);
    }

    public Player join(String name, Locale locale, Location at) { return at.getWorld().addEntity(new Player(at, name, locale)); }

    /** Loads the plug-in that plugin.yml on the classpath names, gives it its data folder, and enables it. */
    public JavaPlugin load(File dataFolder) throws IOException, ReflectiveOperationException {
        FileConfiguration description;
        try (Reader reader = new InputStreamReader(
                Host.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        var plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(description, dataFolder);
        pluginManager.enablePlugin(plugin);
        plugins.add(plugin);
        return plugin;
    }

    public void disable(JavaPlugin plugin) {
        pluginManager.disablePlugin(plugin);
        plugins.remove(plugin);
    }

    /** Runs a command line such as "cannon spawn"; false when no plug-in has the command. */
    public boolean command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        return false;
    }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, period);
        task.nextRun = tick + Math.max(0L, delay);
        tasks.add(task);
        return task;
    }

    /** Each tick runs the tasks that are due, then counts down every primed TNT's fuse. */
    public void advance(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.nextRun > tick || !tasks.contains(task)) continue;
                task.runnable.run();
                // A period of 0 or less makes the task run once and then cancel itself in this
                // stub, whereas Bukkit's own scheduler turns a period of 0 into 1 and repeats the
                // task every tick.
                if (task.period > 0) task.nextRun = tick + task.period;
                else task.cancel();
            }
            for (World world : worlds) {
                for (Entity entity : world.getEntities()) {
                    if (!(entity instanceof TNTPrimed tnt) || !tnt.isValid()) continue;
                    tnt.setFuseTicks(tnt.getFuseTicks() - 1);
                    if (tnt.getFuseTicks() <= 0) explode(tnt);
                }
            }
        }
    }

    /**
     * Lists the non-air blocks within the yield in an EntityExplodeEvent and breaks those still
     * listed after it, then damages each living entity in that radius, less with distance.
     */
    private void explode(TNTPrimed tnt) {
        Location center = tnt.getLocation();
        World world = center.getWorld();
        double radius = tnt.getYield();
        int reach = (int) Math.ceil(radius);
        List<Block> blocks = new ArrayList<>();
        for (int x = -reach; x <= reach; x++) {
            for (int y = -reach; y <= reach; y++) {
                for (int z = -reach; z <= reach; z++) {
                    Block block = world.getBlockAt(center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z);
                    Location middle = new Location(world, block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5);
                    // Every non-air block whose centre lies within the yield is listed, whatever
                    // its blast resistance, unlike the game, which traces rays from the blast that
                    // resistant blocks can stop.
                    if (!block.getType().isAir() && middle.distanceSquared(center) <= radius * radius) blocks.add(block);
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(tnt, blocks);
        pluginManager.callEvent(event);
        for (Block block : event.blockList()) block.setType(Material.AIR);
        for (Entity entity : world.getEntities()) {
            double impact = 1.0 - Math.sqrt(entity.getLocation().distanceSquared(center)) / radius;
            // Damage here ignores cover between the blast and the entity, unlike the game, which
            // scales it by how much of the entity the explosion can reach.
            if (entity instanceof LivingEntity living && impact >= 0) living.damage((impact * impact + impact) * 7.0 * radius + 1.0, tnt);
        }
        tnt.remove();
    }

    private final class Task implements BukkitTask {

        private final Runnable runnable;
        private final long period;
        private long nextRun;

        Task(Runnable runnable, long period) {
            this.runnable = runnable;
            this.period = period;
        }

        @Override public void cancel() { tasks.remove(this); }
    }

    /** The server console: keeps what it is told. */
    public static final class Console implements CommandSender {

        private final List<String> received = new ArrayList<>();

        @Override public void sendMessage(Component message) { received.add(PlainTextComponentSerializer.plainText().serialize(message)); }
        public List<String> received() { return received; }
    }
}
