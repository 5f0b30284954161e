/*
 * Starts a virtual X display and the progress dialog as a separate JVM before each test, and kills
 * both after it. Tests talk to the dialog over a local socket, one line per command with one reply
 * line each. The dialog's output goes to a log in the temp directory, which the tests read for the
 * step text and print on failure. One test checks that the window appears on the display; the
 * other that an error closes the connection and exit ends the process.
 */
package com.elverel.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The progress dialog as its README row starts it (Dialog PORT in its own JVM) under a virtual
 * display (Debian's Xvfb), driven through its socket protocol the way the repository migrator's
 * TabProgressService drives it.
 */
class DialogIT {
    @TempDir
    Path dir;
    private Process xvfb;
    private Process dialog;
    private String display;
    private int port;

    @BeforeEach
    void start() throws Exception {
        // Display number is 100 plus the process id modulo 400, so :100 to :499; for example pid
        // 12345 gives :445, which keeps separate test JVMs mostly on separate displays.
        display = ":" + (100 + (int) (ProcessHandle.current().pid() % 400));
        xvfb = new ProcessBuilder("Xvfb", display, "-nolisten", "tcp").redirectErrorStream(true)
                .redirectOutput(dir.resolve("xvfb.log").toFile()).start();
        // Xvfb creates this socket once the display is ready; the loop waits at most 100 times 100
        // ms, 10 seconds, and goes on even if the socket never appears.
        Path xSocket = Paths.get("/tmp/.X11-unix/X" + display.substring(1));
        for (int i = 0; i < 100 && !Files.exists(xSocket); i++) {
            Thread.sleep(100);
        }
        // A port the OS just handed out: free at this moment, but not reserved for the dialog.
        port = freePort();
        // Same java binary and class path as this test, so the dialog runs the code under test;
        // the port is its only argument.
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Dialog.class.getName(), "" + port))
                .redirectErrorStream(true).redirectOutput(dir.resolve("dialog.log").toFile());
        // Puts the dialog's window on the virtual display.
        builder.environment().put("DISPLAY", display);
        dialog = builder.start();
    }

    @AfterEach
    void stop() {
        dialog.destroy();
        xvfb.destroy();
    }

    @Test
    void showsItsWindowAndFollowsStatusStepsAndDetails() throws Exception {
        try (Socket socket = connect()) {
            // Every command, bye included, must be answered with OK.
            for (String command : Arrays.asList("status: Migrating repository data", "steps: 2", "step-increment",
                    "details: Migrating RepositoryData 1/2", "bye")) {
                assertEquals("OK", send(socket, command));
            }
        }
        // After steps 2 and one step-increment the dialog logs step 1 of 2.
        assertTrue(log().contains("Step 1 / 2"), log());

        ProcessBuilder xwininfoBuilder = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true);
        xwininfoBuilder.environment().put("DISPLAY", display);
        Process xwininfo = xwininfoBuilder.start();
        String windows = new String(xwininfo.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Matches the dialog's window by its class name pair and captures the width from the
        // WIDTHxHEIGHT that follows.
        Matcher window = Pattern.compile("\\(\"com-elverel-progress-Dialog\" \"com-elverel-progress-Dialog\"\\)\\s+(\\d+)x\\d+")
                .matcher(windows);
        boolean shown = false;
        while (window.find()) {
            // Any match wider than 100 pixels counts as shown; every match is checked, since the
            // class pair may appear on more than one window.
            shown |= Integer.parseInt(window.group(1)) > 100;
        }
        assertTrue(shown, windows);
    }

    @Test
    void anErrorFillsTheBarAndEndsTheConnectionAndExitEndsTheDialog() throws Exception {
        try (Socket socket = connect()) {
            assertEquals("OK", send(socket, "steps: 5"));
            // An error is still acknowledged with OK; the dialog then closes the connection, so
            // the next read hits end of stream and returns null.
            assertEquals("OK", send(socket, "error: the repository is not reachable"));
            assertNull(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
        }
        // The error sets the bar to a single completed step, 1 of 1, although 5 steps were set.
        assertTrue(log().contains("Step 1 / 1"), log());

        try (Socket socket = connect()) {
            // No reply is read for exit; the dialog process must end within 30 seconds and exit
            // with 0.
            new PrintWriter(socket.getOutputStream(), true).println("exit");
            assertTrue(dialog.waitFor(30, TimeUnit.SECONDS));
        }
        assertEquals(0, dialog.exitValue());
    }

    private Socket connect() throws Exception {
        // Retries for up to 300 times 100 ms, 30 seconds, while the dialog starts listening; a
        // dialog process that has died fails at once with its log.
        for (int i = 0; i < 300; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                assertTrue(dialog.isAlive(), log());
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the dialog does not listen: " + log());
    }

    private static String send(Socket socket, String command) throws Exception {
        // Autoflush sends the line at once; a fresh reader per call reads the single reply line.
        new PrintWriter(socket.getOutputStream(), true).println(command);
        return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
    }

    private String log() throws Exception {
        return new String(Files.readAllBytes(dir.resolve("dialog.log")), StandardCharsets.UTF_8);
    }

    private static int freePort() throws Exception {
        // Port 0 asks the OS for any free port; the socket is closed again before the number is
        // returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
