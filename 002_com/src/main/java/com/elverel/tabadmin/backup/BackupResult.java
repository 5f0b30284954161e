package com.elverel.tabadmin.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The outcome of a service's backup: where it was written, whether it succeeded, and the error
 * or warning. A service's backup action prints it as one JSON line, which the backup-restore
 * service picks out of the action's output; only the error's message crosses that line.
 */
public class BackupResult {

    public enum Status {
        SUCCESS,
        WARNING,
        ERROR
    }

    private final Path m_path;
    private final Status m_status;
    private final Exception m_error;

    public BackupResult(Path path, Status status, Exception error) {
        m_path = path;
        m_status = status;
        m_error = error;
    }

    @JsonCreator
    BackupResult(@JsonProperty(value = "path", required = true) String path,
                 @JsonProperty(value = "status", required = true) Status status,
                 @JsonProperty("errorMessage") String errorMessage) {
        this(path == null ? null : Paths.get(path), status, errorMessage == null ? null : new Exception(errorMessage));
    }

    /**
     * @throws IOException when the text is not a backup result
     */
    public static BackupResult deserializeInput(ObjectMapper mapper, String line) throws IOException {
        return mapper.readValue(line, BackupResult.class);
    }

    /** The one-line JSON form that deserializeInput reads. */
    public String serializeOutput(ObjectMapper mapper) throws JsonProcessingException {
        return mapper.writeValueAsString(this);
    }

    @JsonIgnore
    public Path getPath() {
        return m_path;
    }

    @JsonProperty("path")
    String getPathText() {
        return m_path == null ? null : m_path.toString();
    }

    @JsonProperty("status")
    public Status getStatus() {
        return m_status;
    }

    @JsonIgnore
    public Exception getError() {
        return m_error;
    }

    @JsonProperty("errorMessage")
    String getErrorMessage() {
        return m_error == null ? null : m_error.getMessage();
    }
}
