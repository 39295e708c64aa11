// Stand-in for Minecraft's MenuScreens.
package net.minecraft.client.gui.screens;

import java.util.*;

import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.*;

public final class MenuScreens {
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> {
        /**
         * Takes only the menu; Minecraft's constructor also gets the inventory and title.
         */
        U create(M menu);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(

            MenuType<? extends M> type, ScreenConstructor<M, U> screen) {
        SCREENS.put(type, screen);
    }
}
