// Stand-in for the client's level.
package net.minecraft.client.multiplayer;

import java.util.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final List<Player> players = new ArrayList<>();
    public ClientLevel(ResourceLocation dimension) { super(dimension); }

    public Player getPlayerByUUID(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }
}
