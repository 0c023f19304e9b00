package io.calnovia.siegecannon.bukkit.fx;

import io.papermc.paper.entity.TeleportFlag;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/** Sounds, particles and recoil of a cannon shot. */
public final class FireFx {

    private final JavaPlugin plugin;

    public FireFx(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Fuse sound, then sparks and smoke at the cannon body each tick for {@code ticks} ticks. */
    public void playCannonIgnitionLoop(Location anchor, int ticks) {
        var world = anchor.getWorld();
        world.playSound(anchor, Sound.ENTITY_TNT_PRIMED, SoundCategory.MASTER, 1.0f, 1.0f);
        new BukkitRunnable() {
            int left = ticks;
            @Override public void run() {
                // Post-decrement: with ticks 3 the body runs three times and the fourth run
                // cancels; ticks of 0 or less only plays the fuse sound.
                if (left-- <= 0) { cancel(); return; }
                // The final true forces the particles to show beyond the usual particle view
                // range.
                world.spawnParticle(Particle.ELECTRIC_SPARK, anchor, 4, 0.15, 0.15, 0.15, 0.02, null, true);
                world.spawnParticle(Particle.SMOKE, anchor, 2, 0.1, 0.1, 0.1, 0.01, null, true);
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** Several fire sounds layered at the muzzle: a deep blast, a crack and a whoosh. */
    public void playCannonFireLayered(Location muzzle) {
        var world = muzzle.getWorld();
        world.playSound(muzzle, Sound.ENTITY_GENERIC_EXPLODE, SoundCategory.MASTER, 2.0f, 0.6f);
        world.playSound(muzzle, Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST, SoundCategory.MASTER, 1.5f, 0.8f);
        world.playSound(muzzle, Sound.ENTITY_BLAZE_SHOOT, SoundCategory.MASTER, 1.0f, 0.7f);
    }

    /** Kicks the view pitch by pitchDegrees (negative is up), then eases it back over ticks. */
    public void recoilView(Player player, float pitchDegrees, int ticks) {
        // Read once, so pitch changes the gunner makes during the recoil are overwritten; yaw is
        // re-read each tick and stays free.
        float basePitch = player.getLocation().getPitch();
        player.setRotation(player.getLocation().getYaw(), basePitch + pitchDegrees);
        new BukkitRunnable() {
            int step = 0;
            @Override public void run() {
                step++;
                // The kick shrinks linearly to zero: -6 degrees over 3 ticks gives -4, -2, then 0,
                // ending at basePitch.
                float kick = pitchDegrees * (ticks - step) / ticks;
                player.setRotation(player.getLocation().getYaw(), basePitch + kick);
                if (step >= ticks) cancel();
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /** Pushes the stand distance blocks back against its facing, and returns it after ticks. */
    public void recoilStand(ArmorStand stand, double distance, int ticks) {
        Location home = stand.getLocation();
        // getDirection includes pitch, so a stand with any pitch is also pushed up or down.
        Location pushed = home.clone().subtract(home.getDirection().multiply(distance));
        // A stand carrying its gunner only moves on Paper when told to keep its passengers.
        stand.teleport(pushed, TeleportFlag.EntityState.RETAIN_PASSENGERS);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Skipped if the stand was removed meanwhile.
            if (stand.isValid()) stand.teleport(home, TeleportFlag.EntityState.RETAIN_PASSENGERS);
        }, ticks);
    }
}
