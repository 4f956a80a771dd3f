/*
 * Handles the "lr" chat command tree, which reads and edits a player's difficulty data through the
 * DIFFICULTY_CAPABILITY capability. register wires each subcommand to a handler. A handler
 * resolves its target either from the command source (getRequiredPlayer) or from a "player"
 * argument, then works inside the capability's map call. Each edit is written back through
 * savePlayerData into DifficultyWorldData, and a difficulty change is also pushed to the client
 * with SyncDifficultyDataS2C. Handlers return 1 on success and 0 when the capability is absent or
 * the change is refused.
 */
package com.talvevio.levelingrank.command;

import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.capability.LevelDifficultyData;
import com.talvevio.levelingrank.data.DifficultyWorldData;
import com.talvevio.levelingrank.handler.MobLevelHandler;
import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.talvevio.levelingrank.ldifficulty.DifficultyRequirements;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.network.SyncDifficultyDataS2C;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class DifficultyCommand {

    /**
     * Running bare "lr" and "lr info" both show the caller's own info. For info, the requires
     * check sits only on the "player" argument, so anyone may view their own data. For maxpoints,
     * addpoints, set and reloadentities the check sits on the literal and covers the whole branch.
     * "addpoints" with no amount adds 100, and an explicit amount must be at least 1. A subcommand
     * that has no "player" argument acts on the caller.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("lr")

                .executes(DifficultyCommand::showDifficultyInfoSelf)

                .then(Commands.m_82127_("info")
                        .executes(DifficultyCommand::showDifficultyInfoSelf)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(source -> source.m_6761_(2))
                                .executes(DifficultyCommand::showDifficultyInfoTarget)))

                .then(Commands.m_82127_("maxpoints").requires(source -> source.m_6761_(2))
                        .executes(DifficultyCommand::giveMaxPointsSelf)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(DifficultyCommand::giveMaxPointsTarget)))

                .then(Commands.m_82127_("addpoints").requires(source -> source.m_6761_(2))
                        .executes(context -> addPointsToResolvedTarget(context, getRequiredPlayer(context), 100))
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                .executes(context -> addPointsToResolvedTarget(context, getRequiredPlayer(context),
                                        IntegerArgumentType.getInteger(context, "amount")))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> addPointsToResolvedTarget(context,
                                                EntityArgument.m_91474_(context, "player"),
                                                IntegerArgumentType.getInteger(context, "amount"))))))

                .then(Commands.m_82127_("set").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("difficulty", StringArgumentType.word())
                                .suggests(DifficultyCommand::suggestDifficultiesOrdered)
                                .executes(context -> setDifficultyForTarget(context, getRequiredPlayer(context),
                                        StringArgumentType.getString(context, "difficulty")))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> setDifficultyForTarget(context,
                                                EntityArgument.m_91474_(context, "player"),
                                                StringArgumentType.getString(context, "difficulty"))))))

                .then(Commands.m_82127_("reloadentities")
                        .requires(source -> source.m_6761_(2))
                        .executes(DifficultyCommand::reloadEntityDifficultyConfig))
        );
    }

    /**
     * Sorts by id so suggestions appear in id order, whatever order values() returns. Each
     * suggestion carries its id as a two-digit prefix; for example id 3 with name "x" becomes
     * "03_x". setDifficultyForTarget strips that prefix again through extractNameFromSuggestion.
     */
    private static CompletableFuture<Suggestions> suggestDifficultiesOrdered(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        Difficulty[] ordered = Arrays.stream(Difficulty.values())
                .sorted(Comparator.comparingInt(Difficulty::getId))
                .toArray(Difficulty[]::new);
        for (Difficulty diff : ordered) {
            builder.suggest(String.format("%02d_%s", diff.getId(), diff.getName()));
        }
        return builder.buildFuture();
    }

    /**
     * Lets self-targeting subcommands fail with a command error when the source's entity is not a
     * ServerPlayer, such as a non-player source. This avoids a cast failure deeper in the handler.
     */
    private static ServerPlayer getRequiredPlayer(CommandContext<CommandSourceStack> context)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        if (context.getSource().m_81373_() instanceof ServerPlayer player) {
            return player;
        }

        throw new SimpleCommandExceptionType(
                Component.m_237115_("commands.difficulty.failure.player_only")).create();
    }

    /**
     * Delegates the reload to MobLevelHandler, passing the source's m_81377_() result. It always
     * reports success and returns 1, since no failure is signalled back here.
     */
    private static int reloadEntityDifficultyConfig(CommandContext<CommandSourceStack> context) {
        MobLevelHandler.reloadEntityConfig(context.getSource().m_81377_());
        context.getSource().m_288197_(
                () -> Component.m_237113_("LevelingRank entity difficulty config reloaded and loaded mobs refreshed."),
                true
        );
        return 1;
    }

    private static int showDifficultyInfoSelf(CommandContext<CommandSourceStack> context)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return showDifficultyInfoFor(context, getRequiredPlayer(context), false);
    }

    private static int showDifficultyInfoTarget(CommandContext<CommandSourceStack> context)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return showDifficultyInfoFor(context, EntityArgument.m_91474_(context, "player"), true);
    }

    /**
     * The self view sends every line straight to the target, wrapped in a header and footer. The
     * admin view sends the lines to the command source instead, with a prefix naming the target.
     * The result is 0 when the target has no capability, otherwise 1.
     */
    private static int showDifficultyInfoFor(CommandContext<CommandSourceStack> context, ServerPlayer target, boolean adminView) {
        return target.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).map(data -> {
            Difficulty current = Difficulty.byId(data.getCurrentDifficulty());
            int points = data.getCurrentXPoints();
            int maxPoints = data.getMaxPointsForCurrentDifficulty();
            // Progress is computed here for both branches but is only drawn when the player is
            // below MAX_DIFFICULTY.
            int progress = DifficultyRequirements.getProgressPercentage(points, data.getCurrentDifficulty());

            if (adminView) {
                context.getSource().m_288197_(() -> Component.m_237113_("")
                        .m_7220_(Component.m_237115_("message.levelingrank.command.target_prefix"))
                        .m_7220_(target.m_5446_()), false);
            } else {
                target.m_213846_(Component.m_237115_("message.levelingrank.command.header"));
            }

            sendInfoLine(context, target, adminView,
                    Component.m_237113_("")
                            .m_7220_(Component.m_237115_("message.levelingrank.command.difficulty_label"))
                            .m_7220_(current.getColoredName()));

            sendInfoLine(context, target, adminView,
                    Component.m_237110_("message.levelingrank.command.points_max", points, maxPoints));

            // Below the cap, the output shows the next difficulty (current id + 1), then either
            // the points still needed or a ready message when needed is 0 or less, then the
            // progress bar. At the cap, only the max message is shown.
            if (data.getCurrentDifficulty() < DifficultyRequirements.MAX_DIFFICULTY) {
                int needed = data.getPointsToNextDifficulty();
                Difficulty next = Difficulty.byId(data.getCurrentDifficulty() + 1);

                sendInfoLine(context, target, adminView,
                        Component.m_237113_("")
                                .m_7220_(Component.m_237115_("message.levelingrank.command.next_label"))
                                .m_7220_(next.getColoredName()));

                if (needed > 0) {
                    sendInfoLine(context, target, adminView,
                            Component.m_237110_("message.levelingrank.command.to_max", needed));
                } else {
                    sendInfoLine(context, target, adminView,
                            Component.m_237115_("message.levelingrank.command.ready_for_challenge")
                                    .m_130940_(ChatFormatting.GREEN));
                }

                sendInfoLine(context, target, adminView,
                        Component.m_237113_(createProgressBar(progress)));
            } else {
                sendInfoLine(context, target, adminView,
                        Component.m_237115_("message.levelingrank.login.max"));
            }

            if (!adminView) {
                target.m_213846_(Component.m_237115_("message.levelingrank.command.footer"));
            }
            return 1;
        }).orElse(0);
    }

    /**
     * Routes one line to the command source for the admin view or to the target player otherwise,
     * so showDifficultyInfoFor builds each line only once.
     */
    private static void sendInfoLine(CommandContext<CommandSourceStack> context, ServerPlayer target, boolean adminView, net.minecraft.network.chat.Component component) {
        if (adminView) {
            context.getSource().m_288197_(() -> component, false);
        } else {
            target.m_213846_(component);
        }
    }

    private static int giveMaxPointsSelf(CommandContext<CommandSourceStack> context)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return giveMaxPointsFor(context, getRequiredPlayer(context));
    }

    private static int giveMaxPointsTarget(CommandContext<CommandSourceStack> context)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return giveMaxPointsFor(context, EntityArgument.m_91474_(context, "player"));
    }

    /**
     * Refuses with 0 at or above MAX_DIFFICULTY. Otherwise it sets points to the current
     * difficulty's maximum and saves. The message shows the old and new totals; for example, 40 of
     * 500 points becomes 500.
     */
    private static int giveMaxPointsFor(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        return target.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).map(data -> {
            int currentDifficulty = data.getCurrentDifficulty();

            if (currentDifficulty >= DifficultyRequirements.MAX_DIFFICULTY) {
                context.getSource().m_81352_(Component.m_237115_("commands.difficulty.max.already_max"));
                return 0;
            }

            int maxPoints = data.getMaxPointsForCurrentDifficulty();
            int oldPoints = data.getCurrentXPoints();
            // The change is saved right away, so the world data stays in step with the capability.
            data.setCurrentXPoints(maxPoints);
            savePlayerData(target, data);

            context.getSource().m_288197_(
                    () -> Component.m_237110_("commands.difficulty.max.success",
                            oldPoints, maxPoints, Difficulty.byId(currentDifficulty).getColoredName()),
                    true);
            return 1;
        }).orElse(0);
    }

    /**
     * Refuses with 0 when canGainMorePoints is false. The amount is checked against nothing else
     * here.
     */
    private static int addPointsToResolvedTarget(CommandContext<CommandSourceStack> context, ServerPlayer target, int amount) {
        return target.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).map(data -> {
            int oldPoints = data.getCurrentXPoints();
            int currentDifficulty = data.getCurrentDifficulty();

            if (!data.canGainMorePoints()) {
                context.getSource().m_81352_(Component.m_237115_("commands.difficulty.add.cannot_gain"));
                return 0;
            }

            data.addXPoints(amount);
            int newPoints = data.getCurrentXPoints();
            // Reports the actual change in stored points rather than the requested amount, so the
            // message matches whatever addXPoints did with it. For example, 480 going to 500 after
            // requesting 100 reports 20.
            int actualAdded = newPoints - oldPoints;
            int maxPoints = data.getMaxPointsForCurrentDifficulty();
            savePlayerData(target, data);

            context.getSource().m_288197_(
                    () -> Component.m_237110_("commands.difficulty.add.success",
                            actualAdded, newPoints, maxPoints, Difficulty.byId(currentDifficulty).getColoredName()),
                    true);
            return 1;
        }).orElse(0);
    }

    /**
     * Input is lowercased and stripped of any "NN_" suggestion prefix before lookup. Both "03_X"
     * and "x" reach byName as "x". An unknown name throws a command error before the capability is
     * read, so no data changes.
     */
    private static int setDifficultyForTarget(CommandContext<CommandSourceStack> context, ServerPlayer target, String rawDifficulty)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        String input = rawDifficulty.toLowerCase();
        String difficultyName = extractNameFromSuggestion(input);
        Difficulty targetDifficulty = Difficulty.byName(difficultyName);

        if (targetDifficulty == null) {
            throw new SimpleCommandExceptionType(
                    Component.m_237110_("commands.difficulty.set.invalid_name", input)).create();
        }

        return target.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).map(data -> {
            int oldDifficulty = data.getCurrentDifficulty();
            int targetLevel = targetDifficulty.getId();

            // Setting the same difficulty is refused with 0, which keeps points and mission
            // untouched.
            if (oldDifficulty == targetLevel) {
                context.getSource().m_81352_(
                        Component.m_237110_("commands.difficulty.set.same", targetDifficulty.getColoredName()));
                return 0;
            }

            // A change of difficulty always resets points to 0. ensureValidMission only runs when
            // the data is the concrete LevelDifficultyData class.
            data.setCurrentDifficulty(targetLevel);
            data.setCurrentXPoints(0);
            if (data instanceof LevelDifficultyData levelData) {
                levelData.ensureValidMission();
            }
            // The data is saved before the sync packet is sent, so the world data and the client
            // both receive the final state, including any mission chosen above.
            savePlayerData(target, data);

            ModNetworkHandler.sendToPlayer(new SyncDifficultyDataS2C(
                    data.getCurrentXPoints(),
                    data.getCurrentDifficulty(),
                    data.getCurrentDifficulty(),
                    data.getActiveRequiredEntityId(),
                    data.getActiveKillCount()
            ), target);

            Difficulty oldDiff = Difficulty.byId(oldDifficulty);
            context.getSource().m_288197_(
                    () -> Component.m_237110_("commands.difficulty.set.success",
                            oldDiff.getColoredName(), targetDifficulty.getColoredName()),
                    true);

            // The sound plays for the target only when the new difficulty id is higher than the
            // old one; lowering the difficulty is silent.
            if (targetLevel > oldDifficulty) {
                target.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }

            return 1;
        }).orElse(0);
    }

    // Strips the "NN_" prefix that the suggestions put in front of the name
    private static String extractNameFromSuggestion(String input) {
        // Only input that starts with digits followed by an underscore is treated as prefixed, and
        // the cut is made at the first underscore. For example, "12_a_b" gives "a_b", while "a_b"
        // is returned unchanged.
        if (input.matches("^\\d+_.*")) {
            return input.substring(input.indexOf('_') + 1);
        }
        return input;
    }

    /**
     * The bar has ten segments, one per ten percent, with integer division rounding down. For
     * example, 47 gives 4 filled and 6 empty. The total is ten only for percent values from 0 to
     * 100. Above 100 the empty loop never runs and more than ten segments are filled. All glyphs
     * come from translation keys resolved on the server with getString.
     */
    private static String createProgressBar(int percent) {
        int filled = percent / 10;
        int empty = 10 - filled;

        StringBuilder bar = new StringBuilder(Component.m_237115_("message.levelingrank.command.progress_bar.left").getString());
        for (int i = 0; i < filled; i++) {
            bar.append(Component.m_237115_("message.levelingrank.command.progress_bar.filled").getString());
        }
        for (int i = 0; i < empty; i++) {
            bar.append(Component.m_237115_("message.levelingrank.command.progress_bar.empty").getString());
        }
        bar.append(Component.m_237115_("message.levelingrank.command.progress_bar.right").getString())
                .append(percent)
                .append(Component.m_237115_("message.levelingrank.command.progress_bar.percent").getString());

        return bar.toString();
    }

    /**
     * Stores the serialized capability in the level's DifficultyWorldData under the player's
     * m_20148_() key. Every handler that changes data calls this so the stored copy matches the
     * capability.
     */
    private static void savePlayerData(ServerPlayer player, ILevelDifficultyData data) {
        DifficultyWorldData.get(player.m_284548_()).savePlayer(player.m_20148_(), data.serializeNBT());
    }
}
