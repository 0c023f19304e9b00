/*
 * Runs TNT cannons built from invisible armor stands: settings are read and clamped once in the
 * constructor, each spawned cannon is registered by its stand's UUID, and mounting stashes the
 * rider's held item until dismount. Firing runs from tryFire through a yaw-arc check, an ignition
 * guard, the core cooldown and a cancellable CannonFireEvent. It then goes to beginIgnition, which
 * marks the stand as igniting and schedules launchTnt after ignitionTicks. launchTnt spawns tagged
 * primed TNT and starts a per-tick trail task. The byStand, mountStates and ignitingStands
 * collections are shared by these methods and by the scheduled callbacks, and shutdown restores
 * stashed items before removing every registered stand.
 */
package io.calnovia.siegecannon.bukkit.service;

import io.calnovia.siegecannon.api.CannonDestroyEvent;
import io.calnovia.siegecannon.api.CannonFireEvent;
import io.calnovia.siegecannon.bukkit.fx.FireFx;
import io.calnovia.siegecannon.core.TntCannon;
import io.calnovia.siegecannon.i18n.I18n;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class TntCannonService {

    /**
     * Key under which launchTnt stores a byte 1 in each spawned TNT's persistent data; exposed
     * through cannonTntKey() so other code can recognise cannon TNT.
     */
    private final NamespacedKey cannonTntKey;
    private final double power;
    private final int fuseTicks;
    /**
     * Derived from the configured seconds at 20 ticks per second, e.g. the default 2.5 s gives 50
     * ticks.
     */
    private final long cooldownTicks;
    private final float yield;
    private final double damageMultiplier;
    private final double yawLimitDeg;
    private final int ignitionTicks;
    /**
     * Stands are spawned this far below the requested location, and beginIgnition adds it back to
     * place effects on the visible cannon body.
     */
    private final double visualYOffset;
    private final double hp;
    private final boolean useCustomModel;

    private final JavaPlugin plugin;
    private final I18n i18n;
    private final FireFx fireFx;

    /**
     * Registry of live cannons; spawn adds entries and remove, removeAll, destroy and shutdown
     * take them out.
     */
    private final Map<UUID, Instance> byStand = new HashMap<>();
    /**
     * Held slot and cloned held item per mounted player; an entry's presence means the item is
     * already stashed.
     */
    private final Map<UUID, MountState> mountStates = new HashMap<>();
    /**
     * Stands with a pending delayed launch; tryFire refuses to fire these so one ignition cannot
     * queue a second launch.
     */
    private final Set<UUID> ignitingStands = new HashSet<>();

    /**
     * Number of trail-task runs skipped before any flame particles appear.
     */
    private static final int TRAIL_WARMUP_TICKS = 6;

    public TntCannonService(JavaPlugin plugin, I18n i18n) {
        this.plugin = plugin;
        this.i18n = i18n;
        this.fireFx = new FireFx(plugin);

        this.cannonTntKey = new NamespacedKey(plugin, "cannon_tnt");

        // Every numeric setting is read with a default and passed through a clamp helper, so a
        // value such as power=15 is logged and replaced by 10.0.
        var cfg = plugin.getConfig();
        this.power = clampDouble(plugin, "cannon.tnt.power",
                cfg.getDouble("cannon.tnt.power", 2.3), 0.1, 10.0);
        this.fuseTicks = clampInt(plugin, "cannon.tnt.fuse-ticks",
                cfg.getInt("cannon.tnt.fuse-ticks", 50), 1, 200);

        double cooldownSeconds = clampDouble(plugin, "cannon.tnt.cooldown-seconds",
                cfg.getDouble("cannon.tnt.cooldown-seconds", 2.5), 0.1, 600.0);
        // The cast truncates, e.g. 0.12 s becomes 2.4 and then 2 ticks.
        this.cooldownTicks = (long) Math.max(1.0, cooldownSeconds * 20.0);

        this.yield = (float) clampDouble(plugin, "cannon.tnt.yield",
                cfg.getDouble("cannon.tnt.yield", 6.0), 0.5, 12.0);
        this.damageMultiplier = clampDouble(plugin, "cannon.tnt.damage-multiplier",
                cfg.getDouble("cannon.tnt.damage-multiplier", 1.0), 0.0, 100.0);

        this.visualYOffset = clampDouble(plugin, "cannon.tnt.visual-y-offset",
                cfg.getDouble("cannon.tnt.visual-y-offset", 0.9375), -2.0, 4.0);

        this.yawLimitDeg = clampDouble(plugin, "cannon.tnt.yaw-limit-deg",
                cfg.getDouble("cannon.tnt.yaw-limit-deg", 45.0), 1.0, 180.0);

        this.ignitionTicks = clampInt(plugin, "cannon.tnt.ignition-ticks",
                cfg.getInt("cannon.tnt.ignition-ticks", 20), 0, 200);
        this.hp = clampDouble(plugin, "cannon.tnt.hp",
                cfg.getDouble("cannon.tnt.hp", 100.0), 1.0, 1024.0);

        // Whether to apply the custom item model to the ArmorStand's head item. Default true.
        this.useCustomModel = cfg.getBoolean("cannon.model.use-custom", true);

        plugin.getLogger().info(
                "[TntCannon] config loaded: yawLimitDeg=" + yawLimitDeg
                        + " cooldownTicks=" + cooldownTicks
                        + " hp=" + hp
                        + " damageMultiplier=" + damageMultiplier
                        + " useCustomModel=" + useCustomModel);
    }

    /** Clamp a numeric configuration value into [min, max]; warn on out-of-range. */
    private static double clampDouble(JavaPlugin plugin, String key, double v, double min, double max) {
        if (v < min) {
            plugin.getLogger().warning("[config] " + key + "=" + v + " below " + min + ", clamped to " + min);
            return min;
        }
        if (v > max) {
            plugin.getLogger().warning("[config] " + key + "=" + v + " above " + max + ", clamped to " + max);
            return max;
        }
        return v;
    }

    /**
     * Integer counterpart of clampDouble with the same rules: it logs and returns the violated
     * bound, otherwise returns the value unchanged.
     */
    private static int clampInt(JavaPlugin plugin, String key, int v, int min, int max) {
        if (v < min) {
            plugin.getLogger().warning("[config] " + key + "=" + v + " below " + min + ", clamped to " + min);
            return min;
        }
        if (v > max) {
            plugin.getLogger().warning("[config] " + key + "=" + v + " above " + max + ", clamped to " + max);
            return max;
        }
        return v;
    }


    public double damageMultiplier() { return damageMultiplier; }
    public NamespacedKey cannonTntKey() { return cannonTntKey; }

    /**
     * Java's % keeps the dividend's sign, so after it the angle lies in (-360, 360) and one shift
     * brings it into [-180, 180); e.g. 170 - (-170) = 340 wraps to -20.
     */
    private static float wrapDegrees(float a) {
        a %= 360f;
        if (a >= 180f) a -= 360f;
        else if (a < -180f) a += 360f;
        return a;
    }


    /**
     * Spawns the stand lowered by visualYOffset with pitch zeroed, registers it, and pairs it with
     * a core TntCannon that gets its own random UUID, separate from the stand's.
     */
    public Instance spawn(Location loc) {
        Location spawnAt = loc.clone().subtract(0, visualYOffset, 0);
        spawnAt.setPitch(0f);
        ArmorStand stand = spawnAt.getWorld().spawn(spawnAt, ArmorStand.class, s -> {
            s.setInvulnerable(false);
            // Use the configured hp as the stand's max health.
            AttributeInstance maxHealthAttr = s.getAttribute(Attribute.MAX_HEALTH);
            if (maxHealthAttr != null) maxHealthAttr.setBaseValue(hp);
            s.setHealth(hp);
            s.setGravity(false);
            s.setBasePlate(false);
            s.setArms(false);
            s.setVisible(false);
            s.setCustomNameVisible(false);
            // Not a marker, so the stand keeps a hitbox and can be hit and ridden.
            s.setMarker(false);
            s.getEquipment().setHelmet(createCannonVisualItem());
        });
        TntCannon core = new TntCannon(UUID.randomUUID(), cooldownTicks);
        Instance inst = new Instance(core, stand);
        byStand.put(stand.getUniqueId(), inst);
        return inst;
    }

    private ItemStack createCannonVisualItem() {
        // Always TNT; the custom item model is only applied when enabled in config.
        ItemStack item = new ItemStack(Material.TNT);
        if (useCustomModel) {
            // The model key is fixed under the "siegecannon" namespace and does not depend on the
            // plugin's own key.
            item.editMeta(m -> m.setItemModel(new NamespacedKey("siegecannon", "cannon_tnt")));
        }
        return item;
    }

    /**
     * Returns null for a UUID that is not a registered cannon stand.
     */
    public Instance findByStand(UUID standId) { return byStand.get(standId); }

    /**
     * Returns false without side effects when the UUID is unknown; otherwise it removes the entity
     * and then the registry entry.
     */
    public boolean remove(UUID standId) {
        Instance inst = byStand.get(standId);
        if (inst == null) return false;
        inst.stand.remove();
        byStand.remove(standId);
        return true;
    }

    /**
     * The best distance starts at maxRadius², so only stands strictly inside the radius can win,
     * e.g. radius 3 gives 9, a stand at d²=4 is picked and one at d²=9 is not. Stands in other
     * worlds are skipped before distanceSquared is called.
     */
    public Instance findNearest(Location origin, double maxRadius) {
        double maxSq = maxRadius * maxRadius;
        double best = maxSq;
        Instance found = null;
        for (Instance inst : byStand.values()) {
            if (!inst.stand.getWorld().equals(origin.getWorld())) continue;
            double d = inst.stand.getLocation().distanceSquared(origin);
            if (d < best) {
                best = d;
                found = inst;
            }
        }
        return found;
    }

    /**
     * Returns an immutable snapshot, so later spawns or removals do not change a list already
     * handed out.
     */
    public List<Instance> listAll() { return List.copyOf(byStand.values()); }

    /**
     * Iterates over a copy of the values and returns the count taken before the map is cleared.
     */
    public int removeAll() {
        int n = byStand.size();
        for (Instance inst : List.copyOf(byStand.values())) inst.stand.remove();
        byStand.clear();
        return n;
    }

    /**
     * Destroy a cannon: spawn a layered explosion (explosion + large_smoke + cloud,
     * with destroy sound), fire {@link CannonDestroyEvent} for extension listeners,
     * broadcast "cannon destroyed at ..." to all online players, then remove the
     * entity and clear byStand.
     */
    public void destroy(Instance inst) {
        var standId = inst.stand.getUniqueId();
        var loc = inst.stand.getLocation();
        var world = loc.getWorld();

        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.6f, 0.7f);
        world.spawnParticle(Particle.EXPLOSION, loc, 3, 0.4, 0.4, 0.4, 0.0);
        world.spawnParticle(Particle.LARGE_SMOKE, loc, 30, 0.6, 0.6, 0.6, 0.05);
        world.spawnParticle(Particle.CLOUD, loc, 20, 0.5, 0.5, 0.5, 0.05);

        // The event is called after the effects but before removal, so listeners still see a live
        // stand and its location.
        Bukkit.getPluginManager().callEvent(new CannonDestroyEvent(inst.cannon, loc));

        // Block coordinates are taken once and reused for every player's localized message.
        int bx = loc.getBlockX(), by = loc.getBlockY(), bz = loc.getBlockZ();
        for (var pl : Bukkit.getOnlinePlayers()) {
            pl.sendMessage(Component.text(i18n.get(pl, "cannon.destroyed",
                    "x", String.valueOf(bx),
                    "y", String.valueOf(by),
                    "z", String.valueOf(bz))));
        }

        inst.stand.remove();
        byStand.remove(standId);
    }

    /**
     * The core decides occupancy; only when it accepts the player is the player seated, the held
     * item stashed and confirmation shown.
     */
    public void tryMount(Player player, Instance inst) {
        if (!inst.cannon.tryOccupy(player.getUniqueId())) {
            player.sendActionBar(Component.text(i18n.get(player, "cannon.occupied")));
            return;
        }
        inst.stand.addPassenger(player);
        applyMountState(player);
        player.sendActionBar(Component.text(i18n.get(player, "cannon.mounted")));
    }

    /**
     * Releases the seat in the core and then returns any stashed held item.
     */
    public void handleDismount(Player player, Instance inst) {
        inst.cannon.release(player.getUniqueId());
        restoreMountState(player);
        player.sendActionBar(Component.text(i18n.get(player, "cannon.dismounted")));
    }

    private void applyMountState(Player player) {
        // Early return keeps a repeat call from overwriting the stashed item with the now-empty
        // hand.
        if (mountStates.containsKey(player.getUniqueId())) return;
        var slot = player.getInventory().getHeldItemSlot();
        var original = player.getInventory().getItem(slot);
        // Cloned so that later changes to the inventory slot cannot alter the snapshot.
        ItemStack snapshot = original == null ? null : original.clone();
        mountStates.put(player.getUniqueId(), new MountState(slot, snapshot));
        player.getInventory().setItem(slot, null);
    }

    /**
     * Puts the stash back into the original slot if that slot is empty or air. Otherwise the item
     * goes to any free inventory space and leftovers drop at the player's feet. The slot is
     * reselected only when the item went back into it.
     */
    private void restoreMountState(Player player) {
        MountState state = mountStates.remove(player.getUniqueId());
        if (state == null) return;
        ItemStack snapshot = state.mainHand();
        ItemStack currentInSlot = player.getInventory().getItem(state.slot());
        boolean slotIsEmpty = currentInSlot == null || currentInSlot.getType().isAir();
        if (slotIsEmpty) {
            player.getInventory().setItem(state.slot(), snapshot);
        } else if (snapshot != null) {
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(snapshot);
            leftover.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        }
        if (snapshot != null && slotIsEmpty) {
            player.getInventory().setHeldItemSlot(state.slot());
        }
    }

    private record MountState(int slot, ItemStack mainHand) {}

    /**
     * Checks run in a fixed order: firing arc, pending ignition, core cooldown, then the
     * cancellable event. With the default 45° limit, a delta of -20° passes and 60° is refused.
     */
    public void tryFire(Player player, Instance inst) {
        var playerYaw = player.getLocation().getYaw();
        var standYaw = inst.stand.getLocation().getYaw();
        var delta = wrapDegrees(playerYaw - standYaw);
        if (Math.abs(delta) > yawLimitDeg) {
            player.sendActionBar(Component.text(i18n.get(player, "cannon.out_of_arc")));
            return;
        }

        // Reject while a previous fire is still igniting (ignitionTicks delay).
        if (ignitingStands.contains(inst.stand.getUniqueId())) {
            player.sendActionBar(Component.text(i18n.get(player, "cannon.igniting")));
            return;
        }

        var nowTick = Bukkit.getCurrentTick();
        // Results other than COOLING_DOWN and FIRED fall to the empty default and send no message.
        switch (inst.cannon.tryFire(player.getUniqueId(), nowTick)) {
            case COOLING_DOWN -> {
                // Remaining ticks are shown as seconds with one decimal, e.g. 30 ticks become
                // "1.5".
                long leftTicks = inst.cannon.remainingCooldownTicks(nowTick);
                String msg = i18n.get(player, "cannon.cooldown",
                        "seconds", String.format("%.1f", leftTicks / 20.0));
                player.sendActionBar(Component.text(msg));
            }
            case FIRED -> {
                // Cancellable event fired once the cooldown check passes; muzzle is 0.8 blocks ahead of the eye.
                Vector dir = player.getEyeLocation().getDirection();
                // This muzzle only feeds the event; launchTnt recomputes it from the eye position
                // at launch time, after the player may have turned.
                Location muzzle = player.getEyeLocation().add(dir.clone().multiply(0.8));
                CannonFireEvent event = new CannonFireEvent(player, inst.cannon, muzzle);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return;

                beginIgnition(player, inst);
            }
            default -> {
            }
        }
    }

    /** Start ignition; schedule actual launch after ignitionTicks. */
    private void beginIgnition(Player player, Instance inst) {
        UUID standId = inst.stand.getUniqueId();
        // Marked before scheduling so that tryFire calls during the delay are refused.
        ignitingStands.add(standId);

        // FX anchor uses the cannon body rather than the player's eye position.
        Location anchor = inst.stand.getLocation().clone().add(0, visualYOffset, 0);
        fireFx.playCannonIgnitionLoop(anchor, ignitionTicks);
        player.sendActionBar(Component.text(i18n.get(player, "cannon.igniting")));

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Cleared first on every path, so an aborted launch does not leave the stand blocked
            // from firing.
            ignitingStands.remove(standId);
            // Stand gone, player offline, or player no longer riding the stand → cancel.
            if (!inst.stand.isValid()) return;
            if (!player.isOnline()) return;
            if (!inst.stand.equals(player.getVehicle())) return;
            launchTnt(player, inst);
        }, ignitionTicks);
    }

    /** Spawn TNT + muzzle VFX + layered fire sound + recoil. */
    private void launchTnt(Player player, Instance inst) {
        // Direction is read again at launch, so aiming changes made during ignition take effect.
        Vector dir = player.getEyeLocation().getDirection();
        Location muzzle = player.getEyeLocation().add(dir.clone().multiply(0.8));
        TNTPrimed tnt = muzzle.getWorld().spawn(muzzle, TNTPrimed.class, t -> {
            t.setFuseTicks(fuseTicks);
            t.setVelocity(dir.clone().multiply(power));
            t.setYield(yield);
            t.setSource(player);
            // Tags the TNT with cannonTntKey so it can be identified as cannon-fired.
            t.getPersistentDataContainer().set(cannonTntKey, PersistentDataType.BYTE, (byte) 1);
        });

        // Muzzle FX: a subtle cloud + small smoke puffs (no flame).
        muzzle.getWorld().spawnParticle(Particle.CLOUD, muzzle, 6, 0.15, 0.15, 0.15, 0.02, null, true);
        muzzle.getWorld().spawnParticle(Particle.SMOKE, muzzle, 4, 0.1, 0.1, 0.1, 0.01, null, true);
        fireFx.playCannonFireLayered(muzzle);
        fireFx.recoilView(player, -6f, 4);
        fireFx.recoilStand(inst.stand, 0.20, 3);

        // Custom trail: 3 small_flame tail-particles, starting after a short warmup.
        startTrail(tnt);
    }


    /** 3 small_flame particles trailing the TNT, evenly spaced along the velocity vector.
     *  Skips first TRAIL_WARMUP_TICKS so sparks don't flash at barrel-adjacent launch. */
    private void startTrail(TNTPrimed tnt) {
        // Distances in blocks behind the TNT, against its motion; with velocity (0,0,2) the
        // normalized back vector is (0,0,1), giving flames at z-0.15, z-0.45 and z-0.75.
        final double[] offsets = {0.15, 0.45, 0.75};
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                // Stops the repeating task once the TNT has exploded or been removed.
                if (!tnt.isValid() || tnt.isDead()) { cancel(); return; }
                // Post-increment means runs with ticks 0 to 5 return early, so the first particles
                // appear on the seventh run.
                if (ticks++ < TRAIL_WARMUP_TICKS) return;

                Vector vel = tnt.getVelocity();
                // Below a squared speed of 1e-6 (0.001 blocks per tick) normalizing would be
                // meaningless, so one flame is placed at the TNT instead.
                if (vel.lengthSquared() < 1.0e-6) {
                    // Nearly stationary — fall back to a single small_flame at the TNT.
                    tnt.getWorld().spawnParticle(Particle.SMALL_FLAME,
                            tnt.getLocation(), 1, 0, 0, 0, 0, null, true);
                    return;
                }
                Vector back = vel.clone().normalize();
                for (double d : offsets) {
                    Location tail = tnt.getLocation().clone().subtract(back.clone().multiply(d));
                    tnt.getWorld().spawnParticle(Particle.SMALL_FLAME,
                            tail, 1, 0, 0, 0, 0, null, true);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Restores stashes for online players and drops entries for offline ones, then removes every
     * registered stand.
     */
    public void shutdown() {
        // Force-restore any mounted players so their inventories are not stuck
        // with a null main hand if the plugin is reloaded mid-mount.
        for (UUID uuid : List.copyOf(mountStates.keySet())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) restoreMountState(p);
            else mountStates.remove(uuid);
        }

        for (Instance inst : byStand.values()) inst.stand.remove();
        byStand.clear();
    }

    /**
     * Pairs a core TntCannon with its armor stand; spawn creates one and registers it under the
     * stand's UUID.
     */
    public static final class Instance {
        private final TntCannon cannon;
        private final ArmorStand stand;

        Instance(TntCannon cannon, ArmorStand stand) {
            this.cannon = cannon;
            this.stand = stand;
        }

        public TntCannon cannon() { return cannon; }
        public ArmorStand stand() { return stand; }
    }
}
