// Example run on the Paper server stand-in (see README): it does the server's part and no more.
package standin;

import java.nio.file.Files;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class Example {

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        World world = host.createWorld();
        // — wait
        for (int i = 0; i < 169; i++) world.getBlockAt(i % 13 - 6, 63, i / 13 - 6).setType(Material.STONE);
        JavaPlugin plugin = host.load(Files.createTempDirectory("siegecannon").toFile());
        Player steve = host.join("Steve", Locale.US, new Location(world, 0.5, 64, 0.5, 0f, 20f));
        steve.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
        System.out.println(steve.getName() + ", holding " + held(steve) + ", runs /cannon spawn, right-clicks the cannon, left-clicks");
        host.command(steve, "cannon spawn");
        Entity stand = world.getEntities().stream().filter(e -> e instanceof ArmorStand).findFirst().orElseThrow();
        host.pluginManager().callEvent(new PlayerInteractAtEntityEvent(steve, stand));
        System.out.println("Riding the cannon: " + stand.equals(steve.getVehicle()) + ", holding " + held(steve));
        host.pluginManager().callEvent(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, null));
        boolean launched = false;
        while (host.tick() < 400) {
            host.advance(1);
            boolean tnt = world.getEntities().stream().anyMatch(e -> e instanceof TNTPrimed);
            if (tnt && !launched) System.out.println("Tick " + host.tick() + ": the cannon fires its TNT");
            if (launched && !tnt) break;
            launched |= tnt;
        }
        long thrown = world.getEntities().stream().filter(e -> e instanceof FallingBlock).count();
        long air = 0;
        for (int i = 0; i < 169; i++) air += world.getBlockAt(i % 13 - 6, 63, i / 13 - 6).getType().isAir() ? 1 : 0;
        System.out.println("Tick " + host.tick() + ": the TNT explodes; " + air + " of 169 stone blocks broken, "
                + thrown + " of them thrown up; Steve's health " + steve.getHealth() + "; sounds " + world.playedSounds()
                + "; " + world.spawnedParticles().size() + " particles");
        System.out.println("Steve was told: " + steve.received());
        host.disable(plugin);
        System.out.println("Plug-in disabled: cannon gone " + !stand.isValid() + ", Steve holds " + held(steve));
    }

    private static String held(Player player) {
        ItemStack item = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        return item == null ? "nothing" : item.getType().name();
    }
}
