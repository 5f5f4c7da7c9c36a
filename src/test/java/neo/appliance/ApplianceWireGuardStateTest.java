package neo.appliance;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplianceWireGuardStateTest {
    private static final String KEY = "x".repeat(42) + "A=";

    @TempDir
    Path root;

    private Path stateFolder() {
        return root.resolve("state");
    }

    private Path addressFile() {
        return stateFolder().resolve("wireguard-address");
    }

    private ApplianceWireGuardState state(String key) throws Exception {
        var state = new ApplianceWireGuardState(stateFolder());
        var field = ApplianceWireGuardState.class.getDeclaredField("keyFile");
        field.setAccessible(true);
        var keyFile = (Path) field.get(state);
        Files.createDirectories(keyFile.getParent());
        Files.writeString(keyFile, key);
        return state;
    }

    @Test
    void readsPublicKeyOnlyWhenWellFormed() throws Exception {
        assertNull(new ApplianceWireGuardState(stateFolder()).publicKey());
        assertEquals(KEY, state(KEY).publicKey());
        assertEquals(KEY, state(KEY + "\n").publicKey());
        assertNull(state("x".repeat(42) + "B=").publicKey());
        // Over the 45-byte cap, though it strips to a valid key.
        assertNull(state(KEY + "\n\n").publicKey());
    }

    @Test
    void appliesAddressWritingOnlyOnChangeAndDeletingWithoutKeyOrAddress() throws Exception {
        var state = state(KEY);
        state.apply("10.77.1.2");
        assertEquals("10.77.1.2\n", Files.readString(addressFile()));
        var old = FileTime.fromMillis(0);
        Files.setLastModifiedTime(addressFile(), old);
        state.apply("10.77.1.2");
        assertEquals(old, Files.getLastModifiedTime(addressFile()));
        state.apply("10.77.200.9");
        assertEquals("10.77.200.9\n", Files.readString(addressFile()));
        try (var files = Files.list(stateFolder())) {
            assertEquals(1, files.count());
        }
        state.apply(null);
        assertFalse(Files.exists(addressFile()));
        state.apply("10.77.1.2");
        state("malformed").apply("10.77.1.2");
        assertFalse(Files.exists(addressFile()));
    }

    @Test
    void rejectsAddressesOutsideTheRangeAndKeepsTheFile() throws Exception {
        var state = state(KEY);
        state.apply("10.77.1.2");
        for (var address : new String[] {"10.78.1.2", "10.77.1.256", "10.77.0.0", "10.77.0.1", "10.77.255.255"}) {
            var rejected = assertThrows(IOException.class, () -> state.apply(address), address);
            assertEquals("Invalid WireGuard maintenance address", rejected.getMessage());
            assertEquals("10.77.1.2\n", Files.readString(addressFile()));
        }
    }
}
