package com.elverel.domain.vizsnapshot.service;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;

/**
 * Service responsible for providing viz snapshot data assets.
 *
 */
public interface IVizSnapshotDataService {

    /**
     * Gets the image bytes of the viz snapshot with the given id.
     * @param authenticatedUser the user requesting the viz snapshot
     * @param vizSnapshotId the ID of the requested viz snapshot
     * @return the image bytes of the viz snapshot with the given id
     */
    byte[] getVizSnapshotImage(IAuthenticatedUser authenticatedUser, int vizSnapshotId);

    /**
     * Returns the image of the viz snapshot as a File.
     * @param authenticatedUser the user requesting the viz snapshot
     * @param vizSnapshotId the ID of the requested viz snapshot
     * @return the image file
     */
    File getVizSnapshotImageFile(IAuthenticatedUser authenticatedUser, int vizSnapshotId);

    /**
     * Gets the thumbnail bytes of the viz snapshot with the given id.
     * @param authenticatedUser the user requesting the viz snapshot
     * @param vizSnapshotId the ID of the requested viz snapshot
     * @return the thumbnail bytes of the viz snapshot with the given id
     */
    byte[] getVizSnapshotThumbnail(IAuthenticatedUser authenticatedUser, int vizSnapshotId);

    /**
     * Increments the reference count for a viz snapshot.
     * @param vizSnapshotId the ID of the viz snapshot to increment
     */
    void incrementReferenceCount(int vizSnapshotId);

    /**
     * Decrements the reference count for a viz snapshot.
     * @param vizSnapshotId the ID of the viz snapshot to decrement
     */
    void decrementReferenceCount(int vizSnapshotId);

    /**
     * Cleans up orphan viz snapshots.
     */
    void cleanupOrphanVizSnapshots();
}
