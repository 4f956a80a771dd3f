// Stand-in for Forge 1.20.1 (net.minecraftforge.common.capabilities.CapabilityToken): not Forge's code.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;

public abstract class CapabilityToken<T> {
    /**
     * Reads the type argument by reflection; in Forge this method body is supplied by a class
     * transformer at load time.
     */
    protected final String getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0].getTypeName();
    }
}
