/*
 * Sets up the shared test environment and a runnable demo. start builds the mod and fires its
 * mod-bus registration events, and definition builds backpack item JSON. main syncs a bag and a
 * colour to the client, draws the worn bag and the item, then prints vertex counts per texture.
 */
package dev.elterel.platform;

import com.google.gson.*;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.elterel.*;
import dev.elterel.client.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.*;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The host's part: a client with an integrated server and the mod, and a player wearing a bag of the colour given. */
public final class Example {
    static final Level OVERWORLD = new Level(new ResourceLocation("minecraft:overworld"));
    static final ItemStack BAG = new ItemStack(ElteRel.id("backpack"), 1);
    private static boolean started;

    /** Constructs the @Mod entry as the loader does and posts the mod-bus events, once. */
    static synchronized void start() {
        // Every test class calls start in @BeforeAll; the flag keeps the entry from being built,
        // and its callbacks registered, a second time in one JVM.
        if (started) return;
        started = true;
        // The constructor must attach its listeners to the mod bus before these events are posted,
        // or the listeners would miss them.
        new ElteRelForge();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterClientReloadListenersEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    static JsonObject definition(String colour) {
        // "type" selects the codec registered in LegacyModels, and "color" is the bag colour name.
        return JsonParser.parseString("{\"type\": \"elterel:backpack\", \"color\": \"" + colour + "\"}").getAsJsonObject();
    }

    public static void main(String[] args) {
        String colour = args.length > 0 ? args[0] : "red";
        start();
        Minecraft client = Minecraft.getInstance();
        ServerPlayer player = new MinecraftServer().join(OVERWORLD, client);
        LegacyEquipmentSync.set(player, ElteRel.EQUIPPED, BAG);
        // An unknown colour gives index -1, the no-appearance value. The worn bag is then skipped,
        // while baking the item model refuses the colour with an IllegalArgumentException.
        LegacyEquipmentSync.set(player, ElteRel.APPEARANCE, ElteRel.COLORS.indexOf(colour));
        // The client is ticked before its copy is read, as LegacyEquipmentSyncTest also does after
        // set.
        client.tick();
        int appearance = client.player.getData(ElteRel.APPEARANCE);
        String synced = appearance < 0 ? "none" : ElteRel.COLORS.get(appearance);
        System.out.println("client: appearance " + appearance + " (" + synced + "), bag " + BagEquipment.get(client.player));
        RecordingBufferSource worn = new RecordingBufferSource(), item = new RecordingBufferSource();
        // A refused colour stops drawing, but anything recorded before it is still printed below.
        try {
            if (appearance >= 0) BagRenderer.worn(synced, new PoseStack(), worn, 0xF000F0, 0);
            BagRenderer model = (BagRenderer) LegacyModels.get(definition(colour));
            model.render(model.extractArgument(BAG), ItemDisplayContext.GUI, new PoseStack(), item, 0xF000F0, 0, false);
        } catch (IllegalArgumentException error) {
            System.out.println("refused: " + error.getMessage());
        }
        worn.vertices.forEach((texture, drawn) -> System.out.println("worn " + texture + ": " + drawn.size() + " vertices"));
        item.vertices.forEach((texture, drawn) -> System.out.println("item " + texture + ": " + drawn.size() + " vertices"));
    }
}
