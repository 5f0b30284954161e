/*
 * Stores and maintains extract operation records. create saves a new operation in INITIAL status
 * and links the given extracts to it, and updateWithJobId moves it to PENDING once a job exists.
 * Later calls change its status, serialized operation data, document data id or linked extracts.
 * Cleanup and delete paths share deleteResourceLinks, which unlinks extracts in
 * ExtractStorageService and removes the stored reduced workbook named by the document data id.
 * Bulk deletion of inactive operations groups them by site and runs each group through the
 * single-site query handler.
 */
package com.elverel.domain.extracts;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.extracts.IExtractOperation.Status;
import com.elverel.domain.extracts.dao.IExtractOperationDao;
import com.elverel.domain.extracts.entity.ExtractOperationEntity;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.sos.IRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for extract operations.
 */
@Service
public class ExtractOperationService implements IExtractOperationService {
  private final Logger m_logger = LoggerFactory.getLogger(ExtractOperationService.class);

  private final IExtractOperationDao m_extractOpDao;
  /**
   * Used only by updateDataId, to delete a superseded reduced workbook through the
   * "workbook_reduced" access.
   */
  private final IRegistry m_registry;
  private final ExtractStorageService m_extractStorageService;

  /**
   * Used only by deleteInactiveExtractOperations, so that each site's deletions run inside that
   * site's query scope.
   */
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

  @Autowired
  public ExtractOperationService(final IExtractOperationDao extractOpDao, final IRegistry registry,
      final ExtractStorageService extractStorageService,
      final ISingleSiteQueryHandler singleSiteQueryHandler) {
    m_extractOpDao = extractOpDao;
    m_registry = registry;
    m_extractStorageService = extractStorageService;
    m_singleSiteQueryHandler = singleSiteQueryHandler;
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public int create(final String sessionId,
                    final IAuthenticatedUser user,
                    final Integer workbookId,
                    final String documentDataId,
                    final OperationData operationData,
                    final EncryptedAttribute embedded,
                    final ExtractStorageItemSet extracts) {
    // Each check throws IllegalArgumentException before anything is stored; workbookId, embedded
    // and extracts are not checked and may be null.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(sessionId), "missing session id");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(documentDataId), "missing document data id");
    Preconditions.checkArgument(operationData != null, "missing operation data");
    // A site id of 0 is rejected, because the entity's site id is later compared with the caller's
    // site in updateOperation and updateOperationDataId.
    Preconditions.checkArgument(user != null && user.getSiteId() != 0, "missing user or invalid site id");

    final String operationDataJson = ExtractOperation.serializeOperationData(operationData);

    final ExtractOperationEntity newOperation = new ExtractOperationEntity();
    newOperation.setSessionId(sessionId);
    newOperation.setOperationData(operationDataJson);
    newOperation.setWorkbookId(workbookId);
    newOperation.setOwnerId(user.getUserId());
    newOperation.setSiteId(user.getSiteId());
    newOperation.setDocumentDataId(documentDataId);
    newOperation.setEmbeddedAndAssetKey(embedded);
    // New operations start in INITIAL; updateWithJobId moves them to PENDING.
    newOperation.setStatus(Status.INITIAL.getValue());
    // The entity is persisted before its id is read, so the extract links below and the return
    // value both use the id held by the entity after persist.
    m_extractOpDao.persist(newOperation);

    // attach extracts to this operation.
    associateOperationWithExtracts(user, newOperation.getId(), extracts, false);

    return newOperation.getId();
  }

  /**
   * Lookup used by every mutating method; unlike findById, a missing row throws NotFoundException
   * instead of returning null.
   */
  private ExtractOperationEntity getEntity(final int operationId) {
    final ExtractOperationEntity entity = m_extractOpDao.findById(operationId);
    if (entity == null) {
      throw new NotFoundException(ExtractApiErrorCode.EXTRACT_OPERATION_NOT_FOUND);
    }
    return entity;
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void updateWithJobId(int operationId, int jobId, UUID jobLuid) {
    m_logger.info("associating extract operation id={} with job id={} luid={}",
        operationId, jobId, jobLuid);
    // After the setters below, nothing calls the DAO again, so the changes rely on the entity
    // returned by findById being written by the surrounding transaction.
    final ExtractOperationEntity extractOpEntity = getEntity(operationId);
    extractOpEntity.setJobId(jobId);
    extractOpEntity.setStatus(Status.PENDING.getValue());
    extractOpEntity.setLuid(jobLuid);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void updateOperation(final IAuthenticatedUser user,
      final int operationId, final Status status,
      @Nullable final ExtractStorageItemSet extracts, final String dataId,
      final OperationData data) {
    final ExtractOperationEntity op = getEntity(operationId);
    m_logger.debug("updateOperation id={} luid={} status={} extracts={} dataId={}", operationId,
        op.getLuid(), status, extracts, dataId);

    // The site check runs after the lookup, so an unknown id yields NotFoundException before a
    // site mismatch is reported.
    Preconditions.checkArgument(user.getSiteId() == op.getSiteId(), "invalid user site id");
    op.setStatus(status.getValue());
    // This is the public overload, which removes old links: passing null extracts unlinks every
    // extract from this operation.
    associateOperationWithExtracts(user, operationId, extracts);
    // May delete the previously stored reduced workbook if dataId differs from the current one.
    updateDataId(op, dataId);
    op.setOperationData(ExtractOperation.serializeOperationData(data));
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void updateOperationDataId(final IAuthenticatedUser user,
      final int operationId, final String dataId) {
    final ExtractOperationEntity op = getEntity(operationId);
    m_logger.debug("updateOperation id={} luid={} dataId={}", operationId, op.getLuid(), dataId);

    Preconditions.checkArgument(user.getSiteId() == op.getSiteId(), "invalid user site id");
    updateDataId(op, dataId);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void updateOperationData(final int id, final OperationData data) {
    final ExtractOperationEntity op = getEntity(id);
    op.setOperationData(ExtractOperation.serializeOperationData(data));
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  @Override
  public IExtractOperation findById(final int id) {
    final ExtractOperationEntity operationEntity = m_extractOpDao.findById(id);
    if (operationEntity == null) {
      return null;
    } else {
      return new ExtractOperation(operationEntity);
    }
  }

  public IExtractOperation findByIdAndUser(final int id, final int userId) {
    final IExtractOperation op = findById(id);
    if (op == null) {
      return null;
    } else if (op.getOwnerId() != userId) {
      m_logger.warn("user id={} tried to access extract operation id={} which belongs to the user id={}", userId, id,
          op.getOwnerId());
      return null;
    }
    return op;
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void setOperationStatus(final int id, final Status status) {
    m_logger.debug("setOperationStatus id={} status={}", id, status);
    final ExtractOperationEntity operationEntity = getEntity(id);
    operationEntity.setStatus(status.getValue());
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void setOperationStatus(final int id, final Status status, final String errorMessage) {
    m_logger.debug("setOperationStatus id={} status={} errorMessage={}", id, status, errorMessage);
    final ExtractOperationEntity operationEntity = getEntity(id);
    operationEntity.setStatus(status.getValue());
    operationEntity.setErrorMessage(errorMessage);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void cleanup(final int id, final Status status) {
    m_logger.debug("cleanup id={} status={}", id, status);
    final ExtractOperationEntity op = getEntity(id);
    op.setStatus(status.getValue());
    deleteResourceLinks(op);
    op.setEmbeddedAndAssetKey(null);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void cleanup(final int id, final Status status, final String errorMessage) {
    // Same steps as the two-argument cleanup, plus the error message is recorded.
    m_logger.debug("cleanup id={} status={} errorMessage={}", id, status, errorMessage);
    final ExtractOperationEntity op = getEntity(id);
    op.setStatus(status.getValue());
    op.setErrorMessage(errorMessage);
    deleteResourceLinks(op);
    op.setEmbeddedAndAssetKey(null);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteInactiveExtractOperations(final int daysToKeep) {
    final List<ExtractOperationEntity> entities =
        m_extractOpDao.findInactiveExtractOperations(daysToKeep);

    // Example: inactive operations on sites 3, 3 and 5 produce two groups, so makeSingleSiteQuery
    // runs twice, once deleting two operations and once deleting one.
    final Map<Integer, List<ExtractOperationEntity>> siteEntities =
        entities.stream().collect(Collectors.groupingBy(ExtractOperationEntity::getSiteId));

    siteEntities.forEach((siteId, operationEntities) -> m_singleSiteQueryHandler
        .makeSingleSiteQuery(siteId, () -> operationEntities.forEach(this::deleteOperation)));
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteById(int id) {
    // An unknown id is ignored silently, unlike the getEntity-based methods.
    final ExtractOperationEntity op = m_extractOpDao.findById(id);
    if (op != null) {
      deleteOperation(op);
    }
  }

  /**
   * Three cases: no current id just stores dataId; an equal id does nothing; a different id
   * deletes the old reduced workbook first, then stores dataId.
   */
  private void updateDataId(final ExtractOperationEntity op,
      final String dataId) {

    if (op.getDocumentDataId() == null) {
      op.setDocumentDataId(dataId);
      return;
    }

    // Example: current "a" and dataId "b" deletes "a" and stores "b"; dataId null deletes "a" and
    // stores null, which is how deleteResourceLinks clears it.
    if (op.getDocumentDataId().equals(dataId)) {
      return; // no need to update
    }

    // remove the previously stored reduced workbook before replacing its id
    m_registry.getAccess("workbook_reduced").delete(op.getDocumentDataId());
    op.setDocumentDataId(dataId);
  }

  /**
   * Shared by cleanup, deleteOperation and cleanGarbage; it unlinks every extract held by this
   * operation and clears the data id via updateDataId.
   */
  private void deleteResourceLinks(final ExtractOperationEntity op) {
    m_extractStorageService.dissociateExtractsWithResource(
        ResourceHolderType.ExtractOperation, op.getId());
    updateDataId(op, null);
  }

  /**
   * MANDATORY requires an existing transaction; links and the reduced workbook are removed before
   * the row is deleted.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
  private void deleteOperation(final ExtractOperationEntity op) {
    deleteResourceLinks(op);
    m_extractOpDao.deleteById(op.getId());
  }

  public List<String> getReducedWorkbookSosIds() {
    return m_extractOpDao.getReducedWorkbookSosIds();
  }

  public Set<Integer> findAssociatedWorkbookIdsForFailure(Collection<Integer> workbookIds) {
    // JOB_FAILED and FAILED are the failure statuses; the DAO returns which of the given workbook
    // ids have an operation in either status.
    final List<Integer> statusIds =
        Arrays.asList(Status.JOB_FAILED.getValue(), Status.FAILED.getValue());
    return m_extractOpDao.findAssociatedWorkbookIdsByStatusIds(workbookIds, statusIds);
  }

  @Override
  public IExtractOperation findPendingOperationByWorkbookId(int ownerId, int workbookId) {
    // These statuses indicate an operation may still be working on a saved workbook
    final List<Integer> statusIds =
        Arrays.asList(Status.INITIAL.getValue(), Status.PENDING.getValue());
    final List<ExtractOperationEntity> operationEntities =
        m_extractOpDao.findForUserByWorkbookAndStatus(ownerId, workbookId, statusIds);
    if (operationEntities != null && operationEntities.size() > 0) {
      return new ExtractOperation(operationEntities.get(0));
    } else {
      return null;
    }
  }

  @Override
  public IExtractOperation findExtractDraftForUser(int userId, int workbookId,
      String wbRevision) {
    // Failed operations are treated as drafts; one matches only when its saved workbook revision
    // equals wbRevision, so a null wbRevision never matches.
    final List<Integer> draftStatusIds =
        Arrays.asList(Status.JOB_FAILED.getValue(), Status.FAILED.getValue());

    final List<ExtractOperationEntity> operationEntities =
        m_extractOpDao.findForUserByWorkbookAndStatus(userId, workbookId, draftStatusIds);
    for (final ExtractOperationEntity opEntity : operationEntities) {
      // Each candidate's stored JSON is deserialized here, so the cost grows with the number of
      // failed operations for this user and workbook.
      final OperationData od = ExtractOperation.deserializeOperationData(opEntity.getOperationData());
      if (od.getSaveOptions() != null && od.getSaveOptions().getWorkbookRevision() != null &&
              od.getSaveOptions().getWorkbookRevision().equals(wbRevision)) {
        return new ExtractOperation(opEntity);
      }
    }
    return null;
  }

  @Override
  public @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED) void
      setWorkbookId(int id, int workbookId) {
    m_logger.debug("setWorkbookId id={}", workbookId);
    final ExtractOperationEntity operationEntity = getEntity(id);
    operationEntity.setWorkbookId(workbookId);
  }

  public @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED) void
      cleanGarbage(int userId, int workbookId) {
    // These statuses indicate an operation has either succeeded, failed or canceled
    final List<Integer> statusIds = Arrays.asList(Status.JOB_FAILED.getValue(),
        Status.FAILED.getValue(), Status.CANCELED.getValue(), Status.FINISHED.getValue());

    final List<ExtractOperationEntity> operationEntities =
        m_extractOpDao.findForUserByWorkbookAndStatus(userId, workbookId, statusIds);

    final List<Integer> ids = new ArrayList<>(operationEntities.size());
    for (ExtractOperationEntity op : operationEntities) {
      // Links are removed one entity at a time, but the rows are removed in a single deleteByIds
      // call after the loop; with no matches the list is empty.
      deleteResourceLinks(op);
      ids.add(op.getId());
    }
    m_logger.debug("deleting extract drafts for user id: {} workbook id: {}, size: {}", userId, workbookId,
        ids.size());

    m_extractOpDao.deleteByIds(ids);
  }

  @Override
  public Optional<ExtractStorageItemSet> getExtractsUsedByOperation(final int extractOperationId) {
    return m_extractStorageService
        .getExtractsUsedByResource(ResourceHolderType.ExtractOperation, extractOperationId);
  }

  /**
   * With extracts, the storage service links them and may drop old links; with null extracts and
   * removeOldLinks true, all links are removed; with null and false, nothing happens.
   */
  private void associateOperationWithExtracts(final IAuthenticatedUser user,
      final int extractOperationId, @Nullable final ExtractStorageItemSet extracts,
      final boolean removeOldLinks) {
    if (extracts != null) {
      m_extractStorageService
          .associateExtractsWithResource(user, ResourceHolderType.ExtractOperation,
              extractOperationId, extracts, removeOldLinks);
    } else if (removeOldLinks) {
      m_extractStorageService
          .dissociateExtractsWithResource(ResourceHolderType.ExtractOperation, extractOperationId);
    }
  }

  @Override
  public void associateOperationWithExtracts(final IAuthenticatedUser user,
      final int extractOperationId, @Nullable final ExtractStorageItemSet extracts) {
    // The public form always replaces old links, so null extracts clears every link of the
    // operation.
    associateOperationWithExtracts(user, extractOperationId, extracts, true);
  }

  @Override
  public @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED) void
      setExtractId(int id, int extractId) {
    m_logger.debug("setExtractId extractId={}", extractId);
    // Like the other setters, this throws NotFoundException for an unknown id and relies on the
    // transaction to save the change.
    final ExtractOperationEntity operationEntity = getEntity(id);
    operationEntity.setExtractId(extractId);
  }
}
