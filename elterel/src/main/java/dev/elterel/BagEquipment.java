/*
 * Reads the bag stack a player has equipped from the player's EQUIPPED data attachment.
 */
package dev.elterel;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class BagEquipment {
    private BagEquipment() {}

    public static ItemStack get(Player player) { return player.getData(ElteRel.EQUIPPED); }
}
