/*
 * Bridges client-side registration calls onto Forge's mod and game event buses. Key mappings and
 * menu-screen bindings are stored in static lists while the initializer runs, then replayed when
 * Forge fires its key-mapping and client-setup events. Packet receivers are handed to
 * ForgeNetwork, and model codecs go into LegacyModels' id map. End-of-tick and logout events from
 * the game bus are forwarded to the static callback holders in ClientTickEvents and
 * ClientPlayConnectionEvents.
 */
package dev.elterel.platform;

import com.mojang.serialization.MapCodec;

import dev.elterel.client.LegacyModel;
import dev.elterel.client.LegacyModels;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ClientHooks {
    private ClientHooks() {
    }

    public interface ClientModInitializer {
        void onInitializeClient();
    }

    public record ClientContext(Minecraft client) {
    }

    /**
     * Throws NullPointerException when the client has no connection, for example before joining a
     * world; ForgeNetwork calls this when it wraps plain buffers on the client side.
     */
    static RegistryAccess registries() {
        return Objects.requireNonNull(Minecraft.getInstance().getConnection()).registryAccess();
    }

    public static final class ClientPlayNetworking {
        public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                BiConsumer<T, ClientContext> receiver) {
            // Each packet gets a fresh ClientContext holding the current client instance; a second
            // receiver for the same type id makes registerClient throw IllegalStateException.
            ForgeNetwork.registerClient(type, packet -> receiver.accept(packet, new ClientContext(Minecraft.getInstance())));
        }

        /**
         * The type argument is not consulted: the answer depends only on there being a connection
         * and on the server having the channel.
         */
        public static boolean canSend(CustomPacketPayload.Type<?> type) {
            ClientPacketListener listener = Minecraft.getInstance().getConnection();
            return listener != null && ForgeNetwork.available(listener.getConnection());
        }

        public static void send(CustomPacketPayload packet) {
            ClientPacketListener listener = Minecraft.getInstance().getConnection();
            // Without a connection the packet is dropped silently, and sendToServer drops it again
            // if the server lacks the channel.
            if (listener != null) {
                ForgeNetwork.sendToServer(listener.getConnection(), packet);
            }
        }
    }

    public static final class ClientTickEvents {
        public static final Platform.Callbacks<Consumer<Minecraft>> END_CLIENT_TICK = new Platform.Callbacks<>();
    }

    public static final class ClientPlayConnectionEvents {
        public static final Platform.Callbacks<BiConsumer<ClientPacketListener, Minecraft>> DISCONNECT = new Platform.Callbacks<>();
    }

    public static final class KeyMappingHelper {
        /**
         * Only keys added before RegisterKeyMappingsEvent fires reach Forge, since install hands
         * over the list's contents at that moment.
         */
        private static final List<KeyMapping> KEYS = new ArrayList<>();

        public static KeyMapping registerKeyMapping(KeyMapping key) {
            KEYS.add(key);
            return key;
        }
    }

    public static final class Models {
        public static void register(ResourceLocation id, MapCodec<? extends LegacyModel.Unbaked> codec) {
            LegacyModels.ID_MAPPER.put(id, codec);
        }
    }

    public static final class Menus {
        private static final List<Runnable> SCREENS = new ArrayList<>();

        public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<M> menu,
                MenuScreens.ScreenConstructor<M, U> screen) {
            // Binding is deferred as a Runnable so MenuScreens.register runs inside client setup's
            // enqueued work rather than at call time.
            SCREENS.add(() -> MenuScreens.register(menu, screen));
        }
    }

    static void install(IEventBus bus, ClientModInitializer initializer) {
        // The initializer runs first so the KEYS and SCREENS lists are filled before the listeners
        // below read them.
        initializer.onInitializeClient();
        LegacyEquipmentSync.Client.install();
        bus.addListener((RegisterKeyMappingsEvent event) -> KeyMappingHelper.KEYS.forEach(event::register));
        // enqueueWork runs the stored bindings on the main thread after Forge's parallel setup
        // work.
        bus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() -> Menus.SCREENS.forEach(Runnable::run)));
        // Every client resource reload empties LegacyModels through this listener.
        bus.addListener((RegisterClientReloadListenersEvent event) -> event.registerReloadListener(
                (ResourceManagerReloadListener) (ResourceManager manager) -> LegacyModels.clear()));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
            // ClientTickEvent fires in both the START and END phase, so this check limits
            // forwarding to one call per tick.
            if (event.phase == TickEvent.Phase.END) {
                ClientTickEvents.END_CLIENT_TICK.fire(callback -> callback.accept(Minecraft.getInstance()));
            }
        });
        // The connection is passed without a null check, so disconnect callbacks must accept
        // whatever getConnection returns during logout.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> ClientPlayConnectionEvents.DISCONNECT.fire(
                disconnect -> disconnect.accept(Minecraft.getInstance().getConnection(), Minecraft.getInstance())));
    }
}
