/*
 * Runs /cannon by its first argument, matched without regard to case. spawn and remove act at the
 * calling player's position, list and removeall work for any sender, and anything else, including
 * no argument, answers with the usage. Every answer goes through reply, which picks the message
 * language by sender.
 */
package io.calnovia.siegecannon.bukkit.command;

import io.calnovia.siegecannon.bukkit.service.TntCannonService;
import io.calnovia.siegecannon.i18n.I18n;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /cannon spawn | remove | list | removeall; anything else answers the usage. */
public final class CannonCommand implements CommandExecutor {

    /** How far, in blocks, /cannon remove looks for the nearest cannon. */
    private static final double REMOVE_RADIUS = 5.0;

    private final TntCannonService cannonService;
    private final I18n i18n;

    public CannonCommand(TntCannonService cannonService, I18n i18n) {
        this.cannonService = cannonService;
        this.i18n = i18n;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Null for the console and other non-player senders; reply also uses it to choose the
        // language.
        Player player = sender instanceof Player p ? p : null;
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        // Checked before the switch because spawn and remove call player.getLocation, which would
        // throw for the console.
        if (player == null && (sub.equals("spawn") || sub.equals("remove"))) {
            reply(sender, null, "command.player_only");
            return true;
        }
        switch (sub) {
            case "spawn" -> {
                // The cannon takes the player's position and yaw, so it faces their way.
                cannonService.spawn(player.getLocation());
                reply(sender, player, "command.spawned");
            }
            case "remove" -> {
                var inst = cannonService.findNearest(player.getLocation(), REMOVE_RADIUS);
                if (inst == null) {
                    // The radius is cut to an int for the message, so 5.0 prints as 5.
                    reply(sender, player, "command.none_near", "radius", (int) REMOVE_RADIUS);
                } else {
                    // Removal goes by the stand's UUID; a test shows that a mounted gunner gets
                    // the held item back when this runs.
                    cannonService.remove(inst.stand().getUniqueId());
                    reply(sender, player, "command.removed");
                }
            }
            case "list" -> {
                var all = cannonService.listAll();
                reply(sender, player, "command.list", "count", all.size());
                for (var inst : all) {
                    var loc = inst.stand().getLocation();
                    // Block coordinates floor the stand's position, so a stand at x 0.5, y 63.2 is
                    // listed as 0, 63.
                    reply(sender, player, "command.list_entry",
                            "x", loc.getBlockX(), "y", loc.getBlockY(), "z", loc.getBlockZ());
                }
            }
            case "removeall" -> reply(sender, player, "command.removed_all", "count", cannonService.removeAll());
            default -> reply(sender, player, "command.usage");
        }
        // Always true, so Bukkit never adds the plugin.yml usage text; wrong input is answered by
        // command.usage instead.
        return true;
    }

    /** Players read their own language; the console reads the default one. */
    private void reply(CommandSender sender, Player player, String key, Object... placeholders) {
        String text = player != null
                ? i18n.get(player, key, placeholders)
                : i18n.getForConsole(key, placeholders);
        sender.sendMessage(Component.text(text));
    }
}
