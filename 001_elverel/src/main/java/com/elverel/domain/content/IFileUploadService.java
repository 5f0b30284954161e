package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.InputStream;

/**
 * Chunked upload flow: createUpload issues the upload id, append adds each chunk, and the find and
 * delete methods look an upload up by owner and that id.
 */
public interface IFileUploadService {

    /**
     * toString returns the constructor argument, not the constant name.
     */
    static enum ProcessType {

        VIZPORTAL("vizportal"),
        WGSERVER("wgserver");

        private final String m_name;

        private ProcessType(String name) {
            m_name = name;
        }

        /**
         * Gives the lowercase name, so concatenating WGSERVER yields "wgserver", not "WGSERVER".
         */
        @Override
        public String toString() {
            return m_name;
        }
    }

    /**
     * Creates a new upload id for the user to be used to append the additional chunks.
     *
     * @param user User to create the new upload ID for.
     * @return An new upload ID
     */
    String createUpload(IAuthenticatedUser user, ProcessType type);

    /**
     * Appends a new chunk to the upload specified.
     *
     * @param user User to append the content for.
     * @param uploadId Upload ID to append the content for.
     * @param inputStream The chunk to append to the stream.
     * @param ipAddress IP address of the request, may be null for internal requests.
     */
    IFileUpload append(IAuthenticatedUser user, String uploadId, InputStream inputStream, Long fileSize, String ipAddress)
            throws Exception;

    /**
     * Gets the IFileUpload for the user specified. The entry maybe null if the user does not have an upload matching
     * the upload ID specified.
     *
     * @param user User to find the upload under
     * @param uploadId Upload ID of the content to load the entry.
     * @return The IFileUpload matching the params or null if no entry was found
     */
    IFileUpload findByOwnerAndUploadId(IAuthenticatedUser user, String uploadId);

    /**
     * Deletes the IFileUpload(s) and the content(s) referenced.
     *
     * @param user User to delete the upload under.
     * @param uploadId The upload ID to delete.
     */
    void deleteByOwnerAndUploadId(IAuthenticatedUser user, String uploadId);
}
