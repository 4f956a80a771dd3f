// Stand-in for Forge 1.20.1 (net.minecraftforge.eventbus.api.EventPriority): not Forge's code.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
