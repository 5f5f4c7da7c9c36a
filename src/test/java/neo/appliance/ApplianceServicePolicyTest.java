package neo.appliance;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import neo.appliance.ApplianceModelStore.Artifact;
import neo.appliance.ApplianceServicePolicy.Model;
import neo.appliance.ApplianceServicePolicy.Reasoning;
import neo.appliance.ApplianceServicePolicy.Service;
import org.junit.jupiter.api.Test;

class ApplianceServicePolicyTest {
    private static final URI SOURCE = URI.create("https://models.example/m.gguf");

    private static Model model(Reasoning reasoning) {
        return new Model("m", SOURCE, 42, "ab12", 8192, reasoning, 16);
    }

    @Test
    void buildsPolicyAndRequiresRevisionOnlyWhenSomethingIsOn() {
        var services = new HashSet<>(Set.of(Service.CLIENT));
        var policy = new ApplianceServicePolicy(UUID.randomUUID(), services, true);
        services.add(Service.EMAIL);
        assertEquals(Set.of(Service.CLIENT), policy.enabled());
        assertThrows(UnsupportedOperationException.class, () -> policy.enabled().add(Service.MAIL));
        assertEquals(Set.of(), new ApplianceServicePolicy(null, null, false).enabled());
        var missing = assertThrows(IllegalArgumentException.class,
                () -> new ApplianceServicePolicy(null, Set.of(Service.WEBSITE)));
        assertEquals("Missing service policy revision", missing.getMessage());
        assertThrows(IllegalArgumentException.class, () -> new ApplianceServicePolicy(null, Set.of(), true));
    }

    @Test
    void healthIsAlwaysOnAndOtherServicesOnlyWhenInTheSet() {
        assertTrue(ApplianceServicePolicy.DEFAULT.enabled(Service.HEALTH));
        var policy = new ApplianceServicePolicy(UUID.randomUUID(), Set.of(Service.DOWNLOADS));
        assertTrue(policy.enabled(Service.DOWNLOADS));
        assertFalse(policy.enabled(Service.CLIENT));
    }

    @Test
    void turnsRequestedModelIntoArtifactByReasoningMode() {
        assertEquals(new Artifact("m", "b12617", SOURCE, 42, "ab12", 8192, "none", 16, null),
                model(Reasoning.MINIMUM).artifact());
        assertEquals(new Artifact("m", "b12617", SOURCE, 42, "ab12", 8192, null, 16, true),
                model(Reasoning.ON).artifact());
        assertEquals(false, model(Reasoning.OFF).artifact().thinking());
        assertNull(model(Reasoning.OFF).artifact().reasoningEffort());
    }

    @Test
    void rejectsModelWithoutReasoningModeOrRequestWithoutRevision() {
        var model = model(null);
        assertEquals("Missing reasoning mode", assertThrows(NullPointerException.class, model::artifact).getMessage());
        var request = assertThrows(IllegalArgumentException.class,
                () -> new ApplianceServicePolicy.ModelCommand(model, null));
        assertEquals("Missing model request revision", request.getMessage());
    }
}
