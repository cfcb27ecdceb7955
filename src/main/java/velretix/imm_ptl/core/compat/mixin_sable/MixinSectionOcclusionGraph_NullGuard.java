package velretix.imm_ptl.core.compat.mixin_sable;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.renderer.SectionOcclusionGraph;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Buffers section-compiled notifications while the occlusion graph is unset, and feeds them back
 * in once the graph exists.
 */
@Mixin(value = SectionOcclusionGraph.class, remap = false)
public class MixinSectionOcclusionGraph_NullGuard {

    @Shadow
    private AtomicReference<?> currentGraph;

    // sections compiled while the graph is not available, replayed once it is
    @Unique
    private ArrayDeque<SectionRenderDispatcher.RenderSection> ip_deferredSections;
    @Unique
    private boolean ip_replaying;

    // require = 0: if onSectionCompiled is missing, this guard silently does nothing instead
    // of failing mixin application. The whole body is wrapped in try/catch(Throwable) so a
    // failure here never escapes into the caller.
    @Inject(method = "onSectionCompiled", at = @At("HEAD"), cancellable = true, require = 0)
    private void ipSable_deferWhenGraphRebuilding(
        SectionRenderDispatcher.RenderSection section, CallbackInfo ci
    ) {
        try {
            boolean isReady = currentGraph != null && currentGraph.get() != null;
            if (!isReady) {
                if (ip_deferredSections == null) ip_deferredSections = new ArrayDeque<>();
                if (ip_deferredSections.isEmpty()) {
                    System.out.println("[IPSableOcclusionGuard] graph rebuilding; "
                                                   + "deferring section registrations");
                }
                // The buffer is capped at 8192 sections; further sections arriving while the graph
                // is unset are dropped but still cancelled.
                if (ip_deferredSections.size() < 8192) ip_deferredSections.add(section);
                // Cancelling keeps the stock handler from running against a missing graph.
                ci.cancel();
                return;
            }

            // graph is ready: replay buffered sections through the normal path; the flag keeps
            // the re-entrant calls from replaying again
            if (ip_replaying) return;
            if (ip_deferredSections != null && !ip_deferredSections.isEmpty()) {
                ip_replaying = true;
                try {
                    int buffered = ip_deferredSections.size();
                    SectionOcclusionGraph self = (SectionOcclusionGraph) (Object) this;
                    SectionRenderDispatcher.RenderSection s;
                    while ((s = ip_deferredSections.poll()) != null) {
                        // Each replayed section takes the normal path, because the graph is ready
                        // and the replay flag is set.
                        self.onSectionCompiled(s);
                    }
                    System.out.println("[IPSableOcclusionGuard] replayed " + buffered
                                                   + " deferred section registrations");
                } finally {
                    // Reset in finally so that a failed replay does not leave later calls
                    // permanently skipping replay.
                    ip_replaying = false;
                }
            }
        } catch (Throwable t) {
            // a failing guard must never crash: fall through to the stock handler
        }
    }
}
