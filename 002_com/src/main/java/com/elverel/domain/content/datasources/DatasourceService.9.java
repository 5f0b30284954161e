package com.elverel.domain.content.datasources;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Spring bean for datasources, registered under the name "VizPortalDatasourceService" and created
 * through a delayed-instantiation proxy. It also acts as a content and permission provider.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService
    extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource>
    implements IDatasourceService, IContentPermissionProvider, IContentProvider
{
    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;
    private final IFeatureActivationService m_featureActivationService;
    @Autowired
    private ILocationService m_locationService;

    //
    // Methods
    //

    /**
     * Returns extract encryption statistics of the given site.
     */
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public Map<String, Integer> getExtractEncryptionStats(int siteId)
    {
        // This is a read-only transaction, and exceptions do not mark it for rollback.
        return m_datasourceDAO.getExtractEncryptionStats(siteId);
    }

    /**
     * Gets the extract encryption state of given datasource.
     */
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public ExtractEncryptionState getExtractEncryptionState(IAuthenticatedUser user, int datasourceId)
    {
        IDatasource dsh = getAuthorizedDatasourceHandle(user, datasourceId, SecurityManager.AdminLevel.SITE, -1);
        // The cast assumes the authorized handle is the entity class; any other implementation
        // throws ClassCastException.
        return ((com.elverel.domain.content.datasources.entity.Datasource)dsh).getExtractEncryptionState();
    }
    /**
     * Marks the site's datasources as pending an extract encryption change for enforced encryption.
     * @param siteId site whose datasources are marked
     * @return the number of datasources that have been marked
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId)
    {
        // MANDATORY propagation means the caller must already be in a transaction; otherwise
        // Spring throws IllegalTransactionStateException.
        return m_datasourceDAO.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);
    }

    /**
     * Marks the site's datasources as pending an extract encryption change for disabled encryption.
     * @param siteId site whose datasources are marked
     * @return the number of datasources that have been marked
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public int setPendingExtractEncryptionStateForDisabledEncryption(int siteId)
    {
        // This requires an existing transaction, like the method above.
        return m_datasourceDAO.setPendingExtractEncryptionStateForDisabledEncryption(siteId);
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedDsExtracts(final int siteId)
    {
        // Only extracts currently ENCRYPTED are moved to PENDING_REKEY; the ids of the affected
        // datasources are returned.
        return m_datasourceDAO.setExtractEncryptionStateForDsExtracts(siteId, ExtractEncryptionState.PENDING_REKEY, ExtractEncryptionState.ENCRYPTED);
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState newExtractEncryptionState)
    {
        // This requires an existing transaction. It clears the pending state on the whole site,
        // setting each datasource to newExtractEncryptionState.
        return m_datasourceDAO.unsetPendingExtractEncryptionState(siteId, newExtractEncryptionState);
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public boolean unsetPendingExtractEncryptionStateForDatasource(int dsId, ExtractEncryptionState newExtractEncryptionState)
    {
        // This requires an existing transaction. The boolean reports the DAO's result for this
        // single datasource.
        return m_datasourceDAO.unsetPendingExtractEncryptionStateForDatasource(dsId, newExtractEncryptionState);
    }

    @Override
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public List<IDatasource> findSubsetOfDatasourcesWithPendingEncryptionState(final int batchSize, final int lastDsIdSeenBeforeBatch, final List<Integer> dsIdsFoundInEpmWithCorrectEncryptionState)
    {
        // batchSize and lastDsIdSeenBeforeBatch page through pending datasources. Ids found in
        // dsIdsFoundInEpmWithCorrectEncryptionState are passed along with them.
        return m_datasourceDAO.findSubsetOfPendingDs(batchSize, lastDsIdSeenBeforeBatch, dsIdsFoundInEpmWithCorrectEncryptionState);
    }

  /**
   * This is called when we receive an extract id reference from the repository service
   * @param id - The sql id of the Datasource
   * @param veId - The Repository id
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void saveRepoExtractId(Integer id, String veId, String contentVersion, Long size)
  {
      com.elverel.domain.content.datasources.entity.Datasource ds = m_datasourceDAO.query(id);

      // An id with no stored datasource is ignored without error.
      if(ds != null)
      {
          // This must be read before setSize below; reading it afterwards would always match the
          // new size and suppress the notification.
          Long prevSize = ds.getSize();
          // only update if there is a change to veId, contentVersion or size.
          if (StringUtils.equals(ds.getVizportalId(), veId)
            && StringUtils.equals(ds.getContentVersion(), contentVersion)
            && ObjectUtils.compare(ds.getSize(), size) == 0)
          {
              // StringUtils.equals and ObjectUtils.compare are null-safe, so null matched with
              // null counts as unchanged. In that case nothing is saved and no notification is
              // sent.
              return;
          }
          ds.setVizportalId(veId);
          ds.setContentVersion(contentVersion);
          ds.setSize(size);
          m_datasourceDAO.save(ds);
          // prevSize was read before setSize, so this compares the stored size with the new one. A
          // change to only veId or contentVersion saves the entity but sends no size notification.
          // Two nulls count as equal here.
          if (!(ObjectUtils.equals(prevSize, size)))
          {
              notifyDatasourceSizeChange(ds);
          }
      }
  }

    /**
    *
    * @param datasourceIds list of datasource ids
    */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatasourceExtractCreationPending(Set<Integer> datasourceIds, boolean bPending)
    {
    // An empty set returns before any lookup.
    if (datasourceIds.isEmpty())
    {
        return;
    }

    Assert.notNull(datasourceIds, "The datasourceIds must not be null.");

    // Update date modified, if the extract creation is completed ie : bPending is false
    Date now = bPending ? null : new Date();
    List<com.elverel.domain.content.datasources.entity.Datasource> datasourcesList = m_datasourceDAO.findByIdExtractCreation(datasourceIds, bPending, now, true);

    // Remove extract content when extract creation job is either canceled or failed
    if (!bPending)
    {
        m_publishedFileService.removeFilesForDeletedDatasources(datasourcesList, PublishedFileType.EXTRACT);
    }
    }

    /**
     *
     * @param datasourceIds list of datasource ids
     * - Sets the pendingExtractCreation flag and updates Solr
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatasourceExtractCreationPendingAndUpdateSolr(Set<Integer> datasourceIds, boolean bPending)
    {
        // An empty set returns before any lookup.
        if (datasourceIds.isEmpty())
        {
            return;
        }

        List<IDatasource> workbooksWithEsiDatasources = getEntityListFromIds(datasourceIds);
        m_contentUtils.updateExtractRefresh(workbooksWithEsiDatasources);
    }

    /**
     * Cancel an extract creation job if there is one in progress
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void cancelExtractCreationJob(IAuthenticatedUser userIdContext, int dsId)
    {
        // READ level is enough to cancel.
        IDatasource dsh = getAuthorizedDatasourceHandle(userIdContext, dsId, AdminLevel.READ);

        // Without a pending extract creation this method changes nothing.
        if (dsh.getPendingExtractCreation())
        {
            // The extract creation is no longer pending once the job is canceled
            setDatasourceExtractCreationPending(Collections.singleton(dsId), false);

            // Extract references are released only when an extract version exists.
            if (null != dsh.getExtractVersion())
            {
                // Number of extract references to release
                int numberOfReferences = 3;
                cleanupDatasourceExtracts(dsh, numberOfReferences, true);
            }

            if (dsh.getIsExtractBeingRefreshed())
            {
                // The refresh flag is cleared only if a refresh is recorded as running.
                setIsDatasourceExtractBeingRefreshed(userIdContext, dsId, false, true);
            }
        }
    }

    /**
     * Checks to see which datasources have an extract. 
     * A map of Datasource ID to a boolean value that indicates whether the datasource has an extract is returned. 
     */
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public Map<Integer, Boolean> getHasExtractStats(Collection<Integer> dsIds)
    {
        // hasExtractStats is a Map of Datasource ID to a boolean value that indicates whether the datasource has an extract
        Map<Integer, Boolean> hasExtractStats = Maps.newHashMap();
        // Empty input returns an empty map without querying.
        if (dsIds.isEmpty())
        {
            return hasExtractStats;
        }

        // Each row pairs an offline connection count with a datasource id. An id with no returned
        // row is absent from the map rather than mapped to false.
        for (Pair<Long, Integer> countAndId : m_datasourceDAO.getOfflineConnectionCounts(dsIds))
        {
            hasExtractStats.put(countAndId.getRight(), countAndId.getLeft() > 0);
        }
        return hasExtractStats;
    }

    /**
     * This API is for the nlp backend service (eg, NLQ).  It will look for the list of datasources that are
     * available for a user to ask against.  It performs the permission filtering including underlying datasources.
     *
     * @param user - Security Credentials
     * @param workbookId - Workbook Id of requested asset
     *
     * @return Returns the list of datasources that are currently available based on data connection availability and permissions.
     * Also returns a Boolean flag to whether a user can perform the action against the workbook.
     */
    @Instrumented("service.datasource.getNLPPermittedDatasources")
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public Pair<List<IDatasource>, Boolean> getNLPPermittedDatasources(IAuthenticatedUser user, int workbookId)
    {
        List<IDatasource> listDatasources = Lists.newArrayList();
        // This pair wraps the same list that is filled below. It is only returned while that list
        // is still empty, so callers then get an empty list with the flag true.
        final Pair<List<IDatasource>, Boolean> emptyDsListWithValidFlag = Pair.<List<IDatasource>, Boolean>of(listDatasources, true);

        if (user == null || user.isGuest())
        {
            return emptyDsListWithValidFlag;
        }
        // Get the NLP variation of datasources
        List<IDatasource> allDatasources = getAllDatasourceAndConnectionHandlesForWorkbook(workbookId, AdminLevel.READ);
        for (IDatasource ds : allDatasources)
        {
            // Availability is checked first, so the permission lookup is skipped for unavailable
            // datasources.
            if (isEntityAvailable(ds.getId()) && isNLPPermittedDatasource(user, ds.getId()))
            {
                listDatasources.add(ds);
            }
        }

        // With no permitted datasource, the outcome depends on the workbook's PUBLISH permission.
        // Without it, the result is an empty list flagged true. With it, the result is an empty
        // list carrying the site's NLP configuration flag.
        if (listDatasources.isEmpty())
        {
            if (getWorkbookHandleIfCanPerformAction(ContentAction.PUBLISH, user, workbookId) == null)
            {
                return emptyDsListWithValidFlag;
            }
        }

        Boolean askDataEnabled = m_workbookService.isVizqlAPIConfiguredForSite(user, new ContentParams(workbookId, ContentType.WORKBOOK), VizqlConfiguration.NLP);

        return Pair.of(listDatasources, askDataEnabled);
    }

    /**
     * Checks whether any datasource of the workbook is available for the user to ask against.
     * It performs the permission filtering including underlying datasources.
     *
     * @param user - Security Credentials
     * @param workbookId - Workbook Id of requested asset
     */
    @Instrumented("service.datasource.hasNLPPermittedDatasources")
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public boolean hasNLPPermittedDatasources(IAuthenticatedUser user, int workbookId) {
        if (user == null || user.isGuest()) {
            return false;
        }
        // Get the NLP variation of datasources
        List<IDatasource> allDatasources = getAllDatasourceAndConnectionHandlesForWorkbook(workbookId, AdminLevel.READ);
        // This uses the same filter as getNLPPermittedDatasources and stops at the first match. It
        // returns true exactly when that method's list would be non-empty.
        for (IDatasource ds : allDatasources) {
            if (isEntityAvailable(ds.getId()) && isNLPPermittedDatasource(user, ds.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for the list of datasources of the workbook that are available for a user, together with
     * whether Ask Data is enabled for each datasource.
     *
     * @param user - Security Credentials
     * @param workbookId - Workbook Id of requested asset
     *
     * @return Returns the list of Pairs (datasource, Ask Data enablement flag) that are currently available.
     */
    @Instrumented("service.datasource.getDataSourcesAndAskDataAvailability")
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public List<Pair<IDatasource, Boolean>> getDataSourcesAndAskDataAvailability(IAuthenticatedUser user, int workbookId) {
        List<Pair<IDatasource, Boolean>> listDatasources = new ArrayList<Pair<IDatasource, Boolean>>();
        if (user == null || user.isGuest())
        {
            return listDatasources;
        }
        // Get the NLP variation of datasources
        List<IDatasource> allDatasources = getAllDatasourceAndConnectionHandlesForWorkbook(workbookId, AdminLevel.READ);

        for (IDatasource ds : allDatasources)
        {
            // Entries here are filtered only by availability, not by NLP permission. Each
            // available datasource is listed with its own Ask Data flag.
            if (isEntityAvailable(ds.getId()))
            {
                // The cast requires every handle from
                // getAllDatasourceAndConnectionHandlesForWorkbook to be the entity class; any
                // other type throws ClassCastException.
                boolean enabled = ((com.elverel.domain.content.datasources.entity.Datasource)ds).isAskDataEnabled();
                listDatasources.add(Pair.<IDatasource, Boolean>of(ds, enabled));
            }
        }

        return listDatasources;
    }

    private boolean isNLPPermittedDatasource(IAuthenticatedUser user, int dsId)
    {
        if (user == null || user.isGuest())
        {
            return false;
        }
        int siteId = user.getSiteId();
        // The entity is loaded in the user's own site before the NLP action check.
        com.elverel.domain.content.datasources.entity.Datasource ds = getUpdatedDatasourceEntityFromId(siteId, dsId);
        return m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.NLP, user, ds);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setAskDataSettings(IAuthenticatedUser authUser, int datasourceId, AskDataIndexing askDataSetting) {
        // Changing Ask Data requires site admin level, the contributor minimum license and
        // CHANGE_SETTINGS.
        IDatasource dsh = getAuthorizedDatasourceHandle(authUser, datasourceId, SecurityManager.AdminLevel.SITE, SecurityManager.CONTRIB_MIN_LICENSE_LEVEL, ContentAction.CHANGE_SETTINGS);

        // AskData can't be enabled for TDE datasources.
        if (DatasourceType.HYPERFILE.equals(dsh.getType()) && AskDataIndexing.ENABLED.equals(askDataSetting)) {
            // Only enabling is rejected for HYPERFILE datasources; disabling them is allowed.
            throw new BadRequestException(BadRequestException.Code.INVALID_OPERATION_FOR_THIS_CONTENT_TYPE);
        }

        ((com.elverel.domain.content.datasources.entity.Datasource) dsh).setAskDataEnablement(askDataSetting);
    }

  /*
   * Updates the datasource owner, project, certification and name.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateDatasourceInformation(IAuthenticatedUser userIdContext, int targetId, int ownerId, @Nullable Integer projId /* set to null to not change it */,
          boolean isCert, @Nullable String certNote, String targetName)
  {
        IContentItem target = getUnauthenticatedUntypedContentItem(targetId);
      // A null projId becomes the current project id, so the move at the end leaves the item in
      // place.
      projId = projId == null ? target.getProject().getId() : projId;
      // FULL access is required before any validation or change, whatever else is being updated.
      m_securityManager.authorize(userIdContext, target, AdminLevel.FULL);
      if (isCert)
      {
          // A null note is allowed. The limit is 256 characters, so a 256-character note passes
          // and 257 is rejected.
          if(certNote != null && certNote.length() > 256)
          {
              throw new BadRequestException(BadRequestException.Code.CERT_NOTE_TOO_LONG,"Certification note contains more than 256 characters. Please re-enter the certification note.");
          }
          m_securityManager.authorize(userIdContext, target, AdminLevel.READ);
            // CERTIFY is checked only for data source targets; other types need only READ here.
            if (target.getType() == VizAPIResourceType.DATA_SOURCE)
          {
              m_securityManager.authorize(userIdContext, target, ContentAction.CERTIFY);
          }
      }
      // A name change requires its own authorization before any modification is made.
      if (!StringUtils.isEmpty(targetName))
      {
          // A non-positive CONTENT_NAME_LENGTH turns the length check off.
          if (BaseContentValidator.CONTENT_NAME_LENGTH > 0 && targetName.length() > BaseContentValidator.CONTENT_NAME_LENGTH)
          {
              throw new BadRequestException(BadRequestException.Code.VDS_ASSET_NAME_TOO_LONG, "nameTooLong");
          }
          if (!WebResourceNameValidator.isValid(targetName))
          {
              throw new BadRequestException(BadRequestException.Code.INVALID_NAME, targetName);
          }
          m_securityManager.authorize(userIdContext, target, AdminLevel.FULL, ContentAction.EDIT_NAME);
          m_securityManager.authorize(userIdContext, target, AdminLevel.FULL, ContentAction.EDIT_NAME);
      }

      // Targets that are not datasources skip the certification and password settings and are only
      // renamed, moved and re-owned.
      if (target instanceof IDatasource)
      {
          ((IDatasource)target).setAllowRememberPassword(getSite(userIdContext).getAllowWildCardLogin());
          // Re-indexing happens only when the flag or the normalized note differs from the stored
          // values. The note itself is always written, and it is cleared when isCert is false.
          if (certificationDetailsChanged((IDatasource)target, isCert, certNote))
          {
            ((IDatasource) target).setIsCertified(isCert);
            // For certification, mark for re-indexing
            m_contentUtils.markContentForReindexing(((IDatasource)target).getId(), VizAPIResourceType.DATA_SOURCE);
          }
          ((IDatasource)target).setCertificationNote(isCert ? certNote : null);
          ((IDatasource)target).touchDataReferenceModified(DateFieldType.DATE_MODIFIED_TYPE);
      }
      
      // Rename
      if (!StringUtils.isEmpty(targetName))
      {
          // Renaming happens only after the length, validity and EDIT_NAME checks above have
          // passed.
          target.rename(targetName);
      }
      // Move project after the updates above
      m_contentProjectService.moveToProject(userIdContext, projId, target, null, true);      // force save
      // And then finally set owner
      m_ownerCtrl.setOwner(target, ownerId);

      // This query runs after the move and owner change, so it sees the final state of the target.
      m_content.queryEntities(userIdContext, m_content.toVizApiEntityBatchCoordinates(Collections.singletonList(target)), BatchIOViews.POST_TRANSACTION_VIEW);
  }

  /**
   * Checks if certification details have changed from what's stored in the database.
   * A null and an empty certification note are treated as the same.
   */
  private boolean certificationDetailsChanged(IDatasource targetFromDatabase, boolean updatedIsCertified, String updatedCertificationNote)
  {
      // Null and "" both become "", so changing a note from null to "" is not a change.
      String updatedNote = StringUtils.defaultIfEmpty(updatedCertificationNote, StringUtils.EMPTY);
      String originalNote = StringUtils.defaultIfEmpty(targetFromDatabase.getCertificationNote(), StringUtils.EMPTY);
      
      // The result is true if either the certified flag or the normalized note differs.
      return (updatedIsCertified != targetFromDatabase.getIsCertified()) 
              || !StringUtils.equals(updatedNote, originalNote);
  }
  
    /**
     * This is called only when saveRepoExtractId sees a size change; it is protected so tests can
     * observe or replace it.
     */
    @VisibleForTesting
    protected void notifyDatasourceSizeChange(com.elverel.domain.content.datasources.entity.Datasource ds)
    {
        // If personal space is on, let the location service know about the new size
        // on behalf of the site's service process user.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", ds.getSiteId()))
        {
            // The site's service process user is used instead of the caller, so the notification
            // does not depend on who triggered the save.
            final IAuthenticatedUser sasCtx = m_authorizationService.getAuthenticatedServiceProcessUser(ds.getSiteId());
            ContentParams contentParams = new ContentParams(ds.getId(), ContentType.DATASOURCE);
            m_locationService.notifyOfSizeChange(sasCtx, contentParams, ds.getSize());
        }
    }
}
