/*
 * Starts the file store's Spring context through Main on a ServerNode rooted in a temporary
 * folder, then builds a FileStoreService client from that context's environment. The client
 * uploads a folder and downloads it again, and the test compares the file's text. The context is
 * closed before the node is.
 */
package com.elverel.tdfs.filestore.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.servers.ServerNode;
import com.elverel.tdfs.client.FileStoreService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

/** The file store server started as its Main starts it (ZooKeeper of its own); the tree's client stores a folder and fetches it back. */
class FileStoreServerIT {

    @Test
    void storesAFolderAndServesItBack(@TempDir Path root) throws Exception {
        try (ServerNode node = new ServerNode(root)) {
            // Writes the filestore service's settings, here only worker_id 0.
            node.service("filestore", "worker_id: 0\n");
            AbstractApplicationContext context = Main.loadApplicationContext();
            try {
                FileStoreService client = new FileStoreService(
                        new AppConfigSpringEnvironmentAdapter((ConfigurableEnvironment) context.getEnvironment()));
                node.write("upload/folder1/a/data.txt", "stored text");
                // The upload's folder name, folder1, is the key the download uses under the same
                // "extracts" type.
                client.uploadFolder(root.resolve("upload/folder1").toString(), "extracts");

                // The download recreates folder1 and its subfolders under download/.
                client.downloadFolder("folder1", "extracts", root.resolve("download").toFile(), null);
                assertEquals("stored text", Files.readString(root.resolve("download/folder1/a/data.txt"), StandardCharsets.UTF_8));
            } finally {
                context.close();
            }
        }
    }
}
