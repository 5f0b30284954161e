package com.elverel.api.rest.util;

/**
 * The file a publish request works on: where it came from (an upload session or a file attached
 * to the request), its name (the upload session id or the original file name), its extension with
 * the leading dot, its path on disk and its size in bytes.
 */
public class PublishingResource {

    public enum PublishSource {
        FILE_UPLOAD,
        TABLEAU_FILE
    }

    private final PublishSource m_fileSource;
    private final String m_name;
    private final String m_extension;
    private final String m_filePath;
    private final long m_fileSize;

    public PublishingResource(PublishSource fileSource, String name, String extension, String filePath, long fileSize) {
        m_fileSource = fileSource;
        m_name = name;
        m_extension = extension;
        m_filePath = filePath;
        m_fileSize = fileSize;
    }

    public PublishSource getFileSource() {
        return m_fileSource;
    }

    public String getName() {
        return m_name;
    }

    public String getExtension() {
        return m_extension;
    }

    public String getFilePath() {
        return m_filePath;
    }

    public long getFileSize() {
        return m_fileSize;
    }
}
