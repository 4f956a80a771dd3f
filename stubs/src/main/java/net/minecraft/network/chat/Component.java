// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Component): not the game's code.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    @Override String getString();

    MutableComponent m_6881_();

    default MutableComponent copy() { return m_6881_(); }

    static MutableComponent m_237119_() { return new MutableComponent("", null, new Object[0]); }
    static MutableComponent empty() { return m_237119_(); }
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }

    /** JSON form of a component, as sent over the network and kept in item names. */
    class Serializer {
        public static String toJson(Component c) { return tree((MutableComponent) c).toString(); }

        public static MutableComponent fromJson(String json) { return read(JsonParser.parseString(json)); }

        private static JsonObject tree(MutableComponent c) {
            JsonObject o = new JsonObject();
            if (c.key == null) o.addProperty("text", c.text);
            else {
                o.addProperty("translate", c.key);
                if (c.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : c.args) {
                        if (a instanceof MutableComponent m) with.add(tree(m));
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            }
            Style s = c.style;
            if (s.color != null) o.addProperty("color", s.color.toString());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (!c.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.siblings) extra.add(tree((MutableComponent) sib));
                o.add("extra", extra);
            }
            return o;
        }

        /**
         * Unlike the game's serializer, a JSON array is not read as a list of components here,
         * since getAsJsonObject throws on it, and an object with neither text nor translate
         * becomes an empty literal instead of raising a parse error.
         */
        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    args[i] = a.isJsonPrimitive() ? a.getAsString() : read(a);
                }
                c = Component.m_237110_(o.get("translate").getAsString(), args);
            } else c = Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            // Only "#RRGGBB" colours parse here, and a named colour such as "red", which the game
            // accepts, makes parseInt throw.
            c.style = new Style(o.has("color") ? TextColor.m_131266_(Integer.parseInt(o.get("color").getAsString().substring(1), 16)) : null,
                    flag(o, "bold"), flag(o, "italic"), flag(o, "underlined"), flag(o, "strikethrough"), flag(o, "obfuscated"));
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(read(x));
            return c;
        }

        private static Boolean flag(JsonObject o, String name) { return o.has(name) ? o.get(name).getAsBoolean() : null; }
    }
}
