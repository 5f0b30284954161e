/*
 * Decides the extract encryption state recorded on workbooks and data sources as they are
 * published. It weighs the site's encryption mode, the flag the publisher requested and, for
 * existing resources, the state already stored in the database. checkPublishingParams rejects
 * requests that contradict the site mode. setPublishedResourceEncryptionState runs that check,
 * writes PendingEncryption or null onto the resource and, for PendingEncryption, hands a
 * job-queueing task to the post-commit executor. setPublishedWorkbookEncryptionState adds a
 * workbook path where extracts already encrypted in storage mark the workbook Encrypted without
 * queueing a job.
 */
package com.elverel.domain.content.extracts;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.site.ISiteService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Encryption service used for publishing items.
 */
@Component
public class PublishingExtractEncryptionService extends ExtractEncryptionServiceBase
{
    /**
     * Dependencies are injected by Spring; the background job service goes to the base class,
     * which supplies the m_backgroundJobService used when queueing jobs below.
     */
    @Autowired
    public PublishingExtractEncryptionService(IAppConfig appConfig, ILocalizedStrings localizedStrings,
                                              IBackgroundJobService backgroundJobService,
                                              IExtractStorageService extractStorageService,
                                              ISiteService siteService,
                                              IWorkbookDao workbookDao,
                                              IDatasourceDao datasourceDao, IAdminService adminService,
                                              ExtractEncryptionPostCommitExecutor postCommitExecutor)
    {
        // The base class receives the app config, admin service and background job service; the
        // rest are kept in this class's fields.
        super(appConfig, adminService, backgroundJobService);
        m_localizedStrings = localizedStrings;
        m_extractStorageService = extractStorageService;
        m_siteService = siteService;
        m_workbookDao = workbookDao;
        m_datasourceDao = datasourceDao;
        m_postCommitExecutor = postCommitExecutor;
    }

    /**
     * When the resource has data engine extracts, checks the requested encryption flag
     * against the site's encryption mode:
     *   - if the site's encryption mode is ENFORCED: don't allow turning off encryption
     *   - if the site's encryption mode is DISABLED: don't allow turning on encryption
     * @param hasDataEngineExtracts if the uploaded resource has data extracts
     * @param encryptExtracts the requested encryption flag, may be null
     * @param siteExtractEncryptionMode site level encryption mode
     */
    public void checkPublishingParams(Boolean hasDataEngineExtracts, Boolean encryptExtracts,
            ExtractEncryptionMode siteExtractEncryptionMode, IPublishedResource.Type resourceType, LanguageCode language)
    {
        // Resources without data engine extracts accept any requested flag, so the site mode is
        // never consulted for them.
        if (!hasDataEngineExtracts)
        {
            return;
        }

        // The type check only runs once extracts are known to exist; any other resource type fails
        // here with an IllegalArgumentException.
        Preconditions.checkArgument(resourceType == IPublishedResource.Type.Workbook || resourceType == IPublishedResource.Type.Datasource, "only workbooks and" +
            "data sources are supported");
        // Selects between the workbook and data source wording of the localized error messages
        // below.
        final boolean isWorkbook = resourceType == IPublishedResource.Type.Workbook;

        switch (siteExtractEncryptionMode)
        {
            case ENFORCED:
                // Only an explicit false is rejected under ENFORCED; a null flag passes, so a
                // publish request with no flag on an enforced site is allowed and encryption is
                // decided later.
                if (Boolean.FALSE.equals(encryptExtracts))
                {
                    throw new PublishingException(m_localizedStrings.get(
                        isWorkbook ? "errors.publish.workbook.requested_no_extract_encryption_on_site_with_enforced_encryption" :
                                     "errors.publish.datasource.requested_no_extract_encryption_on_site_with_enforced_encryption",
                        language),
                        new ServerStatusInfo(new TableauErrorCode(598993382),
                                             TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
                }
                break;
            case DISABLED:
                // Symmetric to the ENFORCED case: only an explicit true is rejected, while null or
                // false pass on a disabled site.
                if (Boolean.TRUE.equals(encryptExtracts))
                {
                    throw new PublishingException(m_localizedStrings.get(
                        isWorkbook ? "errors.publish.workbook.requested_extract_encryption_on_site_with_disabled_encryption" :
                                     "errors.publish.datasource.requested_extract_encryption_on_site_with_disabled_encryption",
                        language),
                        new ServerStatusInfo(new TableauErrorCode(-868643399),
                                             TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
                }
                break;
            case ENABLED:
                // Any requested encryption flag is accepted
                break;
            default:
                // Reached only for an enum constant not handled above; a null mode would already
                // fail at the switch itself with a NullPointerException.
                throw new IllegalArgumentException("unknown site encryption mode " + siteExtractEncryptionMode);
        }
    }

    /**
     * Sets published resource's encryption state based on the site's encryption mode and the
     * requested flag, after checking the publishing params. If the site mode is ENFORCED the state
     * is set to PendingEncryption; if it is ENABLED, encryptExtracts decides, falling back to the
     * resource's previous state.
     * @param isNewResource true if it's a new resource (during publishing)
     * @param encryptExtracts requested per-resource encryption flag, may be null
     */
    public void setPublishedResourceEncryptionState(ISiteResourceWithExtracts resource, boolean isNewResource,
            Boolean encryptExtracts, LanguageCode language)
    {
        // The site mode is read first because both the validation and the state decision below
        // depend on it.
        final ExtractEncryptionMode siteExtractEncryptionMode = m_siteService.getExtractEncryptionModeLocked(resource.getSiteId(), false);
        // A new resource has no stored row yet, so the database lookup is skipped and its previous
        // state is treated as null.
        final ExtractEncryptionState oldExtractEncryptionState = isNewResource ? null :
                                                                                 getUpToDateExtractEncryptionState(resource);
        S_LOGGER.info("Site extract encryption mode: {}, current resource state: {}", siteExtractEncryptionMode,
                      oldExtractEncryptionState);
        // Validation happens before any field is written, so a rejected request leaves the
        // resource's encryption state untouched.
        checkPublishingParams(resource.getDataEngineExtracts(), encryptExtracts, siteExtractEncryptionMode,
                              resource.getResourceType(), language);

        // Defaults to false, so a resource without extracts, or one on a DISABLED site, ends up
        // with a null state.
        boolean encryptFlagAfterJobs = false;
        // Callers must populate the data engine extracts field before calling this method; a null
        // value is rejected here instead of being treated as false.
        if (resource.getDataEngineExtracts() == null)
        {
            throw new TableauRuntimeException("this method was called before data_engine_extracts field was set",
                    new ServerStatusInfo(new TableauErrorCode(1237986430), TableauErrorSource.NeedsClassification,
                                         TableauStatusCode.UNKNOWN));
        }
        else if (resource.getDataEngineExtracts())
        {
            switch (siteExtractEncryptionMode)
            {
                case ENFORCED:
                    encryptFlagAfterJobs = true;
                    break;
                case ENABLED:
                    if (encryptExtracts != null)
                    {
                        // An explicit flag wins over the stored state, so an existing encrypted
                        // resource republished with false on an ENABLED site ends up with a null
                        // state.
                        encryptFlagAfterJobs = encryptExtracts;
                    }
                    // without an explicit flag the resource keeps its previous encryption state;
                    // if there is no previous state, it stays unencrypted
                    else if (oldExtractEncryptionState != null)
                    {
                        // Example: an existing resource on an ENABLED site, republished with no
                        // flag, whose stored state reports isEncryptedAfterJobs true, keeps
                        // encryption and gets PendingEncryption again.
                        encryptFlagAfterJobs = oldExtractEncryptionState.isEncryptedAfterJobs();
                    }
                    break;
                case DISABLED:
                    // Keep encryptFlagAfterJobs false
                    break;
                default:
                    throw new IllegalArgumentException("unknown site encryption mode " + siteExtractEncryptionMode);
            }
        }

        // Only two outcomes exist here: PendingEncryption or null. This method never writes
        // Encrypted, so an already encrypted resource that should stay encrypted is set to
        // PendingEncryption and a job is queued again.
        final ExtractEncryptionState resourceEncryptionState =
                encryptFlagAfterJobs ? ExtractEncryptionState.PendingEncryption : null;
        S_LOGGER.info("setting {} {} '{}' extract encryption state to {}",
                resource.getResourceType(), resource.getId(), resource.getName(),
                (resourceEncryptionState != null) ? resourceEncryptionState : "null");
        // The entity stores the state's value() form; null clears any previous state.
        resource.setExtractEncryptionState(resourceEncryptionState != null ? resourceEncryptionState.value() : null);

        if (resourceEncryptionState == ExtractEncryptionState.PendingEncryption)
        {
            // The job is queued by the post commit executor rather than directly.
            final BackgroundJobParams job = createBackgroundJobForResource(resource);
            // The job parameters are built before submission and captured by the task. Any failure
            // while queueing is logged and swallowed inside the task, leaving the resource with
            // the PendingEncryption value already set.
            m_postCommitExecutor.submit(() -> {
                try
                {
                    m_backgroundJobService.queueJob(job);
                }
                catch (Exception e)
                {
                    S_LOGGER.error("failed to create encryption job", e);
                }

            });
        }
    }

    /**
     * A specialized version of setPublishedResourceEncryptionState for publishing workbook only.
     * If the workbook has no encrypted extracts, setPublishedResourceEncryptionState decides the state.
     * Otherwise the state is set to Encrypted, unless an existing workbook is already in an
     * encrypted state, which is then kept.
     */
    public void setPublishedWorkbookEncryptionState(Workbook workbook, boolean isNewWorkbook,
            PublishWorkbookParams workbookParams, LanguageCode language)
    {
        // A workbook without extracts has its state cleared immediately; neither the site mode nor
        // the requested flag is checked on this path.
        if (!workbook.getDataEngineExtracts())
        {
            workbook.setExtractEncryptionState(null);
            return;
        }

        // Extract storage is looked up by workbook id to find out whether the uploaded extracts
        // are already encrypted.
        final Optional<ExtractStorageItemSet> extracts =
            m_extractStorageService.getExtractsForContent(ContentType.WORKBOOK, workbook.getId());

        // We don't expect the extracts to be missing all together since
        // getDataEngineExtracts returned true.
        if (!extracts.isPresent())
        {
            throw new TableauRuntimeException(
                "published workbook does not have associated extracts in the database, a bug",
                new ServerStatusInfo(new TableauErrorCode(-1617826920), TableauErrorSource.NeedsClassification,
                                     TableauStatusCode.UNKNOWN));
        }

        // With no encrypted extracts, the general path decides the state from the site mode and
        // the flag in the workbook params.
        if (!extracts.get().containsEncryptedExtracts())
        {
            setPublishedResourceEncryptionState(workbook, isNewWorkbook, workbookParams.getEncryptExtracts(), language);
            return;
        }

        ExtractEncryptionState newExtractState;
        // On this path the site mode and the requested flag are not consulted: encrypted extracts
        // always make the workbook's state encrypted, and no background job is queued.
        if (isNewWorkbook)
        {
            newExtractState = ExtractEncryptionState.Encrypted;
        }
        else
        {
            // existing workbook: keep its current state if it is already encrypted
            newExtractState = getUpToDateExtractEncryptionState(workbook);
            // Example: an existing workbook whose stored state is null, or a state whose
            // isEncrypted is false, is set to Encrypted; a stored state that is already encrypted
            // is written back unchanged.
            if (newExtractState == null || !newExtractState.isEncrypted())
            {
                newExtractState = ExtractEncryptionState.Encrypted;
            }
        }
        S_LOGGER.info("setting workbook {} '{}' extract encryption state to {}",
                workbook.getId(), workbook.getName(), newExtractState);
        // Every branch above leaves newExtractState non-null, so value() can be called without a
        // check.
        workbook.setExtractEncryptionState(newExtractState.value());
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class,
                   noRollbackFor = IllegalArgumentException.class)
    private ExtractEncryptionState getUpToDateExtractEncryptionState(ISiteResourceWithExtracts resource)
    {
        // Delegates to the static helper, which chooses the DAO by resource type.
        return getUpToDateStateFromDao(this, resource);
    }


    /**
     * Unwraps the domain datasource to its entity before delegating; the base-class method decides
     * whether a job is actually needed.
     */
    public void queueJobForDatasourceIfNeeded(IDatasource datasource)
    {
        Preconditions.checkArgument(datasource != null, "datasource");
        // The cast assumes the structural object is a Datasource entity; the following check
        // rejects a null one.
        final Datasource datasourceEntity = (Datasource)datasource.getStructuralObject();
        Preconditions.checkArgument(datasourceEntity != null, "datasourceEntity");
        queueBackgroundJobForResourceIfNeeded(datasourceEntity);
    }

    /**
     * The workbook is already an entity, so it is passed to the base class without unwrapping.
     */
    public void queueJobForWorkbookIfNeeded(Workbook workbook)
    {
        Preconditions.checkArgument(workbook != null, "workbook");
        queueBackgroundJobForResourceIfNeeded(workbook);
    }

    /**
     * Static helper that reaches the DAOs through the given owner. Only workbooks and data sources
     * are supported; any other type throws IllegalArgumentException.
     */
    private static ExtractEncryptionState getUpToDateStateFromDao(PublishingExtractEncryptionService owner,
            ISiteResourceWithExtracts resource)
    {
        switch (resource.getResourceType())
        {
        case Workbook:
            return owner.m_workbookDao.getExtractEncryptionState(resource.getId());
        case Datasource:
            return owner.m_datasourceDao.getExtractEncryptionState(resource.getId());
        default:
            throw new IllegalArgumentException("invalid resource type " + resource.getResourceType());
        }
    }

    /**
     * Collaborators assigned once in the constructor and never reassigned.
     */
    private final ILocalizedStrings m_localizedStrings;
    private final IExtractStorageService m_extractStorageService;
    private final ISiteService m_siteService;
    private final IWorkbookDao m_workbookDao;
    private final IDatasourceDao m_datasourceDao;
    private final ExtractEncryptionPostCommitExecutor m_postCommitExecutor;
    /**
     * Messages from this class are logged under the base class's logger name.
     */
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ExtractEncryptionServiceBase.class);
}
