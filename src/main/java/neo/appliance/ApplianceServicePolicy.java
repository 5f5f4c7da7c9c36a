/*
 * Holds the desired service state of the appliance: which services are on, whether the MCP gateway
 * is on, an optional model request, a manual model selection flag and a WireGuard address. The
 * compact constructor turns the service set into an immutable copy and rejects any policy that
 * enables something without a revision. Model turns a requested model into a store artifact by
 * mapping its reasoning mode.
 */
package neo.appliance;

import java.net.URI;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Immutable desired service state; a revision is required whenever any service or the MCP gateway is enabled.
 */
record ApplianceServicePolicy(
        UUID revision,
        Set<Service> enabled,
        Boolean mcpGateway,
        ModelCommand model,
        Boolean manualModelSelection,
        String wireGuardAddress) {
    /**
     * This default is valid without a revision only because its service set is empty and its
     * gateway flag is null.
     */
    static final ApplianceServicePolicy DEFAULT = new ApplianceServicePolicy(null, Set.of());

    enum Service {
        CLIENT,
        WEBSITE,
        DOWNLOADS,
        EMAIL,
        MAIL,
        HEALTH,
        CLAUDE_EXTENSION
    }

    ApplianceServicePolicy(UUID revision, Set<Service> enabled) {
        this(revision, enabled, null);
    }

    ApplianceServicePolicy(UUID revision, Set<Service> enabled, Boolean mcpGateway) {
        this(revision, enabled, mcpGateway, null, null, null);
    }

    enum Reasoning { OFF, ON, MINIMUM }

    record ModelCommand(Model model, UUID revision) {
        ModelCommand {
            if (revision == null) throw new IllegalArgumentException("Missing model request revision");
        }
    }

    record Model(String name, URI source, long bytes, String sha256, int contextTokens, Reasoning reasoning,
                 Integer probeTokens) {
        ApplianceModelStore.Artifact artifact() {
            Objects.requireNonNull(reasoning, "Missing reasoning mode");
            // MINIMUM gives "none" and a null flag, ON gives null and true, and OFF gives null and
            // false.
            return new ApplianceModelStore.Artifact(name, "b12617", source, bytes, sha256, contextTokens,
                    reasoning == Reasoning.MINIMUM ? "none" : null, probeTokens,
                    reasoning == Reasoning.MINIMUM ? null : reasoning == Reasoning.ON);
        }
    }

    ApplianceServicePolicy {
        // A null set becomes empty, and Set.copyOf rejects null elements and detaches the caller's
        // set.
        enabled = enabled == null ? Set.of() : Set.copyOf(enabled);
        // Boolean.TRUE.equals treats a null gateway flag as off.
        if (revision == null && (!enabled.isEmpty() || Boolean.TRUE.equals(mcpGateway))) {
            throw new IllegalArgumentException("Missing service policy revision");
        }
    }

    boolean enabled(Service service) {
        // HEALTH counts as enabled even when it is absent, so DEFAULT.enabled(HEALTH) is true.
        return service == Service.HEALTH || enabled.contains(service);
    }
}
