// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;

public class SectionRenderDispatcher {

    public class RenderSection {
        /**
         * The origin is ignored here, while Minecraft's section keeps its origin.
         */
        public RenderSection(BlockPos origin) {
        }
    }
}
