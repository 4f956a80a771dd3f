// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Inventory): not the game's code.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import java.util.List;
import java.util.Objects;

/** Slots 0-35 main (0-8 hotbar), 36-39 armour (feet to head), 40 off hand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, offhand);
    public final Player f_35978_;
    public int selected;

    public Inventory(Player player) { f_35978_ = player; }

    public ItemStack getSelected() { return f_35974_.get(selected); }

    /** add: merges into stacks of the same item and tag, then into empty main slots; false if some is left. */
    public boolean add(ItemStack stack) {
        // Unlike the game, a partial fit returns false, the selected hotbar slot and the off hand
        // get no first try at merging, and nothing is voided for a creative player.
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack here = f_35974_.get(i);
            if (here.m_41619_() || here.m_41720_() != stack.m_41720_() || !Objects.equals(here.m_41783_(), stack.m_41783_())) continue;
            int moved = Math.min(stack.m_41613_(), Math.min(here.m_41741_(), m_6893_()) - here.m_41613_());
            if (moved > 0) { here.m_41769_(moved); stack.m_41774_(moved); }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            f_35974_.set(i, stack.m_41777_());
            stack.m_41764_(0);
        }
        return stack.m_41619_();
    }

    private NonNullList<ItemStack> listOf(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? armor : offhand;
    }

    private int indexOf(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int m_6643_() { return 41; }
    public int getContainerSize() { return m_6643_(); }
    @Override public boolean m_7983_() { return compartments.stream().allMatch(l -> l.stream().allMatch(ItemStack::m_41619_)); }
    @Override public ItemStack m_8020_(int slot) { return listOf(slot).get(indexOf(slot)); }
    public ItemStack getItem(int slot) { return m_8020_(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { listOf(slot).set(indexOf(slot), stack); }

    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41620_(count);
    }

    @Override public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return !player.isRemoved(); }
    @Override public void m_6211_() { compartments.forEach(l -> l.replaceAll(s -> ItemStack.f_41583_)); }

    public ListTag save(ListTag list) {
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            // Slots are written as an int from 0 to 40, while the game writes a byte and numbers
            // armour from 100 and the off hand 150.
            entry.m_128405_("Slot", i);
            list.add(m_8020_(i).m_41739_(entry));
        }
        return list;
    }

    public void load(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            m_6836_(entry.m_128451_("Slot"), ItemStack.m_41712_(entry));
        }
    }
}
