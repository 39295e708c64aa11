/*
 * Entry point the mod loader constructs. It installs networking and equipment sync on both sides.
 * On the client only, it also installs client hooks on the mod event bus, together with a callback
 * that registers the backpack model codec.
 */
package dev.elterel.platform;

import dev.elterel.ElteRel;
import dev.elterel.client.BagRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("elterel")
public final class ElteRelForge {
    public ElteRelForge() {
        ForgeNetwork.install();
        LegacyEquipmentSync.install();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientHooks.install(FMLJavaModLoadingContext.get().getModEventBus(),
                    () -> ClientHooks.Models.register(ElteRel.id("backpack"), BagRenderer.Unbaked.CODEC));
        }
    }
}
