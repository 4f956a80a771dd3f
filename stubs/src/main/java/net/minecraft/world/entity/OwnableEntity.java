// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.OwnableEntity): not the game's code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import javax.annotation.Nullable;
import java.util.UUID;

public interface OwnableEntity {
    @Nullable UUID m_21805_();

    Level m_9236_();

    /** getOwner: the owner player, when it is in the same level. */
    @Nullable default LivingEntity m_269323_() {
        UUID owner = m_21805_();
        return owner == null ? null : m_9236_().m_46003_(owner);
    }
}
