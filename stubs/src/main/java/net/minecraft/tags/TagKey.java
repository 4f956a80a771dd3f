// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.TagKey): not the game's code.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Tag contents come from the stand-in's own definitions ({@link #standInDefine}) and from every
 * data/&lt;ns&gt;/tags/&lt;dir&gt;/&lt;path&gt;.json on the classpath, read once per tag.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    /**
     * Static maps hold tag contents here; the game's TagKey is only an identifier, and entries are
     * bound to a tag through the registry.
     */
    private static final Map<TagKey<?>, Set<ResourceLocation>> DEFINED = new HashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> NESTED = new HashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new HashMap<>();
    private static final Map<ResourceKey<?>, Set<ResourceLocation>> SCANNED = new HashMap<>();

    /**
     * Returns a fresh record on each call; the game interns keys through a weak interner, so equal
     * keys are the same object there.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return m_203882_(registry, location);
    }

    /** Stand-in: adds entries (ids; "#ns:path" for a nested tag) to a tag. */
    public static synchronized void standInDefine(TagKey<?> tag, String... ids) {
        for (String id : ids) (id.startsWith("#") ? NESTED : DEFINED).computeIfAbsent(tag, k -> new HashSet<>())
                .add(new ResourceLocation(id.startsWith("#") ? id.substring(1) : id));
        RESOLVED.clear();
    }

    /** Stand-in: whether the entry with this id is in the tag. */
    public synchronized boolean standInContains(ResourceLocation id) {
        return resolve(new HashSet<>()).contains(id);
    }

    /** Stand-in: every known tag of this registry (defined, or found on the classpath) holding the id. */
    public static synchronized <T> Stream<TagKey<T>> standInTagsOf(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        Set<TagKey<T>> tags = new HashSet<>();
        for (TagKey<?> t : DEFINED.keySet()) if (t.f_203867_ == registry) tags.add(cast(t));
        for (TagKey<?> t : NESTED.keySet()) if (t.f_203867_ == registry) tags.add(cast(t));
        for (ResourceLocation loc : SCANNED.computeIfAbsent(registry, TagKey::scan)) tags.add(create(registry, loc));
        return tags.stream().filter(t -> t.standInContains(id)).toList().stream();
    }

    @SuppressWarnings("unchecked")
    private static <T> TagKey<T> cast(TagKey<?> t) { return (TagKey<T>) t; }

    private Set<ResourceLocation> resolve(Set<TagKey<?>> visiting) {
        Set<ResourceLocation> done = RESOLVED.get(this);
        if (done != null) return done;
        Set<ResourceLocation> out = new HashSet<>(DEFINED.getOrDefault(this, Set.of()));
        if (!visiting.add(this)) return out;
        Set<ResourceLocation> nested = new HashSet<>(NESTED.getOrDefault(this, Set.of()));
        String path = "data/" + f_203868_.getNamespace() + "/tags/" + dir(f_203867_) + "/" + f_203868_.m_135815_() + ".json";
        try {
            for (URL url : java.util.Collections.list(TagKey.class.getClassLoader().getResources(path))) {
                try (InputStreamReader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (id.startsWith("#")) nested.add(new ResourceLocation(id.substring(1)));
                        else out.add(new ResourceLocation(id));
                    }
                }
            }
        } catch (Exception e) {
            // Throws on a bad file; the game's tag loader logs the error and goes on.
            throw new IllegalStateException("Couldn't read tag " + path, e);
        }
        for (ResourceLocation n : nested) out.addAll(create(f_203867_, n).resolve(visiting));
        visiting.remove(this);
        RESOLVED.put(this, out);
        return out;
    }

    private static String dir(ResourceKey<?> registry) {
        String p = registry.location().m_135815_();
        return List.of("block", "item", "entity_type", "fluid", "game_event").contains(p) ? p + "s" : p;
    }

    private static Set<ResourceLocation> scan(ResourceKey<?> registry) {
        Set<ResourceLocation> found = new HashSet<>();
        Pattern name = Pattern.compile("data/([^/]+)/tags/" + Pattern.quote(dir(registry)) + "/(.+)\\.json");
        try {
            for (URL root : java.util.Collections.list(TagKey.class.getClassLoader().getResources("data"))) {
                if (root.getProtocol().equals("jar")) {
                    Enumeration<JarEntry> es = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                    while (es.hasMoreElements()) add(found, name.matcher(es.nextElement().getName()));
                } else if (root.getProtocol().equals("file")) {
                    Path base = Paths.get(root.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve("data"))) {
                        files.forEach(f -> add(found, name.matcher(base.relativize(f).toString().replace('\\', '/'))));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't list tags", e);
        }
        return found;
    }

    private static void add(Set<ResourceLocation> found, Matcher m) {
        if (m.matches()) found.add(new ResourceLocation(m.group(1), m.group(2)));
    }
}
