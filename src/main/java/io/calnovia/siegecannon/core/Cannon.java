/*
 * Tracks which player occupies a cannon and limits firing with a per-cannon cooldown measured in
 * ticks. tryOccupy claims the seat, and release frees it only for the same player. tryFire checks
 * the occupant and the elapsed ticks before it records the fire tick. remainingCooldownTicks reads
 * that same recorded tick.
 */
package io.calnovia.siegecannon.core;

import java.util.UUID;

public abstract class Cannon {

    protected final UUID id;
    private UUID occupantId;
    /**
     * Long.MIN_VALUE means the cannon has never fired. Both readers check for it before
     * subtracting, because nowTick minus Long.MIN_VALUE would overflow.
     */
    private long lastFireTick = Long.MIN_VALUE;
    private final long cooldownTicks;

    protected Cannon(UUID id, long cooldownTicks) {
        this.id = id;
        this.cooldownTicks = cooldownTicks;
    }

    public UUID id() {
        return id;
    }

    public UUID occupantId() {
        return occupantId;
    }

    public boolean isOccupied() {
        return occupantId != null;
    }

    public long cooldownTicks() {
        return cooldownTicks;
    }

    public long lastFireTick() {
        return lastFireTick;
    }

    public boolean tryOccupy(UUID playerId) {
        // Calling this again with the current occupant succeeds, so occupying twice is harmless.
        if (occupantId != null && !occupantId.equals(playerId)) {
            return false;
        }
        this.occupantId = playerId;
        return true;
    }

    public void release(UUID playerId) {
        if (playerId.equals(occupantId)) {
            this.occupantId = null;
        }
    }

    public FireResult tryFire(UUID playerId, long nowTick) {
        if (occupantId == null || !occupantId.equals(playerId)) {
            return FireResult.NOT_OCCUPANT;
        }
        // With a cooldown of 50 and a last fire at tick 100, tick 149 gives 49 < 50 and returns
        // COOLING_DOWN, while tick 150 fires.
        if (lastFireTick != Long.MIN_VALUE && nowTick - lastFireTick < cooldownTicks) {
            return FireResult.COOLING_DOWN;
        }
        this.lastFireTick = nowTick;
        return FireResult.FIRED;
    }

    public long remainingCooldownTicks(long nowTick) {
        if (lastFireTick == Long.MIN_VALUE) {
            return 0L;
        }
        // With the same numbers, tick 130 leaves 20. The clamp keeps the result at zero once the
        // cooldown has passed.
        long left = cooldownTicks - (nowTick - lastFireTick);
        return Math.max(0L, left);
    }

    public enum FireResult {
        FIRED,
        COOLING_DOWN,
        NOT_OCCUPANT
    }
}
