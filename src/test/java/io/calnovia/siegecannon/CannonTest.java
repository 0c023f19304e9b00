/*
 * Unit tests of TntCannon's occupancy and cooldown rules, driven with explicit tick numbers rather
 * than a running server.
 */
package io.calnovia.siegecannon;

import static io.calnovia.siegecannon.core.Cannon.FireResult.COOLING_DOWN;
import static io.calnovia.siegecannon.core.Cannon.FireResult.FIRED;
import static io.calnovia.siegecannon.core.Cannon.FireResult.NOT_OCCUPANT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.calnovia.siegecannon.core.TntCannon;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CannonTest {

    final UUID a = UUID.randomUUID();
    final UUID b = UUID.randomUUID();

    @Test
    void cooldownEndsExactlyAfterCooldownTicks() {
        // Cooldown of 50 ticks: fired at tick 100, 30 ticks remain at 120, tick 149 is still
        // cooling and tick 150 fires again, so the cooldown ends exactly 50 ticks after the shot.
        TntCannon cannon = new TntCannon(UUID.randomUUID(), 50);
        cannon.tryOccupy(a);
        assertEquals(0, cannon.remainingCooldownTicks(0));
        assertEquals(FIRED, cannon.tryFire(a, 100));
        assertEquals(30, cannon.remainingCooldownTicks(120));
        assertEquals(COOLING_DOWN, cannon.tryFire(a, 149));
        assertEquals(FIRED, cannon.tryFire(a, 150));
        assertEquals(0, cannon.remainingCooldownTicks(500));
    }

    @Test
    void onlyTheOccupantFiresOrReleases() {
        TntCannon cannon = new TntCannon(UUID.randomUUID());
        assertTrue(cannon.tryOccupy(a));
        assertFalse(cannon.tryOccupy(b));
        assertEquals(NOT_OCCUPANT, cannon.tryFire(b, 0));
        // A release by someone who is not the occupant changes nothing, so b still cannot take the
        // seat.
        cannon.release(b);
        assertFalse(cannon.tryOccupy(b));
        cannon.release(a);
        assertTrue(cannon.tryOccupy(b));
    }
}
