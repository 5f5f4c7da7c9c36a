/*
 * Manages the WireGuard maintenance address on disk, gated by the presence of a valid public key.
 * The key is read from a directory beside the given one, and the address file lives inside it.
 * apply deletes the address file when there is no address or no usable key. Otherwise it validates
 * the address and writes it only when the contents change.
 */
package neo.appliance;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Reads the WireGuard public key and keeps the assigned maintenance address on disk. */
final class ApplianceWireGuardState {
    private final Path keyFile;
    private final Path addressFile;

    ApplianceWireGuardState(Path directory) {
        // For a directory /a/b, the key path is /a/nilo-appliance-wireguard/public-key.
        keyFile = directory.resolveSibling("nilo-appliance-wireguard").resolve("public-key");
        addressFile = directory.resolve("wireguard-address");
    }

    String publicKey() {
        try {
            // The 45-byte cap allows the 44-character encoding plus one trailing newline.
            if (!Files.isRegularFile(keyFile) || Files.size(keyFile) > 45) return null;
            var value = Files.readString(keyFile).strip();
            // Base64 encoding of a 32-byte key
            return value.matches("[A-Za-z0-9+/]{42}[AEIMQUYcgkosw048]=") ? value : null;
        } catch (IOException unavailable) {
            // A read failure counts as having no key, so apply then removes the address.
            return null;
        }
    }

    void apply(String address) throws IOException {
        if (address == null || publicKey() == null) {
            Files.deleteIfExists(addressFile);
            return;
        }
        // The regex accepts up to three digits per octet, so values such as 999 still need the
        // range check below.
        if (!address.matches("10[.]77[.]([0-9]{1,3}[.])[0-9]{1,3}")) {
            throw new IOException("Invalid WireGuard maintenance address");
        }
        var octets = address.split("\\.");
        // Host slot within 10.77.0.0/16; the two lowest slots and the broadcast slot are rejected
        var slot = Integer.parseInt(octets[2]) * 256 + Integer.parseInt(octets[3]);
        if (Integer.parseInt(octets[2]) > 255 || Integer.parseInt(octets[3]) > 255 || slot < 2 || slot >= 65535) {
            throw new IOException("Invalid WireGuard maintenance address");
        }
        var next = address + "\n";
        // The comparison includes the trailing newline, so an unchanged file is not rewritten.
        if (!Files.exists(addressFile) || !next.equals(Files.readString(addressFile))) {
            ApplianceState.write(addressFile, next.getBytes(StandardCharsets.UTF_8));
        }
    }
}
