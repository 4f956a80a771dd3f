/*
 * Holds one player's progress: points capped by DifficultyRequirements for the current difficulty,
 * a difficulty clamped to 0..MAX_DIFFICULTY, and a kill mission aimed at the requirement for
 * currentDifficulty + 1. Raising the difficulty needs both enough points and a matching, completed
 * kill mission. Success resets points and kills, then points the mission at the level after the
 * new one. ensureValidMission realigns the mission with the requirement table after
 * deserialization, after setCurrentDifficulty and when the capability handlers call it. This keeps
 * the kill count tied to the right entity.
 */
package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.LevelingRankMod;
import com.talvevio.levelingrank.ldifficulty.DifficultyRequirements;

import net.minecraft.nbt.CompoundTag;

public class LevelDifficultyData implements ILevelDifficultyData {

    private int currentXPoints = 0;
    private int currentDifficulty = 0;
    /**
     * An empty string means no active mission. The mission methods test for that rather than for
     * null.
     */
    private String activeRequiredEntityId = "";
    private int activeKillCount = 0;

    @Override
    public int getCurrentXPoints() {
        return currentXPoints;
    }

    @Override
    public void addXPoints(int amount) {
        // Zero or negative amounts are ignored, so points can never be lowered through this
        // method.
        if (amount <= 0) return;

        // Eğer max difficulty'de ise veya artık puan kazanamıyorsa
        if (currentDifficulty >= DifficultyRequirements.MAX_DIFFICULTY) {
            return;
        }

        if (!canGainMorePoints()) {
            return;
        }

        int maxPoints = getMaxPointsForCurrentDifficulty();
        int newTotal = currentXPoints + amount;

        // Sadece maksimum noktaya kadar ekle
        currentXPoints = Math.min(newTotal, maxPoints);

        LevelingRankMod.LOGGER.info("Added {} points, total: {}/{}",
                amount, currentXPoints, maxPoints);
    }

    @Override
    public void setCurrentXPoints(int points) {
        int max = getMaxPointsForCurrentDifficulty();
        // Clamps to the range 0..cap. With a cap of 100, 150 becomes 100 and -5 becomes 0.
        this.currentXPoints = Math.max(0, Math.min(points, max));
    }

    @Override
    public int getCurrentDifficulty() {
        return currentDifficulty;
    }

    @Override
    public void setCurrentDifficulty(int difficulty) {
        // Out-of-range values are clamped, for example -3 becomes 0. Points are left untouched,
        // but the mission is realigned to the requirement for the new difficulty + 1.
        this.currentDifficulty = Math.max(0, Math.min(difficulty, DifficultyRequirements.MAX_DIFFICULTY));
        ensureValidMission();
    }

    @Override
    public boolean canGainMorePoints() {
        // Max difficulty'de puan kazanamaz
        if (currentDifficulty >= DifficultyRequirements.MAX_DIFFICULTY) {
            return false;
        }

        // Mevcut XP, bulunduğu rütbenin max puanından az mı?
        return currentXPoints < getMaxPointsForCurrentDifficulty();
    }

    @Override
    public int getMaxPointsForCurrentDifficulty() {
        return DifficultyRequirements.getMaxPointsForDifficulty(currentDifficulty);
    }

    @Override
    public int getPointsToNextDifficulty() {
        return DifficultyRequirements.getPointsToNextDifficulty(currentXPoints, currentDifficulty);
    }

    @Override
    public boolean hasMaxPointsForCurrentDifficulty() {
        // Challenge item kullanılabilir mi kontrolü yapar.
        return DifficultyRequirements.canUseChallengeItem(currentXPoints, currentDifficulty);
    }

    @Override
    public void startKillMission(String entityId) {
        // Null is treated as blank, and both clear the mission.
        String newEntityId = entityId == null ? "" : entityId;
        if (newEntityId.isBlank()) {
            clearKillMission();
            return;
        }

        // Eğer entity değiştiyse sayacı sıfırla
        if (!newEntityId.equals(this.activeRequiredEntityId)) {
            this.activeRequiredEntityId = newEntityId;
            this.activeKillCount = 0;
            LevelingRankMod.LOGGER.info("Started new kill mission: {} (0/{})",
                    newEntityId,
                    DifficultyRequirements.getKillRequirementFor(currentDifficulty + 1) != null ?
                            DifficultyRequirements.getKillRequirementFor(currentDifficulty + 1).count() : 0);
        }
    }

    @Override
    public void clearKillMission() {
        this.activeRequiredEntityId = "";
        this.activeKillCount = 0;
        LevelingRankMod.LOGGER.info("Cleared kill mission");
    }

    @Override
    public String getActiveRequiredEntityId() {
        return activeRequiredEntityId;
    }

    @Override
    public int getActiveKillCount() {
        return activeKillCount;
    }

    @Override
    public void addKillIfMatchesActiveMission(String entityId) {
        // Null veya blank kontrolü
        if (entityId == null || entityId.isBlank()) return;

        // Aktif mission
        if (activeRequiredEntityId == null || activeRequiredEntityId.isBlank()) return;

        LevelingRankMod.LOGGER.info("Checking kill: {} against active mission: {}",
                entityId, activeRequiredEntityId);

        // Matching is exact string equality. The count keeps rising past the requirement, because
        // nothing here caps it.
        if (activeRequiredEntityId.equals(entityId)) {
            activeKillCount++;
            LevelingRankMod.LOGGER.info("Kill counted! Total kills: {}/{}",
                    activeKillCount,
                    DifficultyRequirements.getKillRequirementFor(currentDifficulty + 1) != null ?
                            DifficultyRequirements.getKillRequirementFor(currentDifficulty + 1).count() : 0);
        }
    }

    @Override
    public boolean hasRequiredKillsForNextDifficulty() {
        int nextDifficulty = currentDifficulty + 1;
        if (nextDifficulty > DifficultyRequirements.MAX_DIFFICULTY) return false;

        DifficultyRequirements.KillRequirement killRequirement =
                DifficultyRequirements.getKillRequirementFor(nextDifficulty);

        // A level with no kill requirement counts as already satisfied.
        if (killRequirement == null) return true;

        // Gerekli entity ID'yi al
        String requiredEntityId = killRequirement.entity().toString();
        int requiredCount = killRequirement.count();

        // Aktif mission'ın gereksinim ile eşleştiğinden emin ol
        if (!requiredEntityId.equals(activeRequiredEntityId)) {
            return false;
        }

        return activeKillCount >= requiredCount;
    }

    @Override
    public boolean advanceDifficulty() {
        int nextDifficulty = currentDifficulty + 1;
        if (nextDifficulty > DifficultyRequirements.MAX_DIFFICULTY) return false;

        int requiredPoints = DifficultyRequirements.getPointsRequiredForLevel(nextDifficulty);
        // Example: at difficulty 2, moving to 3 needs the points required for level 3. Having
        // fewer returns false, and nothing is changed.
        if (currentXPoints < requiredPoints) return false;
        // Both checks run before any field changes, so a failed advance leaves the state
        // untouched.
        if (!hasRequiredKillsForNextDifficulty()) return false;

        int nextNextDifficulty = nextDifficulty + 1;

        // Difficulty is raised first, so the new mission and its logged requirement refer to the
        // new currentDifficulty + 1. Its kills start from zero, even for the same entity.
        currentDifficulty = nextDifficulty;
        currentXPoints = 0;
        activeKillCount = 0;

        LevelingRankMod.LOGGER.info("Advanced to difficulty: {}", currentDifficulty);

        // Yeni misyon başlat
        if (nextNextDifficulty <= DifficultyRequirements.MAX_DIFFICULTY) {
            DifficultyRequirements.KillRequirement nextKillRequirement =
                    DifficultyRequirements.getKillRequirementFor(nextNextDifficulty);

            if (nextKillRequirement != null) {
                // Yeni görev otomatik başlasın
                startKillMission(nextKillRequirement.entity().toString());
            } else {
                clearKillMission();
            }
        } else {
            // Max difficulty'de misyon yok
            clearKillMission();
        }

        return true;
    }

    /**
     * Mission'ın doğru olduğundan emin ol
     */
    public void ensureValidMission() {
        int nextDifficulty = currentDifficulty + 1;
        // At MAX_DIFFICULTY there is no next level, so any mission is cleared and an empty one is
        // left as it is.
        if (nextDifficulty > DifficultyRequirements.MAX_DIFFICULTY) {
            // Max difficulty'de ise misyon temizlensin
            if (activeRequiredEntityId != null && !activeRequiredEntityId.isEmpty()) {
                clearKillMission();
            }
            return;
        }

        DifficultyRequirements.KillRequirement requirement =
                DifficultyRequirements.getKillRequirementFor(nextDifficulty);

        if (requirement == null) {
            // Requirement yoksa misyon temizlensin
            if (activeRequiredEntityId != null && !activeRequiredEntityId.isEmpty()) {
                clearKillMission();
            }
            return;
        }

        String requiredId = requirement.entity().toString();

        // Eğer aktif mission gereksinimle eşleşmiyorsa düzelt
        if (activeRequiredEntityId == null || activeRequiredEntityId.isEmpty() ||
                !activeRequiredEntityId.equals(requiredId)) {

            LevelingRankMod.LOGGER.info("Mission mismatch! Required: {}, Current: {}. Fixing...",
                    requiredId, activeRequiredEntityId);

            // Mission'ı yeniden başlat (kill countunu sıfırla)
            startKillMission(requiredId);
        }
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // The string is written as empty when null, so deserializeNBT always finds the key in tags
        // produced here.
        tag.m_128405_("currentXPoints", currentXPoints);
        tag.m_128405_("currentDifficulty", currentDifficulty);
        tag.m_128359_("activeRequiredEntityId", activeRequiredEntityId == null ? "" : activeRequiredEntityId);
        tag.m_128405_("activeKillCount", activeKillCount);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // The values are taken as stored, without the clamping that setCurrentXPoints and
        // setCurrentDifficulty apply.
        this.currentXPoints = tag.m_128451_("currentXPoints");
        this.currentDifficulty = tag.m_128451_("currentDifficulty");

        // Eski kayıtlarda bu alan olmayabilir – güvenli okuma
        if (tag.m_128441_("activeRequiredEntityId")) {
            this.activeRequiredEntityId = tag.m_128461_("activeRequiredEntityId");
            this.activeKillCount = tag.m_128451_("activeKillCount");
        } else {
            this.activeRequiredEntityId = "";
            this.activeKillCount = 0;
        }
        // Runs after the fields are loaded, so a stored mission that no longer matches the
        // requirement for currentDifficulty + 1 is replaced with a zero count.
        ensureValidMission();
    }
}
