package com.example.examplemod.core;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

/**
 * Names the class transformers (the mod jar's manifest names this class as its FMLCorePlugin). Sorted after FML's
 * deobfuscation (1000), so the transformers see deobfuscated class names and SRG method names, which they match.
 */
@IFMLLoadingPlugin.SortingIndex(1001)
public class HexColorTextCorePlugin implements IFMLLoadingPlugin {

    @Override
    public String[] getASMTransformerClass() {
        return new String[] {
                "com.example.examplemod.core.BlockPortalNeighborBypassTransformer",
                "com.example.examplemod.core.VanillaGlassConnectTransformer",
                "com.example.examplemod.core.JBRAHairTransformer",
                "com.example.examplemod.core.JRMCoreGuiDebugTransformer",
                "com.example.examplemod.core.customnpc.CustomNpcHyperTextTransformer",
                "com.example.examplemod.core.customnpc.CustomNpcScriptGuiTrimTransformer"
        };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
