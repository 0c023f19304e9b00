/*
 * End-to-end tests that load the plugin into a Host from its plugin.yml and drive it by commands,
 * fired events and tick advances. Each test calls enable first, which builds a new host, world and
 * plugin and joins a player holding an iron sword. Assertions then read the last message a sender
 * got, the entities left in the world and block types, so a check only sees what earlier steps
 * produced.
 */
package io.calnovia.siegecannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.calnovia.siegecannon.api.CannonDestroyEvent;
import io.calnovia.siegecannon.api.CannonFireEvent;
import io.calnovia.siegecannon.i18n.I18n;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Each job driven through the plug-in as the stand-in server loads it from plugin.yml. */
class SiegeCannonPluginTest {

    /**
     * A fresh data folder for each test; enable writes config.yml into it before loading, so the
     * plugin reads that file when it is enabled.
     */
    @TempDir File dir;
    Host host;
    World world;
    JavaPlugin plugin;
    Player steve;

    /** Writes config.yml (when given) into the data folder, then enables the plug-in. */
    void enable(String config) throws Exception {
        // An empty string writes nothing and leaves the plugin to write its default config, which
        // the first test checks.
        if (!config.isEmpty()) Files.writeString(new File(dir, "config.yml").toPath(), config);
        // Each call makes a new host and world, so a test may enable several times and then sees
        // only the latest world.
        host = new Host();
        world = host.createWorld();
        plugin = host.load(dir);
        steve = join(Locale.US);
        // Slot 0 holds a sword so tests can see it emptied on mounting and given back on leaving.
        steve.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
    }

    Player join(Locale locale) { return host.join("p", locale, new Location(world, 0.5, 64, 0.5)); }

    ArmorStand spawn() {
        host.command(steve, "cannon spawn");
        return (ArmorStand) entities(ArmorStand.class).get(0);
    }

    ArmorStand spawnAndMount() {
        ArmorStand stand = spawn();
        host.pluginManager().callEvent(new PlayerInteractAtEntityEvent(steve, stand));
        return stand;
    }

    void leftClick() {
        host.pluginManager().callEvent(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, null));
    }

    /**
     * World.getEntities drops invalid entities first, so removed cannons and exploded TNT no
     * longer appear.
     */
    List<Entity> entities(Class<?> type) { return world.getEntities().stream().filter(type::isInstance).toList(); }

    static String last(List<String> received) { return received.get(received.size() - 1); }

    @Test
    void enableWritesFilesAndDisableGivesItemBackAndRemovesCannons() throws Exception {
        File en = new File(dir, "lang/en_US.yml");
        en.getParentFile().mkdirs();
        // A partial en_US file with one custom line lets the test check that enabling adds the
        // missing keys yet keeps the user's text.
        Files.writeString(en.toPath(), "cannon:\n  mounted: Aboard!\n");
        enable("");
        assertTrue(new File(dir, "config.yml").isFile() && new File(dir, "lang/zh_CN.yml").isFile());
        var merged = YamlConfiguration.loadConfiguration(en);
        assertEquals("Aboard!", merged.getString("cannon.mounted"));
        assertTrue(merged.isString("cannon.occupied"));

        ArmorStand stand = spawnAndMount();
        assertNull(steve.getInventory().getItem(0));
        host.disable(plugin);
        assertEquals(Material.IRON_SWORD, steve.getInventory().getItem(0).getType());
        assertFalse(stand.isValid());
    }

    @Test
    void cannonCommand() throws Exception {
        enable("cannon:\n  tnt:\n    hp: 40\n");
        ArmorStand stand = spawn();
        assertEquals(Material.TNT, stand.getEquipment().getHelmet().getType());
        assertEquals(40.0, stand.getHealth());
        host.command(steve, "cannon list");
        assertEquals("- 0, 63, 0", last(steve.received()));
        // Mounting first shows that /cannon remove also hands the gunner's sword back.
        host.pluginManager().callEvent(new PlayerInteractAtEntityEvent(steve, stand));
        host.command(steve, "cannon remove");
        assertFalse(stand.isValid());
        assertEquals(Material.IRON_SWORD, steve.getInventory().getItem(0).getType());
        host.command(steve, "cannon remove");
        assertEquals("No cannon within 5 blocks.", last(steve.received()));

        host.command(steve, "cannon spawn");
        var console = host.console().received();
        host.command(host.console(), "cannon removeall");
        assertEquals("Removed 1 cannons.", last(console));
        host.command(host.console(), "cannon spawn");
        assertEquals("Only a player can do that.", last(console));
        host.command(host.console(), "cannon fly");
        assertEquals("Usage: /cannon <spawn|remove|list|removeall>", last(console));
    }

    @Test
    void mountRefusesSecondPlayerAndDismountGivesItemBack() throws Exception {
        enable("");
        ArmorStand stand = spawnAndMount();
        assertEquals(stand, steve.getVehicle());
        Player alex = join(Locale.US);
        host.pluginManager().callEvent(new PlayerInteractAtEntityEvent(alex, stand));
        assertEquals("Someone is already manning this cannon.", last(alex.received()));
        assertNull(alex.getVehicle());

        steve.leaveVehicle();
        assertEquals(Material.IRON_SWORD, steve.getInventory().getItem(0).getType());
        assertEquals("You leave the cannon.", last(steve.received()));
    }

    @Test
    void fireChecksArcThenLaunchesAfterIgnitionUnlessStopped() throws Exception {
        enable("");
        ArmorStand stand = spawnAndMount();
        // The stand took steve's yaw of 0 at spawn; yaw 90 lies outside the default arc, while yaw
        // 30 lies inside it.
        steve.setRotation(90f, 0f);
        leftClick();
        assertEquals("That is outside the cannon's firing arc.", last(steve.received()));
        steve.setRotation(30f, 0f);
        leftClick();
        // No TNT after 19 ticks but one after 20, so the default ignition takes 20 ticks.
        host.advance(19);
        assertTrue(entities(TNTPrimed.class).isEmpty());
        host.advance(1);
        Entity tnt = entities(TNTPrimed.class).get(0);
        assertTrue(tnt.getPersistentDataContainer().has(new NamespacedKey(plugin, "cannon_tnt"), PersistentDataType.BYTE));
        leftClick();
        // Clicked at tick 0 and again at tick 20 with 30 ticks left, so the cooldown runs 50 ticks
        // from the click; 30 ticks read as 1.5s.
        assertEquals("Reloading: 1.5s left.", last(steve.received()));

        host.advance(50);
        leftClick();
        // Leaving during the ignition aborts the shot, so no TNT appears once the 20 ticks pass.
        steve.leaveVehicle();
        host.advance(20);
        assertTrue(entities(TNTPrimed.class).isEmpty());
        host.pluginManager().callEvent(new PlayerInteractAtEntityEvent(steve, stand));
        // The 20 plus 30 ticks since the aborted click outlast the 50-tick cooldown, so only the
        // cancelling listener below can stop the next shot.
        host.advance(30);
        host.pluginManager().registerEvents(new Listener() {
            @EventHandler public void cancel(CannonFireEvent event) { event.setCancelled(true); }
        }, plugin);
        leftClick();
        host.advance(20);
        assertTrue(entities(TNTPrimed.class).isEmpty());
    }

    /** Counts the stone in the cube under the gunner, filling it first when asked. */
    long stoneCube(boolean fill) {
        // x and z run from -7 to 7 and y from 58 to 63, so the cube holds 15 * 6 * 15 = 1350
        // blocks.
        long stone = 0;
        for (int x = -7; x <= 7; x++) {
            for (int y = 58; y <= 63; y++) {
                for (int z = -7; z <= 7; z++) {
                    if (fill) world.getBlockAt(x, y, z).setType(Material.STONE);
                    if (world.getBlockAt(x, y, z).getType() == Material.STONE) stone++;
                }
            }
        }
        return stone;
    }

    /** Fires one cannon shot into the stone cube; returns the stone left. */
    long shootIntoStone(String config) throws Exception {
        enable(config);
        stoneCube(true);
        spawnAndMount();
        leftClick();
        host.advance(80);
        return stoneCube(false);
    }

    @Test
    void cannonExplosionSortsBlocksIntoBands() throws Exception {
        String bands = "cannon:\n  tnt:\n    protect-blocks: %s\n    explosion:\n      falling-probability: %s\n      destroy-probability: %s\n";
        // With protect-blocks on, even a falling probability of 1 leaves all 1350 stone in place.
        assertEquals(15 * 6 * 15, shootIntoStone(bands.formatted(true, 1, 0)));
        assertEquals(15 * 6 * 15, shootIntoStone(bands.formatted(false, 0, 0)));
        long afterDestroyBand = shootIntoStone(bands.formatted(false, 0, 1));
        // A destroy probability of 1 removes more than 60 stone and makes no falling blocks.
        assertTrue(afterDestroyBand < 15 * 6 * 15 - 60 && entities(FallingBlock.class).isEmpty());
        assertEquals(afterDestroyBand, shootIntoStone(bands.formatted(false, 1, 0)));
        // A falling probability of 1 empties the same blocks, yet only 60 of them become falling
        // stone, which matches the per-tick budget the last check relies on.
        assertEquals(60, entities(FallingBlock.class).size());
        assertEquals(Material.STONE, ((FallingBlock) entities(FallingBlock.class).get(0)).getBlockData().getMaterial());

        // A TNT the cannon did not launch clears the block it sits on but adds no falling blocks.
        world.spawn(new Location(world, 0.5, 58, 0.5), TNTPrimed.class, t -> t.setFuseTicks(1));
        host.advance(1);
        assertTrue(entities(FallingBlock.class).size() == 60 && world.getBlockAt(0, 58, 0).getType().isAir());

        // The falling-block budget is per server tick, also while day time stands still.
        world.setDaylightCycle(false);
        for (int shot = 0; shot < 2; shot++) {
            stoneCube(true);
            leftClick();
            host.advance(80);
        }
        // Two more shots, 80 ticks apart, each add 60, so 60 + 60 + 60 = 180: the budget renews
        // with the server tick even though day time is frozen.
        assertEquals(180, entities(FallingBlock.class).size());
    }

    @Test
    void cannonTntHurtsOnlyMonsters() throws Exception {
        enable("cannon:\n  tnt:\n    damage-multiplier: 0.5\n");
        List<Double> base = new ArrayList<>();
        host.pluginManager().registerEvents(new Listener() {
            // LOWEST runs before the plugin's own handler, so this records the monster's damage
            // before the multiplier scales it.
            @EventHandler(priority = EventPriority.LOWEST) public void on(EntityDamageByEntityEvent e) {
                if (e.getEntity() instanceof Monster) base.add(e.getDamage());
            }
        }, plugin);
        Monster monster = world.spawn(new Location(world, 0.5, 65, 5), Monster.class, m -> { });
        spawnAndMount();
        leftClick();
        host.advance(80);
        // Steve keeps his full 20 health, so the cannon's TNT does not hurt the gunner.
        assertEquals(20.0, steve.getHealth());
        // A base damage d leaves 20 - d * 0.5; a base of 8, for example, leaves 16.
        assertEquals(20.0 - base.get(0) * 0.5, monster.getHealth(), 1e-9);
    }

    @Test
    void cannonDamageRules() throws Exception {
        enable("");
        Player chen = join(Locale.SIMPLIFIED_CHINESE);
        ArmorStand stand = spawn();
        stand.damage(5, steve);
        assertEquals("You can't damage a cannon.", last(steve.received()));
        stand.damage(5, world.spawn(stand.getLocation(), Projectile.class, a -> a.setShooter(chen)));
        // Health is still the default 100 after both steve's hit and the projectile shot by chen.
        assertEquals(100.0, stand.getHealth());
        Monster zombie = world.spawn(stand.getLocation(), Monster.class, m -> { });
        // A monster's hit does land: 99 taken from 100 leaves 1.
        stand.damage(99, zombie);
        assertEquals(1.0, stand.getHealth());

        List<CannonDestroyEvent> destroyed = new ArrayList<>();
        host.pluginManager().registerEvents(new Listener() {
            @EventHandler public void on(CannonDestroyEvent e) { destroyed.add(e); }
        }, plugin);
        // The last point fires one CannonDestroyEvent, removes the stand and tells each player in
        // their own language.
        stand.damage(1, zombie);
        assertEquals(1, destroyed.size());
        assertFalse(stand.isValid());
        assertEquals("A cannon was destroyed at 0, 63, 0!", last(steve.received()));
        assertEquals("位于 0, 63, 0 的火炮被摧毁了！", last(chen.received()));
    }

    @Test
    void messagesFollowLocale() throws Exception {
        enable("");
        I18n i18n = I18n.load(plugin);
        // A Traditional Chinese client gets the Simplified Chinese text.
        assertEquals("你离开了火炮。", i18n.get(join(Locale.TRADITIONAL_CHINESE), "cannon.dismounted"));
        Player pierre = join(Locale.FRANCE);
        // A French client falls back to the English text.
        assertEquals("You leave the cannon.", i18n.get(pierre, "cannon.dismounted"));
        assertEquals("cannon.none", i18n.get(pierre, "cannon.none"));
        // Placeholders are passed as a name followed by its value, so seconds fills in 0.5.
        assertEquals("Reloading: 0.5s left.", i18n.get(pierre, "cannon.cooldown", "seconds", "0.5"));
    }

    @Test
    void configValuesAreClamped() throws Exception {
        // hp 0, a 500-degree yaw limit and -5 ignition ticks are all out of range and get clamped:
        // health becomes 1, yaw 179 is accepted and the TNT is out within one tick.
        enable("cannon:\n  tnt:\n    hp: 0\n    yaw-limit-deg: 500\n    ignition-ticks: -5\n");
        ArmorStand stand = spawnAndMount();
        assertEquals(1.0, stand.getHealth());
        steve.setRotation(179f, 0f);
        leftClick();
        host.advance(1);
        assertEquals(1, entities(TNTPrimed.class).size());
    }
}
