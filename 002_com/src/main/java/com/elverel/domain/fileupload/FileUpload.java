/*
 * Wraps a persisted upload record and resolves its stored relative path against an upload root
 * given at construction. Every getter except the path resolver reads straight through to the
 * wrapped record.
 */
package com.elverel.domain.fileupload;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Entity object that will hold on to unique information generated from a
 * single upload.
 */
public class FileUpload implements IFileUpload {
    private final com.elverel.domain.fileupload.entity.FileUpload m_entity;
    private String m_uploadRoot;

    public FileUpload(com.elverel.domain.fileupload.entity.FileUpload entity, String uploadRoot) {
        m_entity = entity;
        m_uploadRoot = uploadRoot;
    }

    public Integer getId() {
        return m_entity.getId();
    }

    public String getRelativePath() {
        return m_entity.getRelativePath();
    }

    public Long getFileSize() {
        return m_entity.getFileSize();
    }

    public String getUploadId() {
        return m_entity.getUploadId();
    }

    public Integer getSiteId() {
        return m_entity.getSiteId();
    }

    public String getIpAddress() {
        return m_entity.getIpAddress();
    }

    /**
     * The path is built fresh on each call; for example, root /data/uploads and relative path
     * ab/f.bin give /data/uploads/ab/f.bin.
     */
    public Path getAbsolutePath() {
        return Paths.get(m_uploadRoot, m_entity.getRelativePath());
    }
}
