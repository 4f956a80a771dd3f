// Stand-in for Minecraft 1.20.1 (net.minecraft.resources.ResourceLocation): not the game's code.
package net.minecraft.resources;

import javax.annotation.Nullable;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException here, whereas the game throws its own
        // ResourceLocationException, so code that catches that type will not see these failures.
        if (!validNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!validPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String location) {
        this(split(location)[0], split(location)[1]);
    }

    private static String[] split(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new String[]{"minecraft", s} : new String[]{i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1)};
    }

    private static boolean validNamespace(String s) {
        return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    private static boolean validPath(String s) {
        return s.chars().allMatch(c -> c == '/' || c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    @Nullable public static ResourceLocation m_135820_(String s) {
        return m_135830_(s) ? new ResourceLocation(s) : null;
    }

    @Nullable public static ResourceLocation tryParse(String s) { return m_135820_(s); }

    public static boolean m_135830_(String s) {
        String[] p = split(s);
        return validNamespace(p[0]) && validPath(p[1]);
    }

    public String m_135815_() { return path; }
    public String getNamespace() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
