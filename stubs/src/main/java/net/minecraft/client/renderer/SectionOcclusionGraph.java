// Stand-in for Minecraft (net.minecraft.client): only what the mod uses.
package net.minecraft.client.renderer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

public class SectionOcclusionGraph {
    // the sections compiled into the current graph; unset while the graph is being rebuilt
    private final AtomicReference<Set<SectionRenderDispatcher.RenderSection>> currentGraph = new AtomicReference<>();

    // Starts a fresh graph for the frame.
    public void resetGraph() {
        currentGraph.set(new LinkedHashSet<>());
    }

    // Drops the graph, as while it is rebuilt.
    public void invalidate() {
        currentGraph.set(null);
    }

    // Fails when no graph is set (the mod's guard mixin defers such calls).
    public void onSectionCompiled(SectionRenderDispatcher.RenderSection section) {
        currentGraph.get().add(section);
    }

    public Set<SectionRenderDispatcher.RenderSection> getCompiledSections() {
        Set<SectionRenderDispatcher.RenderSection> graph = currentGraph.get();
        return graph == null ? Set.of() : Collections.unmodifiableSet(graph);
    }
}
