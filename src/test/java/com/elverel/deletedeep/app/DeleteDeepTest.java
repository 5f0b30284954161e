/*
 * Builds a tree in a temporary directory holding one symbolic link to a read-only file beside the
 * tree, deletes the tree with DeleteDeep.deleteDeep, then checks that the tree is gone while the
 * linked file keeps its text and its permissions.
 */
package com.elverel.deletedeep.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A tree deleted with the links in it, and nothing that a link points to outside the tree.
 */
class DeleteDeepTest {

    @Test
    void leavesTheTargetOfALinkAsItWas(@TempDir Path dir) throws Exception {
        Path outside = Files.writeString(dir.resolve("outside.txt"), "kept");
        // The read-only mode means any change to the target's permissions, and not only its
        // removal, fails the last assertion; setting it needs a POSIX file system.
        Files.setPosixFilePermissions(outside, PosixFilePermissions.fromString("r--r--r--"));
        Path tree = Files.createDirectories(dir.resolve("tree/sub"));
        Files.createSymbolicLink(tree.resolve("link"), outside);

        // The call must return true even though the tree holds a link whose target lies outside
        // it.
        assertTrue(DeleteDeep.deleteDeep(dir.resolve("tree").toFile()));

        assertFalse(Files.exists(dir.resolve("tree")));
        assertEquals("kept", Files.readString(outside));
        assertEquals("r--r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(outside)));
    }
}
