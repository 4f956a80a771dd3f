// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayerGameMode, with Forge's event hooks): not the game's code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds one player's game mode and turns block breaking and right clicks into Forge events
 * followed by the block's or item's own action, which happen at once.
 */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType m_9290_() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        type.updatePlayerAbilities(player.m_150110_());
        return true;
    }

    /** destroyBlock: BlockEvent.BreakEvent (cancel → kept), then the block goes (its item drops outside creative). */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        // Adventure mode never breaks a block here, unlike the game, which allows it when the held
        // item's CanDestroy tag matches the block.
        if (state.m_60795_() || gameModeForPlayer == GameType.ADVENTURE || gameModeForPlayer == GameType.SPECTATOR) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        return level.destroyBlock(pos, !isCreative());
    }

    /** useItem: PlayerInteractEvent.RightClickItem (cancel → its result), then the item's use; the stack it gives back goes to the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack result = holder.getObject();
        if (result != stack) player.setItemInHand(hand, result);
        if (isCreative() && result == stack) result.m_41764_(count);
        if (result.m_41619_()) player.setItemInHand(hand, ItemStack.f_41583_);
        return holder.getResult();
    }

    /** useItemOn: PlayerInteractEvent.RightClickBlock (cancel → its result), then the block's use unless useBlock is DENY (or sneaking with an item), then the item's useOn unless useItem is DENY. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // A spectator always gets PASS here, whereas the game opens the block's menu for a
        // spectator when the block provides one.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean sneakWithItem = player.m_6144_() && (!player.getMainHandItem().m_41619_() || !player.getOffhandItem().m_41619_());
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !sneakWithItem) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result.consumesAction()) return result;
        }
        if (stack.m_41619_() || event.getUseItem() == Event.Result.DENY) return InteractionResult.PASS;
        return stack.m_41720_().standInUseOn(player, hand, hit);
    }
}
