// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.AbstractContainerMenu): not the game's code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    public final NonNullList<Slot> slots = f_38839_;
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    /** Stand-in: the client's copy of this server menu (set by NetworkHooks.openScreen); broadcastChanges fills it. */
    @Nullable
    public AbstractContainerMenu standInClientMenu;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) { dataSlots.add(data); }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    public boolean m_6366_(Player player, int id) { return false; }

    public ItemStack m_142621_() { return carried; }

    /** Closing: an item still held on the cursor goes back to the player (dropped if it does not fit). */
    public void m_6877_(Player player) {
        // Unlike the game, this runs on either side and does not check that the player is alive or
        // connected before handing the item back.
        if (carried.m_41619_()) return;
        if (!player.m_36356_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }

    /** clearContainer: on the server, each stack of the container goes back to the player (dropped if it does not fit or the player is dead). */
    protected void m_150411_(Player player, Container container) {
        if (player.m_9236_().m_5776_()) return;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (!player.m_6084_() || !player.m_36356_(stack)) player.m_36176_(stack, false);
        }
    }

    /** Copies slot stacks and data values into the client's menu, when this server menu has one. */
    public void m_38946_() {
        AbstractContainerMenu remote = standInClientMenu;
        if (remote == null) return;
        for (int i = 0; i < f_38839_.size() && i < remote.f_38839_.size(); i++) {
            ItemStack stack = f_38839_.get(i).m_7993_();
            if (!same(stack, remote.f_38839_.get(i).m_7993_()) || stack.m_41613_() != remote.f_38839_.get(i).m_7993_().m_41613_())
                remote.f_38839_.get(i).m_5852_(stack.m_41777_());
        }
        int index = 0;
        for (ContainerData data : dataSlots)
            for (int j = 0; j < data.m_6499_(); j++) remote.setData(index++, data.m_6413_(j));
        remote.carried = carried.m_41777_();
    }

    private void setData(int index, int value) {
        for (ContainerData data : dataSlots) {
            if (index < data.m_6499_()) { data.m_8050_(index, value); return; }
            index -= data.m_6499_();
        }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** A click on a slot (slotId -999: outside the window): PICKUP (button 0 all, 1 half/one), QUICK_MOVE, THROW. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Only PICKUP, QUICK_MOVE and THROW act here; the game also handles SWAP, CLONE,
        // PICKUP_ALL and drag splitting, which do nothing in this stub.
        if (type == ClickType.PICKUP && slotId == -999) {
            if (carried.m_41619_()) return;
            player.m_36176_(button == 0 ? carried : carried.m_41620_(1), true);
            if (button == 0) carried = ItemStack.f_41583_;
            return;
        }
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && same(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
        } else if (type == ClickType.THROW) {
            if (!carried.m_41619_() || !slot.m_6657_() || !slot.m_8010_(player)) return;
            ItemStack thrown = slot.m_6201_(button == 0 ? 1 : slot.m_7993_().m_41613_());
            slot.m_142406_(player, thrown);
            player.m_36176_(thrown, true);
        } else if (type == ClickType.PICKUP) {
            ItemStack inSlot = slot.m_7993_();
            if (inSlot.m_41619_()) {
                if (!carried.m_41619_() && slot.m_5857_(carried)) {
                    int count = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried));
                    slot.m_5852_(carried.m_41620_(count));
                }
            } else if (slot.m_8010_(player)) {
                if (carried.m_41619_()) {
                    ItemStack taken = slot.m_6201_(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2);
                    carried = taken;
                    slot.m_142406_(player, taken);
                } else if (slot.m_5857_(carried)) {
                    if (same(inSlot, carried)) {
                        int count = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried) - inSlot.m_41613_());
                        if (count > 0) {
                            carried.m_41774_(count);
                            inSlot.m_41764_(inSlot.m_41613_() + count);
                        }
                    } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                        slot.m_5852_(carried);
                        carried = inSlot;
                    }
                } else if (same(inSlot, carried) && inSlot.m_41613_() + carried.m_41613_() <= carried.m_41741_()) {
                    ItemStack taken = slot.m_6201_(inSlot.m_41613_());
                    carried.m_41764_(carried.m_41613_() + taken.m_41613_());
                    slot.m_142406_(player, taken);
                }
            }
            slot.m_6654_();
        }
    }

    /** Moves the stack into slots [start, end): first onto equal stacks, then into the first empty slot that accepts it. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        // The game also skips this merge pass for a damaged item; here only the stack size limit
        // decides.
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack current = slot.m_7993_();
                if (current.m_41619_() || !same(stack, current)) continue;
                int room = slot.m_5866_(stack) - current.m_41613_();
                if (room <= 0) continue;
                int count = Math.min(room, stack.m_41613_());
                stack.m_41774_(count);
                current.m_41764_(current.m_41613_() + count);
                slot.m_6654_();
                moved = true;
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
                slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
