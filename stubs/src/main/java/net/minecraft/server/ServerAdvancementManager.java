// Stand-in for Minecraft 1.20.1 (net.minecraft.server.ServerAdvancementManager): not the game's code.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

import javax.annotation.Nullable;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** The advancements of the classpath's data packs: data/<namespace>/advancements/<path>.json. */
public class ServerAdvancementManager {
    /**
     * Reads every advancement JSON under data/<namespace>/advancements on the classpath once, in
     * the constructor, keeping only each id and its requirements; the game's manager instead fills
     * itself on data pack reloads and also reads criteria, rewards, parent and display.
     */
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                if (uri.getScheme().equals("jar")) {
                    FileSystem fs;
                    try { fs = FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
                    load(fs.provider().getPath(uri));
                } else load(Path.of(uri));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load advancements", e);
        }
    }

    private void load(Path data) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(data)) { files = walk.filter(p -> p.toString().endsWith(".json")).toList(); }
        for (Path file : files) {
            Path rel = data.relativize(file);
            if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("advancements")) continue;
            String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
            ResourceLocation id = new ResourceLocation(rel.getName(0).toString(), path.substring(0, path.length() - 5));
            try (Reader reader = Files.newBufferedReader(file)) {
                advancements.put(id, new Advancement(id, requirements(JsonParser.parseReader(reader).getAsJsonObject())));
            }
        }
    }

    /** The "requirements" array, or else each criterion its own requirement. */
    private static String[][] requirements(JsonObject json) {
        if (json.has("requirements")) {
            JsonArray all = json.getAsJsonArray("requirements");
            String[][] r = new String[all.size()][];
            for (int i = 0; i < r.length; i++) {
                JsonArray any = all.get(i).getAsJsonArray();
                r[i] = new String[any.size()];
                for (int j = 0; j < any.size(); j++) r[i][j] = any.get(j).getAsString();
            }
            return r;
        }
        return json.getAsJsonObject("criteria").keySet().stream().map(c -> new String[]{c}).toArray(String[][]::new);
    }

    @Nullable public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
}
