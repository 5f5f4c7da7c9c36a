/*
 * Builds a service policy with a model request, then applies a WireGuard maintenance address to a
 * state folder. Usage: ApplianceExample STATE_FOLDER ADDRESS
 */
package neo.appliance;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

class ApplianceExample {
    public static void main(String[] args) throws IOException {
        var model = new ApplianceServicePolicy.Model("small-chat", URI.create("https://models.example/small-chat.gguf"),
                1_048_576, "0f".repeat(32), 8192, ApplianceServicePolicy.Reasoning.ON, 32);
        var policy = new ApplianceServicePolicy(UUID.randomUUID(),
                Set.of(ApplianceServicePolicy.Service.CLIENT, ApplianceServicePolicy.Service.WEBSITE), true,
                new ApplianceServicePolicy.ModelCommand(model, UUID.randomUUID()), false, args[1]);
        for (var service : ApplianceServicePolicy.Service.values()) {
            System.out.println(service + ": " + (policy.enabled(service) ? "on" : "off"));
        }
        System.out.println("artifact: " + policy.model().model().artifact());

        var directory = Path.of(args[0]);
        var state = new ApplianceWireGuardState(directory);
        System.out.println("public key: " + state.publicKey());
        try {
            state.apply(policy.wireGuardAddress());
        } catch (IOException rejected) {
            System.out.println(rejected.getMessage());
        }
        var addressFile = directory.resolve("wireguard-address");
        System.out.print("address file: " + (Files.exists(addressFile) ? Files.readString(addressFile) : "none\n"));
    }
}
