// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.MutableComponent): not the game's code.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> language;

    @Nullable final String text;
    @Nullable final String key;
    final Object[] args;
    final List<Component> siblings = new ArrayList<>();
    Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The mod's en_us.json, read once from the classpath; a missing key shows as itself. */
    private static synchronized String translate(String key) {
        if (language == null) {
            language = new HashMap<>();
            try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/levelingrank/lang/en_us.json")) {
                if (in != null) language.putAll(new Gson().<Map<String, String>>fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
            } catch (Exception ignored) {
            }
        }
        return language.getOrDefault(key, key);
    }

    private String contents() {
        if (key == null) return text;
        String format = translate(key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(format);
        int next = 0, end = 0;
        while (m.find()) {
            out.append(format, end, m.start());
            end = m.end();
            if (m.group(2).equals("%")) { out.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i < 0 || i >= args.length) return format;
            out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return out.append(format.substring(end)).toString();
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(contents());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent append(Component c) { return m_7220_(c); }
    public MutableComponent append(String s) { return m_7220_(Component.m_237113_(s)); }

    public MutableComponent m_130948_(Style s) { style = s.applyTo(style); return this; }
    public MutableComponent withStyle(Style s) { return m_130948_(s); }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return m_130938_(op); }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.applyFormat(f); return this; }
    public MutableComponent withStyle(ChatFormatting f) { return m_130940_(f); }

    public MutableComponent withStyle(ChatFormatting... fs) {
        for (ChatFormatting f : fs) m_130940_(f);
        return this;
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && java.util.Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, key, style, siblings); }
    /**
     * Returns the plain text, unlike the game, whose toString gives a debug form naming the
     * contents, siblings and style.
     */
    @Override public String toString() { return getString(); }
}
