// Stand-in for Forge 1.20.1 (net.minecraftforge.client.event.InputEvent): not Forge's code.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    /** Posted after a key press has reached the key mappings. */
    public static class Key extends InputEvent {
        private final int key;

        public Key(int key, int scanCode, int action, int modifiers) { this.key = key; }

        public int getKey() { return key; }
    }
}
