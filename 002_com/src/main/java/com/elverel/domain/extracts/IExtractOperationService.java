/*
 * Declares how extract operations are created, moved through their statuses, linked to background
 * jobs, workbooks and stored extracts, looked up and removed. Most methods name an operation by an
 * int id, the same type that create returns. Several methods take the authenticated user alongside
 * the id, while the status, cleanup and delete calls take the id alone.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the extract operations of web authoring sessions and the extracts they produced.
 */
public interface IExtractOperationService {
    int create(String sessionId, IAuthenticatedUser user, Integer workbookId, String documentDataId, OperationData operationData, EncryptedAttribute embedded, ExtractStorageItemSet extracts);

    void updateWithJobId(int operationId, int jobId, UUID jobLuid);

    void updateOperation(IAuthenticatedUser user, int operationId, IExtractOperation.Status status, ExtractStorageItemSet extracts, String dataId, OperationData data);

    void updateOperationDataId(IAuthenticatedUser user, int operationId, String dataId);

    void updateOperationData(int id, OperationData data);

    IExtractOperation findById(int id);

    /**
     * Adds the user id to the lookup, unlike findById.
     */
    IExtractOperation findByIdAndUser(int id, int userId);

    void setOperationStatus(int id, IExtractOperation.Status status);

    /**
     * Overload of the one above that also records an error message with the status.
     */
    void setOperationStatus(int id, IExtractOperation.Status status, String errorMessage);

    void cleanup(int id, IExtractOperation.Status status);

    /**
     * Like the setOperationStatus pair, this overload adds an error message to the two-argument
     * cleanup.
     */
    void cleanup(int id, IExtractOperation.Status status, String errorMessage);

    void deleteInactiveExtractOperations(int daysToKeep);

    void deleteById(int id);

    List<String> getReducedWorkbookSosIds();

    Set<Integer> findAssociatedWorkbookIdsForFailure(Collection<Integer> workbookIds);

    IExtractOperation findPendingOperationByWorkbookId(int ownerId, int workbookId);

    IExtractOperation findExtractDraftForUser(int userId, int workbookId, String wbRevision);

    void setWorkbookId(int id, int workbookId);

    void cleanGarbage(int userId, int workbookId);

    /**
     * Gives an Optional rather than a nullable set, so a caller must handle the case where no
     * extracts are recorded.
     */
    Optional<ExtractStorageItemSet> getExtractsUsedByOperation(int extractOperationId);

    void associateOperationWithExtracts(IAuthenticatedUser user, int extractOperationId, ExtractStorageItemSet extracts);

    void setExtractId(int id, int extractId);
}
