package com.talvevio.levelingrank.config;

/** Where client/hud/LevelingRankHudOverlay draws the level/XP box. */
public enum HudPosition {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER_LEFT, CENTER_RIGHT, TOP_CENTER, BOTTOM_CENTER
}
