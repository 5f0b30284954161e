/*
 * Stores, serves and deletes opaque binary files under ids the server makes up. store writes the
 * request body to a file named by a fresh random UUID inside the "files" subfolder of the data
 * folder, and returns that id with 201. fetch and delete check the id again through isStored
 * before touching the disk. The folder path is fixed once in the constructor and used by all three
 * endpoints; nothing is held in memory, so the files outlive a restart.
 */
package com.elverel.clientfileservice;

import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The files that the cluster keeps in the client file service (the ids of tabadmin.util.CfsConfigurations):
 * a file is stored under a new id, which the configuration then holds, and fetched and deleted by
 * that id. The files are kept in the service's data folder.
 */
@RestController
public class ClientFileController {
    /**
     * Matches the 36-character lowercase form that UUID.toString produces and admits no slash or
     * dot, so a matching id always resolves to a direct child of the files folder.
     */
    private static final Pattern FILE_ID = Pattern.compile("[0-9a-f-]{36}");

    private final Path m_files;

    @Autowired
    public ClientFileController(ServiceEnvironment serviceEnvironment) throws IOException {
        // Creates the folder and any missing parents on first start; an IOException here, for
        // example when a plain file sits at that path, fails bean creation.
        m_files = Files.createDirectories(serviceEnvironment.getDataDir().resolve("files"));
    }

    @PostMapping("/files")
    public ResponseEntity<String> store(@RequestBody byte[] content) throws IOException {
        String fileId = UUID.randomUUID().toString();
        Files.write(m_files.resolve(fileId), content);
        return new ResponseEntity<>(fileId, HttpStatus.CREATED);
    }

    @GetMapping("/files/{fileId}")
    public ResponseEntity<byte[]> fetch(@PathVariable("fileId") String fileId) throws IOException {
        if (!isStored(fileId)) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        // The whole file is read into memory for the response.
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM).body(Files.readAllBytes(m_files.resolve(fileId)));
    }

    @DeleteMapping("/files/{fileId}")
    public ResponseEntity<Void> delete(@PathVariable("fileId") String fileId) throws IOException {
        // Short-circuit: an id that fails isStored is never resolved, and a file that vanishes
        // between the check and the delete also gives 404.
        return new ResponseEntity<>(isStored(fileId) && Files.deleteIfExists(m_files.resolve(fileId)) ? HttpStatus.OK : HttpStatus.NOT_FOUND);
    }

    private boolean isStored(String fileId) {
        return FILE_ID.matcher(fileId).matches() && Files.isRegularFile(m_files.resolve(fileId));
    }
}
