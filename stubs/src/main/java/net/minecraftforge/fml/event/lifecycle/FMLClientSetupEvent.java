// Stand-in for Forge's FMLClientSetupEvent.
package net.minecraftforge.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    /**
     * Runs at once; Forge defers it.
     */
    public void enqueueWork(Runnable work) { work.run(); }
}
