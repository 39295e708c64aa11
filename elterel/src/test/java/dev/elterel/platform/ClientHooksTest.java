/*
 * Checks what ElteRelForge installs on the client once Example.start has run. This covers the
 * backpack codec in LegacyModels, and the key mappings and menu screens that ClientHooks hands
 * over on mod-bus events. It also covers a reload listener that drops baked models, the
 * end-of-tick callbacks, and the disconnect callback.
 */
package dev.elterel.platform;

import static dev.elterel.platform.Example.OVERWORLD;
import static org.junit.jupiter.api.Assertions.*;

import dev.elterel.ElteRel;
import dev.elterel.client.*;

import java.util.*;

import net.minecraft.client.*;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.*;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.*;

class ClientHooksTest {
    static final class BagScreen extends Screen implements MenuAccess<AbstractContainerMenu> {}

    @BeforeAll
    static void start() { Example.start(); }

    @Test
    void theEntryInstallsKeysMenusModelsAndTheReloadListener() {
        assertSame(BagRenderer.Unbaked.CODEC, LegacyModels.ID_MAPPER.get(ElteRel.id("backpack")));
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        KeyMapping key = ClientHooks.KeyMappingHelper.registerKeyMapping(new KeyMapping());
        // A key registered through the helper shows up in a RegisterKeyMappingsEvent posted
        // afterwards.
        assertTrue(modBus.post(new RegisterKeyMappingsEvent()).keys.contains(key));
        MenuType<AbstractContainerMenu> menu = new MenuType<>();
        MenuScreens.ScreenConstructor<AbstractContainerMenu, BagScreen> screen = opened -> new BagScreen();
        ClientHooks.Menus.register(menu, screen);
        // Registering a menu screen does not bind it; it reaches MenuScreens only when the client
        // setup event is posted next.
        assertNull(MenuScreens.SCREENS.get(menu));
        modBus.post(new FMLClientSetupEvent());
        assertSame(screen, MenuScreens.SCREENS.get(menu));
        LegacyModel<?> model = LegacyModels.get(Example.definition("red"));
        // The reload listener empties the model cache, so the next get bakes a new instance.
        Minecraft.getInstance().reloadResources();
        assertNotSame(model, LegacyModels.get(Example.definition("red")));
    }

    @Test
    void callbacksRunOnTheEndOfEachClientTickOnly() {
        int[] ticks = {0};
        ClientHooks.ClientTickEvents.END_CLIENT_TICK.register(client -> ticks[0]++);
        // A tick posts both a start and an end event, yet the counter rises by one, so the
        // callback runs only on the end phase.
        Minecraft.getInstance().tick();
        assertEquals(1, ticks[0]);
    }

    @Test
    void loggingOutFiresDisconnectAndEndsTheRegistries() {
        Minecraft client = Minecraft.getInstance();
        new MinecraftServer().join(OVERWORLD, client);
        ClientPacketListener listener = client.getConnection();
        // registries must return the registry access of the connection that join gave the client.
        assertSame(listener.registryAccess(), ClientHooks.registries());
        List<Object> fired = new ArrayList<>();
        ClientHooks.ClientPlayConnectionEvents.DISCONNECT.register((handler, minecraft) -> {
            fired.add(handler);
            fired.add(minecraft);
        });
        client.disconnect();
        assertEquals(List.of(listener, client), fired);
        // Once disconnect has nulled the connection, registries throws rather than return old
        // registries.
        assertThrows(NullPointerException.class, ClientHooks::registries);
    }
}
