/*
 * Manages one shared stub HTTPS server process for the tests and exposes its access log and
 * per-path overrides. start launches the server through the java launcher only when nothing
 * answers on port 443 of the stub address, then polls until something does. override and
 * clearOverrides write and remove files in an override directory beside access.log, and requests
 * reads that log. waitFor and sleep let tests wait for answers that arrive on network threads
 * while the Robolectric main looper keeps running.
 */
package jp.co.syvovio.news24.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/server/StubServer.java as its own process (once per JVM) and reads its access log.
 * The code's host names reach it through the hosts file and trust store the build passes.
 */
public final class Stub {

    /**
     * Set only by start in this JVM; it stays null when start finds a server already listening,
     * and the shutdown hook destroys it when the JVM exits.
     */
    private static Process process;

    private Stub() {
    }

    public static synchronized void start() {
        // The check makes repeated calls cheap and lets tests reuse a server that is already
        // running, even one started by another process.
        if (listening()) {
            return;
        }
        String dir = System.getProperty("stub.dir", "target/stub");
        File server = new File(System.getProperty("stub.server", "stubs/server/StubServer.java"));
        try {
            // Arguments: the server source, which the java launcher runs directly; the data
            // directory two levels above it (stubs/data by default); the keystore; the absolute
            // access log path; and the address.
            process = new ProcessBuilder(javaBin(), server.getPath(),
                    new File(server.getParentFile().getParentFile(), "data").getPath(),
                    dir + "/server.jks", log().toString(), address())
                    .redirectErrorStream(true)
                    .redirectOutput(new File(dir, "server.out"))
                    .start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 300 times at 100 ms, so about 30 s plus the connect timeouts, before giving
        // up.
        for (int i = 0; i < 300 && !listening(); i++) {
            sleep(100);
        }
        if (!listening()) {
            throw new IllegalStateException("stub server did not start, see " + dir + "/server.out");
        }
    }

    /** Serves content at https://host/path in place of the data file, until clearOverrides(); status 404 if content is null. */
    public static void override(String host, String path, String content) {
        Path file = log().resolveSibling("override").resolve(host).resolve(path.substring(1));
        try {
            Files.createDirectories(file.getParent());
            if (content == null) {
                // Deleting first clears an earlier override, and a directory then stands where the
                // file would be.
                Files.deleteIfExists(file);
                Files.createDirectories(file);
            } else {
                Files.write(file, content.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clearOverrides() {
        Path dir = log().resolveSibling("override");
        try {
            if (Files.exists(dir)) {
                try (java.util.stream.Stream<Path> walk = Files.walk(dir)) {
                    // Reverse order lists children before their parents, so each directory is
                    // empty when its delete runs; failed deletes are ignored.
                    walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Requests the server has seen, "METHOD host/path?query", oldest first. */
    public static List<String> requests() {
        try {
            // Before the server has logged anything the file is absent and the list is empty;
            // tests compare sizes before and after a step to isolate their own requests.
            return Files.exists(log()) ? Files.readAllLines(log(), StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path log() {
        // Made absolute so that resolveSibling in override and clearOverrides has a parent to
        // resolve against.
        return Paths.get(System.getProperty("stub.dir", "target/stub"), "access.log").toAbsolutePath();
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // Any connection within 200 ms counts as listening, whatever process holds the port.
            socket.connect(new InetSocketAddress(address(), 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String address() {
        return System.getProperty("stub.ip", "127.0.0.1");
    }

    private static String javaBin() {
        return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    }

    /** Lets the main looper run until the condition holds (the network answers on other threads); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Idling first runs the callbacks that network threads posted to the main looper, so
            // the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        // Reached after about 20 s of 50 ms pauses in which the condition never held.
        fail("timed out");
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so sleep may return early.
            Thread.currentThread().interrupt();
        }
    }
}
