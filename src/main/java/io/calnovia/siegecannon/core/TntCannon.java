/*
 * A cannon whose cooldown defaults to 50 ticks unless the constructor is given another value.
 */
package io.calnovia.siegecannon.core;

import java.util.UUID;

public final class TntCannon extends Cannon {

    public static final long DEFAULT_COOLDOWN_TICKS = 50L;

    public TntCannon(UUID id) {
        super(id, DEFAULT_COOLDOWN_TICKS);
    }

    public TntCannon(UUID id, long cooldownTicks) {
        super(id, cooldownTicks);
    }
}
