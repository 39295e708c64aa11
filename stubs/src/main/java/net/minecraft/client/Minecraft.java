// Stand-in for the Minecraft client: its level, player, connection, resources and models, and the host's client doings.
package net.minecraft.client;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.*;
import net.minecraft.server.packs.resources.*;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public Player player;
    public ClientPacketListener connection;
    /** Reads assets/<namespace>/<path> from the class path; a test may put another in its place. */
    public ResourceManager resourceManager = id -> Optional.ofNullable(
            Minecraft.class.getResource("/assets/" + id.namespace() + "/" + id.path()))
            .<Resource>map(url -> () -> new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)));
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    private final EntityModelSet entityModels = new EntityModelSet();
    public static Minecraft getInstance() { return INSTANCE; }
    public ClientPacketListener getConnection() { return connection; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public EntityModelSet getEntityModels() { return entityModels; }

    /**
     * Only posts the two client-tick events, unlike Minecraft's tick, which also runs the game.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Runs listeners synchronously, whereas Minecraft's reloadResources reloads asynchronously and
     * returns a future.
     */
    public void reloadResources() { reloadListeners.forEach(listener -> listener.onResourceManagerReload(resourceManager)); }

    public void disconnect() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection = null;
        level = null;
        player = null;
    }
}
