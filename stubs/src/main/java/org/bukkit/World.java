// Paper API stand-in (see README).
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private Long frozenDayTime;

    /** Creates the entity, runs the function on it before it joins the world, and returns it. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        T entity;
        try {
            entity = type.getConstructor(Location.class).newInstance(location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), e);
        }
        function.accept(entity);
        return addEntity(entity);
    }

    /** Stand-in only: an entity the server made joins this world. */
    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        return List.copyOf(entities);
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(x, y, z));
    }

    /** Day time, which stands still while the daylight cycle is off. */
    public long getFullTime() { return frozenDayTime != null ? frozenDayTime : Bukkit.getCurrentTick(); }

    /** Stand-in only: the daylight-cycle game rule. */
    public void setDaylightCycle(boolean on) { frozenDayTime = on ? null : getFullTime(); }

    public Item dropItemNaturally(Location location, ItemStack item) {
        return spawn(location, Item.class, i -> i.setItemStack(item));
    }

    /**
     * Sounds and particles are only recorded here; Bukkit sends them to nearby players.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        sounds.add(sound);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        particles.add(particle);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) {
        particles.add(particle);
    }

    /** Stand-in only: the sounds played and particles spawned here, oldest first. */
    public List<Sound> playedSounds() { return sounds; }
    public List<Particle> spawnedParticles() { return particles; }
}
