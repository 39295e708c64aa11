// Stand-in for the host's Level.
package net.minecraft.world.level;

import net.minecraft.resources.*;

public class Level {
    private final ResourceKey<Level> dimension;
    public Level(ResourceLocation dimension) { this.dimension = new ResourceKey<>(dimension); }
    public ResourceKey<Level> dimension() { return dimension; }
}
