// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.loading.FMLEnvironment): not Forge's code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
