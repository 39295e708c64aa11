// Stand-in for the host's Player: attachments kept per player, each starting at its type's default.
package net.minecraft.world.entity.player;

import java.util.*;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;

public class Player extends Entity {
    private final Map<AttachmentType<?>, Object> data = new HashMap<>();
    public Player(UUID uuid, Level level) { super(uuid, level); }
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) data.computeIfAbsent(type, key -> type.defaultValue().get()); }
    public <T> void setData(AttachmentType<T> type, T value) { data.put(type, value); }
}
