/*
 * Lets a caller give one item render layer a pose that replaces its normal transform: elterel$pose
 * stores it, transform returns it while set, and clear drops it.
 */
package dev.elterel.client.mixin;

import dev.elterel.client.LegacyLayer;

import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStackRenderState.LayerRenderState.class)
public abstract class LegacyLayerMixin implements LegacyLayer {

    @Unique
    private ItemTransform elterel$override;

    @Override
    public void elterel$pose(ItemTransform pose) {
        this.elterel$override = pose;
    }

    @Inject(method = "clear", at = @At("TAIL"))
    private void clearOverride(CallbackInfo ci) {
        // Reset after clear, so a reused layer doesn't keep the previous item's pose.
        this.elterel$override = null;
    }

    @Inject(method = "transform", at = @At("RETURN"), cancellable = true)
    private void overridePose(CallbackInfoReturnable<ItemTransform> ci) {
        // Runs after the original method; the return value is replaced only when an override
        // exists.
        if (this.elterel$override != null) {
            ci.setReturnValue(this.elterel$override);
        }
    }
}
