// Stand-in for Forge 1.20.1 (net.minecraftforge.client.event.RenderNameTagEvent): not Forge's code.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/** Posted for each entity rendered in a frame. */
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;

    /**
     * Forge's event also carries the tag text and renderer and takes a result; this one does not.
     */
    public RenderNameTagEvent(Entity entity, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
        this.entity = entity; this.poseStack = poseStack; this.multiBufferSource = multiBufferSource; this.packedLight = packedLight;
    }

    public Entity getEntity() { return entity; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return multiBufferSource; }
    public int getPackedLight() { return packedLight; }
}
