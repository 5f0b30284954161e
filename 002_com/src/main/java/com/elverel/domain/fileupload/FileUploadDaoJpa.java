package com.elverel.domain.fileupload;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Calendar;

import org.springframework.stereotype.Repository;

@Repository
public class FileUploadDaoJpa extends BaseDaoJpa<com.elverel.domain.fileupload.entity.FileUpload>
    implements IFileUploadDao {

    public FileUploadDaoJpa() {
        super(com.elverel.domain.fileupload.entity.FileUpload.class);
    }

    /**
     * Fetch a fileUpload by upload (session) id and ownerId.
     */
    public com.elverel.domain.fileupload.entity.FileUpload findByUploadIdAndOwnerId(String uploadId, IAuthenticatedUser user) {
        // The owner and site must match as well as the upload id, so another user's id finds
        // nothing. getSingleResult throws when no row or several rows match; it never returns
        // null.
        return m_entityManager.createQuery(
                " SELECT f"
                + " FROM FileUpload f "
                + " WHERE f.uploadId = :uploadId "
                + " AND f.ownerId = :ownerId"
                + " AND f.siteId = :siteId",
                com.elverel.domain.fileupload.entity.FileUpload.class)
                .setParameter("uploadId", uploadId)
                .setParameter("ownerId", user.getUserId())
                .setParameter("siteId", user.getSiteId())
                .getSingleResult();
    }

    /**
     * Delete any FileUploads that were last updated before a certain amount of time.
     *
     * @param expirationInSeconds Unused FileUploads that were active before this many seconds will be removed
     */
    public int deleteExpiredUploads(int expirationInSeconds) {
        // For example, 3600 seconds selects rows whose updatedAt is more than one hour before now,
        // by this server's clock.
        Calendar expirationTime = Calendar.getInstance();
        expirationTime.add(Calendar.SECOND, -expirationInSeconds);

        // Flush pending changes before the bulk delete.
        m_entityManager.flush();

        // A bulk JPQL delete bypasses the persistence context, so already loaded FileUpload
        // instances stay managed. Returns the number of rows removed.
        return m_entityManager.createQuery(
                " DELETE FROM FileUpload f "
                + " WHERE f.updatedAt < :expirationTime")
                .setParameter("expirationTime", expirationTime.getTime())
                .executeUpdate();
    }

    /**
     * Delete any fileUploads using the session id and ownerId.
     *
     * @param uploadId the session id.
     * @param user the user.
     */
    public void deleteByUploadIdAndOwnerId(String uploadId, IAuthenticatedUser user) {
        // ensure file upload inserts are flushed
        m_entityManager.flush();

        // Unlike the finder, matching no rows is not an error here.
        m_entityManager.createQuery(
            " DELETE FROM FileUpload f "
            + " WHERE f.uploadId = :uploadId "
            + " AND f.ownerId = :ownerId"
            + " AND f.siteId = :siteId")
            .setParameter("uploadId", uploadId)
            .setParameter("ownerId", user.getUserId())
            .setParameter("siteId", user.getSiteId())
            .executeUpdate();
    }

    @Override
    public void deleteBySiteId(Integer siteId) {
        // Make sure any changes to file upload are persisted.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM FileUpload f "
                + " WHERE f.siteId = :siteId")
            .setParameter("siteId", siteId)
            .executeUpdate();
    }

}
