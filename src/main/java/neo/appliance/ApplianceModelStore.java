/*
 * Names the model store's artifact: what the appliance fetches and runs for a requested model.
 */
package neo.appliance;

import java.net.URI;

final class ApplianceModelStore {
    /**
     * One model artifact; reasoningEffort is "none" and thinking null for a minimum-reasoning
     * model, otherwise reasoningEffort is null and thinking tells whether reasoning is on.
     */
    record Artifact(String name, String runtime, URI source, long bytes, String sha256, int contextTokens,
                    String reasoningEffort, Integer probeTokens, Boolean thinking) {
    }
}
