/*
 * Reacts to changes in a workbook's embedded extracts, and to extract encryption actions, by
 * telling the materialized view service what to invalidate, rematerialize, disable or remap.
 * Refresh and removal share one handler, which first invalidates the workbook's views and then
 * queues background materialization unless the extracts are encrypted and the service cannot
 * support that. Encryption events fan out to one workbook or to the workbooks found for a
 * datasource, skip those not enabled for materialized views, and pick a path by whether the
 * service supports encrypted extracts. Errors inside the main steps are logged, not rethrown.
 */
package com.elverel.model.workgroup.service;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaterializedViewJobHelper
{
    /**
     * Constructor injection lets every collaborator be a final field.
     */
    @Autowired
    public MaterializedViewJobHelper(IAuthorizationService authorizationService,
        IWorkbookService workbookService, IMaterializedViewService materializedViewService,
        IDatasourceService datasourceService)
    {
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_materializedViewService = materializedViewService;
        m_datasourceService = datasourceService;
    }

    /**
     * Covers refresh or first creation of an embedded extract; a non-null calc option upgrades the
     * trigger to the calculated-field variant in the shared handler.
     */
    public void queueMaterializedViewJobForExtractRefreshOrCreate(IWorkbook workbook, String materializedCalcOption)
    {
        handleEmbeddedExtractChangeEvent(workbook, materializedCalcOption,
            IMaterializedViewService.MaterializedViewTriggerEvent.ExtractRefreshed);
    }

    /**
     * Removal passes no calc option, so the ExtractRemoved trigger is kept, and the views are
     * still invalidated first.
     */
    public void queueMaterializedViewJobForExtractRemoval(IWorkbook workbook)
    {
        handleEmbeddedExtractChangeEvent(workbook, null,
            IMaterializedViewService.MaterializedViewTriggerEvent.ExtractRemoved);
    }

    private void handleEmbeddedExtractChangeEvent(IWorkbook workbook, String materializedCalcOption, IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent)
    {
        // The ids are read before the try so the catch can log them, even when they are null.
        Integer workbookId = workbook.getId();
        Integer siteId = workbook.getSiteId();
        try
        {
            // A null id throws here, and the catch turns that into an info log, so nothing is
            // invalidated or queued.
            Preconditions.checkNotNull(workbookId, "workbook id is null");
            Preconditions.checkNotNull(siteId, "site id is null");
            // Invalidation comes before the encryption check, so views are marked stale even when
            // rematerialization is skipped below.
            m_materializedViewService.invalidateMaterializedViews(workbookId, new Date());
            if (!m_materializedViewService.supportExtractsEncryption() && workbook.getExtractEncryptionState().isEncryptedAfterJobs())
            {
                // Encrypted extracts but MV's don't support it, so don't rematerialize
                return;
            }
            // Any non-null option switches the event, and because the parameter itself is
            // reassigned, the catch logs the switched event if a later call fails.
            if (materializedCalcOption != null)
                triggerEvent = IMaterializedViewService.MaterializedViewTriggerEvent.ExtractRefreshedWithCalculatedField;

            // Background work runs as the site's service process user, not as the caller.
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

            m_materializedViewService.materializeObjectOnBackgrounder(user, workbookId, triggerEvent, false);
        }
        catch (Exception ex)
        {
            // Only the exception message is logged, at info level, so the stack trace is lost and
            // the caller sees no failure.
            m_logger.info("tableau-materialized-views: failed to handle embedded extracts event {} for siteId {}, workbookId {} due to error: {}",
                    new Object[] {triggerEvent, siteId, workbookId, ex.getMessage()});
        }
    }

    /**
     * objectId is a workbook id when isWorkbook is true, and otherwise a datasource id.
     */
    public void handleEncryptionStateChangeForMaterializedViews(int siteId, int objectId, boolean isWorkbook, ExtractEncryptionActionType extractEncryptionActionType,
            String oldExtractsDescriptor, String newExtractsDescriptor, boolean areOldExtractsTDE)
    {
        // Example: with no encryption support, a Decrypt or Rekey returns here, while Encrypt goes
        // on so the affected workbooks can have their views disabled.
        if (!m_materializedViewService.supportExtractsEncryption() && extractEncryptionActionType != ExtractEncryptionActionType.Encrypt)
        {
            // Without MV support for extracts encryption, only Encrypt events need handling
            return;
        }

        // This lookup and the workbook lookup below sit outside the try, so their failures reach
        // the caller.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // When encryption is unsupported the datasource lookup returns an empty list, so a
        // datasource Encrypt event ends with no work done.
        Collection<Integer> workbookIds = isWorkbook ?
                Arrays.asList(objectId) : findWorkbooksAffectedByDSEncryptionEvents(serviceProcessUser, siteId, objectId);

        try
        {
            for (int workbookId : workbookIds)
            {
                // Workbooks not enabled for materialized views are skipped without any further
                // call.
                if (!m_materializedViewService.isObjectEnabledForMaterializedViews(workbookId, siteId))
                    continue;

                // The descriptors are forwarded only for workbook events; datasource events pass
                // null for both.
                handleEncryptionStateChangeForMaterializedViewsInternal(serviceProcessUser,
                        siteId, workbookId, extractEncryptionActionType,
                        isWorkbook ? oldExtractsDescriptor : null,
                        isWorkbook ? newExtractsDescriptor : null,
                        areOldExtractsTDE);
            }
        }
        catch (Exception ex)
        {
            // An exception ends the loop, so workbooks after the failing one are not handled.
            m_logger.error("tableau-materialized-views: Exception occured when handling {} for object {}, exception: {}",
                    new Object[] {extractEncryptionActionType, objectId, ex.getMessage()});
        }
    }

    private void handleEncryptionStateChangeForMaterializedViewsInternal(IAuthenticatedUser serviceProcessUser, int siteId, int workbookId, ExtractEncryptionActionType extractEncryptionActionType,
            String oldExtractsDescriptor, String newExtractsDescriptor, boolean areOldExtractsTDE)
    {
        // Support is queried again for each workbook rather than reused from the entry check.
        if (m_materializedViewService.supportExtractsEncryption())
        {
            handleWithEncryptionSupported(serviceProcessUser, siteId, workbookId, extractEncryptionActionType,
                    oldExtractsDescriptor, newExtractsDescriptor, areOldExtractsTDE);
        }
        else
        {
            handleWithoutEncryptionSupported(serviceProcessUser, extractEncryptionActionType, workbookId);
        }
    }

    /**
     * With no support, the entry check lets only Encrypt through, so this path disables the
     * workbook's views, passing null as the last argument.
     */
    private void handleWithoutEncryptionSupported(IAuthenticatedUser serviceProcessUser, ExtractEncryptionActionType extractEncryptionActionType, int workbookId)
    {
        if (extractEncryptionActionType == ExtractEncryptionActionType.Encrypt)
        {
            // MV's do not support encryption, so disable them for this workbook
            m_materializedViewService.disableMaterializedViewsForObject(serviceProcessUser, workbookId, null);
        }
    }

    private void handleWithEncryptionSupported(IAuthenticatedUser serviceProcessUser, int siteId, int workbookId, ExtractEncryptionActionType extractEncryptionActionType, String oldExtractsDescriptor, String newExtractsDescriptor, boolean areOldExtractsTDE)
    {
        // Example: decrypting a workbook whose old extracts were TDE marks it for
        // rematerialization at the current time instead of remapping calcs, and the descriptors go
        // unused.
        if (areOldExtractsTDE)
        {
            // old extracts were TDE, so mark the workbook for rematerialization
            m_materializedViewService.setObjectForRematerialization(siteId, workbookId, new Date());
        }
        else
        {
            // otherwise, remap MV calcs on backgrounder for this event
            m_materializedViewService.changeEncryptionStateOnBackgrounder(serviceProcessUser,
                    workbookId, mapToMaterializedViewTriggerEvent(extractEncryptionActionType),
                    oldExtractsDescriptor, newExtractsDescriptor);
        }
    }

    /**
     * Maps the three encryption actions one to one; any other constant throws
     * IllegalArgumentException, which the caller's loop catch logs.
     */
    private IMaterializedViewService.MaterializedViewTriggerEvent mapToMaterializedViewTriggerEvent(ExtractEncryptionActionType extractEncryptionActionType)
    {
        switch (extractEncryptionActionType)
        {
            case Encrypt:
                return IMaterializedViewService.MaterializedViewTriggerEvent.ExtractEncrypted;

            case Decrypt:
                return IMaterializedViewService.MaterializedViewTriggerEvent.ExtractDecrypted;

            case Rekey:
                return IMaterializedViewService.MaterializedViewTriggerEvent.ExtractRekeyed;

            default:
                throw new IllegalArgumentException("unknown encryption action " + extractEncryptionActionType);
        }
    }

    /**
     * Returns an empty list when encryption is unsupported or the datasource is not found, and
     * otherwise the workbooks whose data server connection DB name matches the datasource's
     * repository URL.
     */
    private Collection<Integer> findWorkbooksAffectedByDSEncryptionEvents(IAuthenticatedUser serviceProcessUser, int siteId, int objectId)
    {
        List<Integer> workbookIds = Lists.newArrayList();
        if (m_materializedViewService.supportExtractsEncryption())
        {
            IDatasource datasource = m_datasourceService.findById(serviceProcessUser, objectId);
            if (datasource != null)
            {
                workbookIds.addAll(m_workbookService.findWorkbooksByDataServerConnectionDBName(
                    serviceProcessUser, datasource.getRepositoryUrl()));
            }
        }
        return workbookIds;
    }

    private final Logger m_logger = LoggerFactory.getLogger(MaterializedViewJobHelper.class);
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final IMaterializedViewService m_materializedViewService;
    private final IDatasourceService m_datasourceService;
}
