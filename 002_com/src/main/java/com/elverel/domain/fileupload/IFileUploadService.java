/*
 * Creates an upload id for a process type and appends streamed content to it under an optional
 * size limit and checksum. It then finds, reports on or deletes uploads by owner, upload id, site
 * or expiry.
 */
package com.elverel.domain.fileupload;

import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.InputStream;
import java.util.Collection;
import java.util.Optional;

public interface IFileUploadService {
    enum SupportedChecksumHashAlgorithm { MD5, SHA256}

    /**
     * Each constant carries its own string, and toString returns that string instead of the
     * constant name, so string conversions of VIZQL do not see the text VIZQL.
     */
    enum ProcessType {
        VIZPORTAL("vizportal"), VIZQL("vizqlserver"), WGSERVER("wgserver");
        private final String m_name;

        ProcessType(String name) {
            m_name = name;
        }

        @Override
        public String toString() {
            return m_name;
        }
    }

    interface IUploadChecksum
    {
        SupportedChecksumHashAlgorithm getChecksumHashAlgorithm();
        String getChecksum();
    }

    Collection<SupportedChecksumHashAlgorithm> getSupportedChecksumHashAlgorithms();

    /**
     * The checksum arrives as an Optional, so a caller without one passes Optional.empty() rather
     * than null.
     */
    Optional<IUploadChecksum> createUploadChecksum(Optional<String> checksum);

    String createUpload(IAuthenticatedUser user, ProcessType processType);

    IFileUpload append(IAuthenticatedUser user, String uploadId, InputStream content, Optional<Long> maxFileSize,
                       Optional<IUploadChecksum> checksum) throws Exception;

    IFileUpload findByOwnerAndUploadId(IAuthenticatedUser user, String uploadId);

    void deleteByOwnerAndUploadId(IAuthenticatedUser owner, String uploadId);

    void deleteByOwnerAndUploads(IAuthenticatedUser user, Collection<IFileUpload> uploads);

    IFileUpload getStatus(IAuthenticatedUser user, String uploadId) throws ContentNotFoundException;

    void deleteExpiredUploads();

    void deleteBySiteId(IAuthenticatedUser user);
}
