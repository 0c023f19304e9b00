// Paper API stand-in (see README).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final Locale locale;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> received = new ArrayList<>();

    public Player(Location location, String name, Locale locale) {
        super(location);
        this.name = name;
        this.locale = locale;
    }

    public String getName() { return name; }
    public Locale locale() { return locale; }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * The eye height is fixed here; on the server it follows the pose and is lower when sneaking.
     */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public boolean isOnline() { return isValid(); }
    /**
     * Chat and the action bar both go into one list here.
     */
    @Override public void sendMessage(Component message) { sendActionBar(message); }
    @Override public void sendActionBar(Component message) { received.add(PlainTextComponentSerializer.plainText().serialize(message)); }
    /** Stand-in only: the chat and action-bar texts this player was shown, oldest first. */
    public List<String> received() { return received; }
}
