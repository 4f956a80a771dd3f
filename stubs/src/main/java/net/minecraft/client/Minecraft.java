// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Minecraft): not the game's code (draws nothing; keeps the text a frame draws).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/** The client: its player, level, screen and input (the connection to the server is standin.ClientSync). */
public class Minecraft implements Executor {
    private static Minecraft instance;
    @Nullable public LocalPlayer f_91074_;
    @Nullable public ClientLevel f_91073_;
    @Nullable public Screen f_91080_;
    @Nullable public MultiPlayerGameMode f_91072_;
    @Nullable public Entity f_91075_;
    @Nullable public HitResult f_91077_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final Gui f_91065_ = new ForgeGui(this);
    private final Window window = new Window(480, 270);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final MultiBufferSource buffers = new MultiBufferSource() {};
    private int mouseX = -1, mouseY = -1;

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** setScreen: the new screen is initialised at the window's size (null closes the screen). */
    public void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() { return window; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ItemRenderer m_91291_() { return itemRenderer; }

    @Override
    public void execute(Runnable task) { task.run(); }

    /** Stand-in: renders one frame (each overlay, each followed by RenderGuiOverlayEvent.Post; the name tag event of each entity in view; the screen) and returns the text drawn, in order. */
    public List<String> standInRenderFrame() {
        GuiGraphics graphics = new GuiGraphics();
        int width = window.m_85445_(), height = window.m_85446_();
        for (Map.Entry<ResourceLocation, IGuiOverlay> overlay : new ArrayList<>(ForgeGui.standInOverlays.entrySet())) {
            overlay.getValue().render((ForgeGui) f_91065_, graphics, 0, width, height);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, new NamedGuiOverlay(overlay.getKey(), overlay.getValue())));
        }
        if (f_91073_ != null && f_91075_ != null)
            for (Entity entity : f_91073_.standInEntities())
                if ((entity != f_91075_ || f_91066_.standInThirdPerson) && entity.m_20280_(f_91075_) <= 128 * 128)
                    MinecraftForge.EVENT_BUS.post(new RenderNameTagEvent(entity, new PoseStack(), buffers, 0xF000F0));
        if (f_91080_ != null) f_91080_.m_88315_(graphics, mouseX, mouseY, 0);
        return graphics.standInText;
    }

    /** Stand-in: a stack's tooltip lines as a screen gets them (its name, the item's own lines, then ItemTooltipEvent). */
    public List<String> standInTooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, f_91073_, lines, TooltipFlag.NORMAL);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, f_91074_, lines, TooltipFlag.NORMAL));
        return lines.stream().map(Component::getString).toList();
    }

    /** Stand-in: a press of a key (GLFW code): an open screen gets it first (taken: nothing more); with no screen its key mappings get a click; then InputEvent.Key. */
    public void standInPressKey(int key) {
        if (f_91080_ != null) {
            if (f_91080_.m_7933_(key, 0, 0)) return;
        } else KeyMapping.click(key);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
    }

    /** Stand-in: moves the mouse to (x, y), then a left click there on the current screen; true when something took it. */
    public boolean standInClick(int x, int y) {
        standInMoveMouse(x, y);
        return f_91080_ != null && f_91080_.m_6375_(x, y, 0);
    }

    /** Stand-in: moves the mouse to (x, y) (what a frame hovers). */
    public void standInMoveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }
}
