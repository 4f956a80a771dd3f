// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.config.ModConfig): not Forge's code.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;

    /**
     * Unlike Forge's constructor, this one takes no mod container.
     */
    public ModConfig(Type type, IConfigSpec<?> spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
