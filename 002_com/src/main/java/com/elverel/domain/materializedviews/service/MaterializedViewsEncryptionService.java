/*
 * Decides how the materialized-view (MV) connections of a workbook must change their encryption
 * when the workbook's extracts are encrypted, rekeyed or decrypted, and then rewrites the stored
 * MV connection rows to match. findChangeEncryptionStateTarget combines two inputs into a
 * ChangeEncryptionStateTarget: the current MV encryption state, read from the connections' key
 * ids, and the workbook's extract encryption state, read through the datasource service.
 * updateRepositoryAfterEncryptionChanges then applies a MaterializedViewEncryptionResult built
 * around that target: it moves each MV connection row to a new SOS directory and sets new key ids
 * on the affected side. Key creation, key lookup and audit messages go through the injected
 * key-management, localization and audit services.
 */
package com.elverel.domain.materializedviews.service;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.IKeyGenerator;
import com.vallalor.keymanagement.IKeyRetriever;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.extracts.encryption.IHyperEncryptionUtil;
import com.elverel.domain.materializedviews.IMaterializedViewConnection;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsConnectionDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsConnectionEntity;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.util.MaterializedViewAdapterUtil;
import com.elverel.domain.materializedviews.util.MaterializedViewSosDirectory;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds only the injected collaborators and a logger; every decision method works purely from its
 * arguments plus the workbook's extract state fetched at call time.
 */
@Component
public class MaterializedViewsEncryptionService {
    // this API helps identify the encryption status of the workbook extracts(including embedded extracts and published extracts)
    public enum WorkbookExtractsEncryptedType {
        None(0),
        EmbeddedExtracts(1),
        PublishedExtracts(2),
        All(3);

        private int m_value;

        WorkbookExtractsEncryptedType(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    // This structure helps identify the encryption target for the materialized view connection based on materialized view state and given encryption type.
    public enum ChangeEncryptionStateTarget {
        /**
         * Embedded extracts correspond to MV connections whose source class is "hyper", and
         * published extracts to class "sqlproxy"; All means both sides change, and None means no
         * connection changes.
         */
        None, EmbeddedExtracts, PublishedExtracts, All
    }

    /**
     * Derived only from whether MV connections carry an encryption key id. For example,
     * EmbeddedExtractsEncrypted means at least one "hyper" connection has a key id and no
     * "sqlproxy" connection does.
     */
    public enum MaterializedViewsEncryptionState {
        NoMaterializedViewsInHyper,   // There are no materialized views stored in Hyper
        EmbeddedExtractsEncrypted,    //embedded eaxtracts are encrypted and can be with or without published extracts
        PublishedExtractsEncrypted,   //published extracts are encrypted and can be with or wtihout embedded extracts
        AllEncrypted,                 //both embedded and published extracts are encrypted
        AllUnencrypted                //both embedded and published extracts are unencrypted
    }

    /**
     * Carries the outcome of an encryption change into updateRepositoryAfterEncryptionChanges:
     * which rows to find (the old SOS id), where they move, the key ids per side, and which side
     * changes.
     */
    public static class MaterializedViewEncryptionResult {
        public final String m_oldMaterializedViewSosId;
        public final MaterializedViewSosDirectory m_newMaterializedViewSosDir;

        public final String m_newEncryptionKeyIdForEmbeddedExtracts;
        public final String m_newEncryptionKeyIdForPublishedExtracts;
        /**
         * The two old key ids are not final, unlike the other fields, so callers can set them
         * after construction.
         */
        public String m_oldEncryptionKeyIdForEmbeddedExtracts;
        public String m_oldEncryptionKeyIdForPublishedExtracts;
        public final MaterializedViewsEncryptionService.ChangeEncryptionStateTarget m_encryptionChangeTarget;

        public MaterializedViewEncryptionResult(
            String oldMaterializedViewSosId,
            MaterializedViewSosDirectory newMaterializedViewSosDir,
            String oldEncryptionKeyIdForEmbeddedExtracts,
            String oldEncryptionKeyIdForPublishedExtracts,
            String newEncryptionKeyIdForEmbeddedExtracts,
            String newEncryptionKeyIdForPublishedExtracts,
            ChangeEncryptionStateTarget encryptionChangeTarget) {
            m_oldMaterializedViewSosId = oldMaterializedViewSosId;
            m_newMaterializedViewSosDir = newMaterializedViewSosDir;
            m_oldEncryptionKeyIdForEmbeddedExtracts = oldEncryptionKeyIdForEmbeddedExtracts;
            m_oldEncryptionKeyIdForPublishedExtracts  = oldEncryptionKeyIdForPublishedExtracts;
            m_newEncryptionKeyIdForEmbeddedExtracts = newEncryptionKeyIdForEmbeddedExtracts;
            m_newEncryptionKeyIdForPublishedExtracts = newEncryptionKeyIdForPublishedExtracts;
            m_encryptionChangeTarget = encryptionChangeTarget;

        }


        /**
         * Chooses the key id by the MV's source connection class: "sqlproxy" gets the
         * published-extract key and "hyper" gets the embedded-extract key. Any other class,
         * including null, throws a runtime exception instead of returning null.
         */
        public String getNewEncryptionKeyId(String mvDatasourceClass) {
            if("sqlproxy".equals(mvDatasourceClass)) {
                return m_newEncryptionKeyIdForPublishedExtracts;
            } else if("hyper".equals(mvDatasourceClass)) {
                return m_newEncryptionKeyIdForEmbeddedExtracts;
            } else {
                throw new TableauRuntimeException(String.format("MaterializedViewEncryptionResult has no encrption key id for %s", mvDatasourceClass),
                        new ServerStatusInfo(new TableauErrorCode(-1815991656),TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }

        }
    }

    // Arguments for auditing a materialized views event
    public static class MaterializedViewsAuditingArgs {
        /**
         * Integer rather than int, so the object id may be null; it is passed as-is to the audit
         * service and into the log messages.
         */
        final Integer m_objectId;
        final String m_oldKekId;
        final String m_newKekId;
        final IMaterializedViewService.MaterializedViewStateForResource m_state;
        final String m_objectName;
        final ChangeEncryptionStateTarget m_encryptionType;

        public MaterializedViewsAuditingArgs(Integer objectId, String oldKekId, String newKekId,
                                             IMaterializedViewService.MaterializedViewStateForResource state, String objectName,
                                             ChangeEncryptionStateTarget encryptionType) {
            m_objectId = objectId;
            m_oldKekId = oldKekId;
            m_newKekId = newKekId;
            m_state = state;
            m_objectName = objectName;
            m_encryptionType = encryptionType;
        }

        /**
         * A single key id is recorded as the new key, with the old key null, so the audit summary
         * shows just that one key.
         */
        public MaterializedViewsAuditingArgs(Integer objectId, String kekId,
                                             IMaterializedViewService.MaterializedViewStateForResource state, String objectName,
                                             ChangeEncryptionStateTarget encryptionType) {
            this(objectId, null, kekId, state, objectName, encryptionType);
        }
    }

    private final IDatasourceService m_datasourceService;
    private final IKeyGenerator m_keyGenerator;
    private final IKeyRetriever m_keyRetriever;
    private final IHyperEncryptionUtil m_hyperEncryptionUtil;
    private final ILocalizedStrings m_localizedStrings;
    private final IAuditService m_auditService;
    private final IMaterializedViewsConnectionDao m_mvConnectionDao;
    private final ILockService m_lockService;
    private final static Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewsEncryptionService.class);

    /**
     * Package-private constructor used by Spring's constructor injection; it only stores the
     * references.
     */
    @Autowired
    MaterializedViewsEncryptionService(
            final IDatasourceService datasourceService,
            final IKeyGenerator keyGenerator,
            final IKeyRetriever keyRetriever,
            final IHyperEncryptionUtil hyperEncryptionUtil,
            final ILocalizedStrings localizedStrings,
            final IAuditService auditService,
            final IMaterializedViewsConnectionDao mvConnectionDao,
            final ILockService lockService) {
        m_datasourceService = datasourceService;
        m_keyGenerator = keyGenerator;
        m_keyRetriever = keyRetriever;
        m_hyperEncryptionUtil = hyperEncryptionUtil;
        m_localizedStrings = localizedStrings;
        m_auditService = auditService;
        m_mvConnectionDao = mvConnectionDao;
        m_lockService = lockService;
    }

    /**
     * Reduces the workbook's embedded-extract state and its published extracts' states to one
     * value. Example: the workbook is not encrypted and one of three published extracts is
     * encrypted, so the result is PublishedExtracts. Both checks use isEncryptedAfterJobs, so the
     * answer reflects the state once pending jobs finish.
     */
    public WorkbookExtractsEncryptedType getWorkbookExtractsEncryptedType(IAuthenticatedUser user, IWorkbook workbook) {
        try {
            final boolean workbookEncrypted = workbook.getExtractEncryptionState().isEncryptedAfterJobs();
            List<IDatasourceService.ProxyAndPublishedDatasource> publishedExtracts = m_datasourceService.getPublishedExtracts(user, workbook.getId());
            boolean publishedDatasourcesEncrypted = false;
            // One encrypted published extract is enough to mark the whole published side as
            // encrypted, so the loop stops at the first match.
            for (IDatasourceService.ProxyAndPublishedDatasource publishedExtract : publishedExtracts) {
                if (publishedExtract.dsPublished.getExtractEncryptionState().isEncryptedAfterJobs()) {
                    publishedDatasourcesEncrypted = true;
                    break;
                }
            }
            if (workbookEncrypted && publishedDatasourcesEncrypted) {
                return WorkbookExtractsEncryptedType.All;
            }
            else if(workbookEncrypted) {
                return WorkbookExtractsEncryptedType.EmbeddedExtracts;
            }
            else if(publishedDatasourcesEncrypted) {
                return WorkbookExtractsEncryptedType.PublishedExtracts;
            }
            return WorkbookExtractsEncryptedType.None;

        } catch (Exception ex) {
            S_LOGGER.error("tableau-materialized-views: unable to find encryption type for workbookId {}", workbook.getId());
            // The failure is logged with the workbook id and then rethrown unchanged, so callers
            // still see the original exception.
            throw ex;
        }
    }

    /**
     * Asks the key generator for a new AES-GCM-256 key scoped to the given site only.
     */
    public KeyGenerationResult generateEncryptionKey(int siteId) {
        AuthorizationContext ctx = new AuthorizationContext.Builder()
                .withSiteID(siteId)
                .build();

        EncryptionParameters params = new EncryptionParameters.Builder()
                .withEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM_256)
                .build();

        try {
            return m_keyGenerator.generateCryptoKey(ctx, params);
        } catch (InvalidRequestException ex) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(new TableauErrorCode(1664195227),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        }
    }

    /**
     * Returns the key formatted as a connection-property string, not the raw key. A null id
     * short-circuits to null without contacting the key retriever, and a null key from the
     * retriever also yields null.
     */
    public String getEncryptionKey(int siteId, String encryptionKeyId) {
        if (encryptionKeyId == null) {
            return null;
        }

        AuthorizationContext ctx = new AuthorizationContext.Builder()
                .withSiteID(siteId)
                .build();
        IKey key = null;
        try {
            // Any exception from the retriever is wrapped with the original kept as the cause, so
            // callers only deal with the runtime exception type.
            key = m_keyRetriever.getCryptoKey(ctx, new KeyID(encryptionKeyId));
        } catch (Exception ex) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(new TableauErrorCode(-636020217),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        }
        return (key == null) ? null :
                m_hyperEncryptionUtil.formatEncryptionKeyConnectionProperty(key);
    }

    private String getAuditKeyId(String encryptionKeyId) {
        // Audit messages show the key's audit id rather than the raw key id string.
        return new KeyID(encryptionKeyId).getAuditID();
    }

    /**
     * A null event type skips auditing entirely. Otherwise each entry is audited in turn, and
     * because failures are caught per entry, one bad entry does not stop the rest.
     */
    @Transactional
    public void auditMaterializedViewsEvents(HistoricalEventType eventType, ILanguageCode languageCode, List<MaterializedViewsAuditingArgs> auditingArgsList) {
        if (eventType == null) {
            return;
        }

        for (MaterializedViewsAuditingArgs auditingArgs : auditingArgsList) {
            auditMaterializedViewsEvent(eventType, languageCode, auditingArgs);
        }
    }

    /**
     * Builds a three-line message: the task summary, the key-id summary and the encryption-type
     * line. For example, a REKEY event with both keys and target All gives the rekey text, then
     * the two-key line, then the type line. An empty task summary (an unsupported event type) logs
     * an error and records nothing.
     */
    private void auditMaterializedViewsEvent(HistoricalEventType eventType, ILanguageCode languageCode, MaterializedViewsAuditingArgs auditingArgs) {

        try {
            String taskSummary = getTaskSummaryForAuditing(eventType, languageCode, auditingArgs);
            if(StringUtils.isEmpty(taskSummary)) {
                S_LOGGER.error("tableau-materialized-views: empty task summary for auditing event {} for workbook {}", eventType, auditingArgs.m_objectId);
                return;
            }

            String kekIdSummary = getKekIdSummaryForAuditing(auditingArgs.m_oldKekId, auditingArgs.m_newKekId, languageCode);

            // With no encryption type, the third line is empty but the trailing newline from the
            // format still remains.
            String encryptionTypeSummary = (auditingArgs.m_encryptionType == null) ? "" :
                    m_localizedStrings.get("materializedviews.status.encryption_type", languageCode, auditingArgs.m_encryptionType);

            String message = String.format("%s\n%s\n%s", taskSummary, kekIdSummary, encryptionTypeSummary);

            m_auditService.auditMaterializedViewsEvents(auditingArgs.m_objectId, eventType.id, message);
        } catch (Exception e) {
            //we don't want to break anything related to materialized views if an exception was thrown from auditing service
            S_LOGGER.warn("tableau-materialized-views: unable to audit materialized views event {} for workbook {} due to {}", eventType, auditingArgs.m_objectId, e.getMessage());
        }

    }

    private String getTaskSummaryForAuditing(HistoricalEventType eventType, ILanguageCode languageCode, MaterializedViewsAuditingArgs auditingArgs) {
        // Each supported event picks its own localized template. CREATE is the only one that also
        // takes the MV state, and DELETE takes the object id instead of the name.
        switch (eventType) {
            case CREATE_MATERIALIZED_VIEWS:
                return m_localizedStrings.get("materializedviews.finished.create", languageCode, auditingArgs.m_state,
                                auditingArgs.m_objectName);
            case DELETE_MATERIALIZED_VIEWS:
                return m_localizedStrings.get("materializedviews.finished.delete", languageCode, auditingArgs.m_objectId);
            case ENCRYPT_MATERIALIZED_VIEWS:
                return m_localizedStrings.get("materializedviews.finished.encrypt", languageCode, auditingArgs.m_objectName);
            case DECRYPT_MATERIALIZED_VIEWS:
                return m_localizedStrings.get("materializedviews.finished.decrypt", languageCode, auditingArgs.m_objectName);
            case REKEY_MATERIALIZED_VIEWS:
                return m_localizedStrings.get("materializedviews.finished.rekey", languageCode, auditingArgs.m_objectName);
            default:
                // An empty string here tells auditMaterializedViewsEvent to skip the audit record.
                S_LOGGER.error("tableau-materialized-views: unsupported event type {} for auditing", eventType);
                return "";
        }

    }

    /**
     * Picks the singular template when only one key is present and the plural template (old first,
     * then new) when both are. Null and empty strings are treated alike, and with neither key the
     * line is empty.
     */
    private String getKekIdSummaryForAuditing(String oldKekId, String newKekId, ILanguageCode languageCode) {
        if(Strings.isNullOrEmpty(oldKekId) && Strings.isNullOrEmpty(newKekId)) {
            return ""; //both keys are empty
        }else if(Strings.isNullOrEmpty(oldKekId)) {
            // when oldkek is empty, newkek should not be empty
            return m_localizedStrings.get("materializedviews.status.encryption_key", languageCode, getAuditKeyId(newKekId));
        }else if(Strings.isNullOrEmpty(newKekId)){
            // when newkek is empty, oldkek should not be empty
            return m_localizedStrings.get("materializedviews.status.encryption_key", languageCode, getAuditKeyId(oldKekId));
        }else {
            return m_localizedStrings.get("materializedviews.status.encryption_keys", languageCode, getAuditKeyId(oldKekId),
                    getAuditKeyId(newKekId));
        }
    }

    /**
     * Applies the same formatting as the last step of getEncryptionKey, for a key the caller
     * already holds; a null key gives null.
     */
    public String formatEncryptionKeyConnectionProperty(IKey key) {
        return  (key == null) ? null : m_hyperEncryptionUtil.formatEncryptionKeyConnectionProperty(key);
    }

    /**
     * rollbackFor Exception makes checked exceptions roll back the row updates too, not only
     * runtime ones.
     */
    @Transactional(rollbackFor={Exception.class})
    public void updateRepositoryAfterEncryptionChanges(IWorkbook workbook, MaterializedViewsEncryptionService.MaterializedViewEncryptionResult encryptionResult, String newExtractRelativeDirPath) {

        // materialized views connection disappears for old materialized view directory
        // table materialized_views_status_connection needs update for workbook:
        // -- materialized_views_directory_sos_id
        // -- serialized_materialized_view_connection_attributes
        // -- serialized_source_connection_attributes : this could be empty, "dbname" is updated if needed
        m_lockService.lockOnStringsWithBlocking("MaterializedViewsStatusTable",
                new String[] {String.valueOf(workbook.getSiteId()), String.valueOf(workbook.getId())});

        // The rows are read only after the lock keyed by the table name plus the site and workbook
        // ids is taken. This keeps another holder of the same key from changing these rows between
        // this read and the updates below.
        List<MaterializedViewsConnectionEntity> mvConnectionEntities = m_mvConnectionDao.findBySosId(encryptionResult.m_oldMaterializedViewSosId);

        // Each row found under the old directory moves to the new directory's SOS id. Rows whose
        // MV side changes encryption also get the new key id, and possibly a new extract path.
        for(MaterializedViewsConnectionEntity mvConnectionEntity : mvConnectionEntities) {
            // update the materialized view directory sos id
            mvConnectionEntity.setMaterializedViewDirectorySosId(encryptionResult.m_newMaterializedViewSosDir.getSosId());

            // Both attribute maps are edited in place and serialized back onto the entity by the
            // helper methods; the entity setters are the only writes.
            final Map<String, String> mvConnAttrMap = MaterializedViewAdapterUtil.deSerializeConnectionAttrs(mvConnectionEntity.getSerializedMaterializedViewConnectionAttributes());
            final Map<String, String> srcConnAttrMap = MaterializedViewAdapterUtil.deSerializeConnectionAttrs(mvConnectionEntity.getSerializedSourceConnectionAttributes());
            //entries without serialized source connection attributes are skipped
            if(org.apache.commons.collections.MapUtils.isEmpty(srcConnAttrMap)) {
                // A skipped row has already received the new SOS id above, but it keeps its old MV
                // dbname and key id.
                continue;
            }
            // The source class decides which side this row belongs to. If it is neither "hyper"
            // nor "sqlproxy" and the target is All, getNewEncryptionKeyId throws and the
            // transaction rolls back.
            final String mvDatasourceClass = srcConnAttrMap.get("class");

            // move the materialized view file path into the new materialized view directory
            updateMVFilePath(mvConnAttrMap,
                    encryptionResult.m_newMaterializedViewSosDir.getRelativeSuggestedPath(), mvConnectionEntity);

            // if encryption state change is required for the datasource, then update encryption key id used for the materialized view connection
            if(shouldChangeEncryptionStatus(encryptionResult.m_encryptionChangeTarget, mvDatasourceClass)) {
                // When the target covers this row's side, the row gets the new key id from the
                // result; rows on the other side keep their current key id.
                mvConnectionEntity.setEncryptionKeyId(encryptionResult.getNewEncryptionKeyId(mvDatasourceClass));
                // update dbname of the source data connection if a new extract directory is given
                updateExtractPathIfNeeded(srcConnAttrMap, newExtractRelativeDirPath, mvConnectionEntity);
            }
        }
    }

    // Points the dbname of a hyper source connection at the new extract directory, if one is given
    private void updateExtractPathIfNeeded(final Map<String, String> srcConnAttrMap, String newExtractRelativeDirPath, final MaterializedViewsConnectionEntity mvConnectionEntity) {
        // A null directory means the extracts did not move, so the source connection is left
        // untouched.
        if(newExtractRelativeDirPath == null) {
            return;
        }

        // Only embedded ("hyper") sources point at an extract file. Published ("sqlproxy") sources
        // go through the published datasource, so their dbname is not rewritten.
        if(StringUtils.equals(srcConnAttrMap.get("class"), "hyper")) {
            String oldSrcPath = srcConnAttrMap.get("dbname");
            // Keeps the file name and swaps the directory. Example: dbname "old/dir/data.hyper"
            // with new directory "new/dir" becomes "new/dir/data.hyper" (separators follow the
            // platform's Path rules).
            Path newPath = Paths.get(newExtractRelativeDirPath, Paths.get(oldSrcPath).getFileName().toString());
            srcConnAttrMap.put("dbname", newPath.toString());
            mvConnectionEntity.setSerializedSourceConnectionAttributes(MaterializedViewAdapterUtil.serializeConnectionAttrs(srcConnAttrMap));
        }
    }


    /**
     * Repoints the MV connection's own file at the new MV directory and stores the reserialized
     * attributes on the entity.
     */
    private void updateMVFilePath(final Map<String, String> mvConnAttrMap, String newMVRelativePath, final MaterializedViewsConnectionEntity mvConnectionEntity) {
        // point dbname of the materialized view connection at the same file name in the new directory
        String oldMVRelativeFilePath = mvConnAttrMap.get("dbname");
        // Example: dbname "mv/a1/views.hyper" with new path "mv/b2" becomes "mv/b2/views.hyper";
        // only the last path element of the old value survives.
        Path newMVRelativeFilePath = Paths.get(newMVRelativePath, Paths.get(oldMVRelativeFilePath).getFileName().toString());
        mvConnAttrMap.put("dbname", newMVRelativeFilePath.toString());
        mvConnectionEntity.setSerializedMaterializedViewConnectionAttributes(MaterializedViewAdapterUtil.serializeConnectionAttrs(mvConnAttrMap));
    }

    /**
     * Tells whether a connection with the given source class falls inside the target. All matches
     * every class, including unknown ones, None matches nothing, and each one-sided target matches
     * only its own class string.
     */
    public static boolean shouldChangeEncryptionStatus(MaterializedViewsEncryptionService.ChangeEncryptionStateTarget encryptionChangeTarget, String srcConnClass) {
        switch (encryptionChangeTarget) {
            case All:
		return true;
            case None:
		return false;
            case PublishedExtracts:
		return StringUtils.equals(srcConnClass, "sqlproxy");
            case EmbeddedExtracts:
		return StringUtils.equals(srcConnClass, "hyper");
            default:
                throw new TableauRuntimeException(
                        String.format("Invalid ChangeEncryptionStateTarget: %s", encryptionChangeTarget),
                        new ServerStatusInfo(new TableauErrorCode(-1127910793),
                                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Only the extract encrypted, rekeyed and decrypted triggers produce a target. Each of these
     * first picks a target from the MV state and the extract state, then narrows it to the sides
     * that actually have MV connections.
     */
    public ChangeEncryptionStateTarget findChangeEncryptionStateTarget(IAuthenticatedUser user,
                                                                       IMaterializedViewService.MaterializedViewTriggerEvent trigger,
                                                                       IWorkbook workbook,
                                                                       List<IMaterializedViewConnection> materializedViewConnections) {

        // Both inputs are computed before the trigger is examined. Invalid connection attributes
        // or a failing extract lookup therefore throw even for triggers that would return null.
        final ImmutablePair<MaterializedViewsEncryptionState, Map<String, Boolean>> mvState = getCurrentMaterializedViewsEncryptionState(materializedViewConnections);
        WorkbookExtractsEncryptedType extractsEncryptedType = getWorkbookExtractsEncryptedType(user, workbook);
        ChangeEncryptionStateTarget changeEncryptionStateTarget = null;

        switch(trigger) {
            case ExtractEncrypted:
                changeEncryptionStateTarget = findEncryptTarget(mvState.getLeft(), extractsEncryptedType);
                break;
            case ExtractRekeyed:
                changeEncryptionStateTarget = findRekeyTarget(mvState.getLeft(), extractsEncryptedType);
                break;
            case ExtractDecrypted:
                changeEncryptionStateTarget = findDecryptTarget(mvState.getLeft(), extractsEncryptedType);
                break;
            // Null, not None, is returned for these triggers, and it skips the downscoping step.
            default: // we don't have logic for non-workbook extract encryption state associated triggers
                return null;
        }

        return downscopeIfNeeded(changeEncryptionStateTarget, mvState.getRight());
    }

    /**
     * Narrows a target to the sides that have MV connections. Example: target All with only
     * "hyper" connections gives EmbeddedExtracts; target PublishedExtracts with no "sqlproxy"
     * connections gives None.
     */
    private ChangeEncryptionStateTarget downscopeIfNeeded(ChangeEncryptionStateTarget changeEncryptionStateTarget, Map<String, Boolean> mvStats) {
        // A missing map entry counts as false. This covers the empty map returned when there are
        // no MV connections, so every target then narrows to None.
        boolean hasMVsForPublishedExtracts = Boolean.TRUE.equals(mvStats.get("sqlproxy"));
        boolean hasMVsForEmbeddedExtracts = Boolean.TRUE.equals(mvStats.get("hyper"));
        switch (changeEncryptionStateTarget) {
            case All:
                if(hasMVsForEmbeddedExtracts && hasMVsForPublishedExtracts) {
                    return changeEncryptionStateTarget;
                } else if(hasMVsForPublishedExtracts) {
                    return ChangeEncryptionStateTarget.PublishedExtracts;
                } else if(hasMVsForEmbeddedExtracts) {
                    return ChangeEncryptionStateTarget.EmbeddedExtracts;
                } else {
                    return ChangeEncryptionStateTarget.None;
                }
            case None:
                return changeEncryptionStateTarget;
            case EmbeddedExtracts:
                return hasMVsForEmbeddedExtracts ? changeEncryptionStateTarget : ChangeEncryptionStateTarget.None;
            case PublishedExtracts:
                return hasMVsForPublishedExtracts ? changeEncryptionStateTarget : ChangeEncryptionStateTarget.None;
            default:
                throw new TableauRuntimeException(
                        String.format("tableau-materialized-views: invalid ChangeEncryptionStateTarget: %s", changeEncryptionStateTarget),
                        new ServerStatusInfo(new TableauErrorCode(1947331473),
                                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * For encryption, the MV side that is not yet encrypted must follow the extracts. Example: the
     * MV state is EmbeddedExtractsEncrypted and the extracts are All, so only the published side
     * needs encrypting, which gives PublishedExtracts.
     */
    private ChangeEncryptionStateTarget findEncryptTarget(MaterializedViewsEncryptionState mvState, WorkbookExtractsEncryptedType extractsEncryptedType) {
        switch (mvState) {
            case NoMaterializedViewsInHyper:
            case AllEncrypted:
                //There are no materialized views to encrypt
                return ChangeEncryptionStateTarget.None;
            case EmbeddedExtractsEncrypted:
                if (extractsEncryptedType == WorkbookExtractsEncryptedType.EmbeddedExtracts) {
                    //no change
                    return ChangeEncryptionStateTarget.None;
                } else if (extractsEncryptedType == WorkbookExtractsEncryptedType.All) {
                    //only PE materialized views needed for encryption
                    return ChangeEncryptionStateTarget.PublishedExtracts;
                } else {
                    //extractType = None,PublishedExtracts
                    return findEncryptOrRekeyTargetFromExtractsEncryptionState(extractsEncryptedType);
                }
            case PublishedExtractsEncrypted:
                if (extractsEncryptedType == WorkbookExtractsEncryptedType.PublishedExtracts) {
                    //no change
                    return ChangeEncryptionStateTarget.None;
                } else if (extractsEncryptedType == WorkbookExtractsEncryptedType.All) {
                    //only EE materialized views needed for encryption
                    return ChangeEncryptionStateTarget.EmbeddedExtracts;
                }
                else {
                //extractType = None,EmbeddedExtracts
                    return findEncryptOrRekeyTargetFromExtractsEncryptionState(extractsEncryptedType);
                }
            case AllUnencrypted:
                return findEncryptOrRekeyTargetFromExtractsEncryptionState(extractsEncryptedType);
            // Reached only by a state constant not listed above.
            default:
                return ChangeEncryptionStateTarget.All;
        }
    }

    /**
     * Any existing MVs are rekeyed on whichever sides currently have encrypted extracts. Example:
     * MVs exist and the extracts are EmbeddedExtracts, so the target is EmbeddedExtracts, whatever
     * the MVs' current keys are.
     */
    private ChangeEncryptionStateTarget findRekeyTarget(MaterializedViewsEncryptionState mvState, WorkbookExtractsEncryptedType extractsEncryptedType) {
        if (mvState == MaterializedViewsEncryptionState.NoMaterializedViewsInHyper) {
            //There are no materialized views to rekey
            return ChangeEncryptionStateTarget.None;
        } else {
            ChangeEncryptionStateTarget encryptionStateTarget = findEncryptOrRekeyTargetFromExtractsEncryptionState(extractsEncryptedType);
            return encryptionStateTarget;
        }
    }

    /**
     * Maps extract state straight to target: the encrypted side or sides are the ones to encrypt
     * or rekey.
     */
    private ChangeEncryptionStateTarget findEncryptOrRekeyTargetFromExtractsEncryptionState(WorkbookExtractsEncryptedType extractsEncryptedType) {
        switch(extractsEncryptedType) {
            case None:
                //no encrypted extracts
                return ChangeEncryptionStateTarget.None;
            case EmbeddedExtracts:
                return ChangeEncryptionStateTarget.EmbeddedExtracts;
            case PublishedExtracts:
                return ChangeEncryptionStateTarget.PublishedExtracts;
            case All:
                return ChangeEncryptionStateTarget.All;
            default:
                return ChangeEncryptionStateTarget.All;
        }
    }

    /**
     * Decrypts only MV sides that are encrypted now and whose extracts are no longer encrypted.
     * Example: the MV state is EmbeddedExtractsEncrypted and the extracts are None, so the mapped
     * target is All, which is narrowed to EmbeddedExtracts.
     */
    private ChangeEncryptionStateTarget findDecryptTarget(MaterializedViewsEncryptionState mvState, WorkbookExtractsEncryptedType extractsEncryptedType) {
        if (mvState == MaterializedViewsEncryptionState.NoMaterializedViewsInHyper || mvState == MaterializedViewsEncryptionState.AllUnencrypted) {
            //There are no materialized views to decrypt
            return ChangeEncryptionStateTarget.None;
        } else {
            ChangeEncryptionStateTarget decryptTarget = findDecryptTargetFromExtractsEncryptionState(extractsEncryptedType);

            // If the side that lost encryption is not the side the MVs have encrypted, there is
            // nothing to decrypt. Example: the MVs are EmbeddedExtractsEncrypted and the extracts
            // are EmbeddedExtracts, so the mapped target is PublishedExtracts and the result is
            // None.
            if ((mvState == MaterializedViewsEncryptionState.EmbeddedExtractsEncrypted && decryptTarget == ChangeEncryptionStateTarget.PublishedExtracts) ||
                    (mvState == MaterializedViewsEncryptionState.PublishedExtractsEncrypted && decryptTarget == ChangeEncryptionStateTarget.EmbeddedExtracts)) {
                return ChangeEncryptionStateTarget.None;
            } else if (mvState == MaterializedViewsEncryptionState.EmbeddedExtractsEncrypted && decryptTarget == ChangeEncryptionStateTarget.All) {
                return ChangeEncryptionStateTarget.EmbeddedExtracts;
            } else if (mvState == MaterializedViewsEncryptionState.PublishedExtractsEncrypted && decryptTarget == ChangeEncryptionStateTarget.All) {
                return ChangeEncryptionStateTarget.PublishedExtracts;
            }
            // This covers the AllEncrypted MV state, and the one-sided states whose mapped target
            // already matches their side or is None.
            return decryptTarget;
        }
    }

    /**
     * Inverse of the encrypt mapping: it targets the sides whose extracts are now unencrypted.
     * Example: extracts EmbeddedExtracts means only the published side is unencrypted, which gives
     * PublishedExtracts.
     */
    private ChangeEncryptionStateTarget findDecryptTargetFromExtractsEncryptionState(WorkbookExtractsEncryptedType extractsEncryptedType) {
        switch (extractsEncryptedType) {
            case None:
                return ChangeEncryptionStateTarget.All;
            case EmbeddedExtracts:
                return ChangeEncryptionStateTarget.PublishedExtracts;
            case PublishedExtracts:
                return ChangeEncryptionStateTarget.EmbeddedExtracts;
            case All:
                return ChangeEncryptionStateTarget.None;
            default:
                return ChangeEncryptionStateTarget.None;
        }
    }

    /**
     * Returns the MV encryption state together with a map of which source classes ("hyper",
     * "sqlproxy") have at least one MV connection; downscopeIfNeeded reads that map.
     */
    private ImmutablePair<MaterializedViewsEncryptionState, Map<String, Boolean>> getCurrentMaterializedViewsEncryptionState(List<IMaterializedViewConnection> mvConns) {
        final Map<String, Boolean> srcConnStats = Maps.newHashMap();
        // An empty list returns an empty map, not entries set to false.
        if (mvConns.size() == 0) {
            // There is no existing Materialized Views
            return ImmutablePair.of(MaterializedViewsEncryptionState.NoMaterializedViewsInHyper, srcConnStats);
        }

        boolean embeddedExtractsEncrypted = false;
        boolean published_extractsEncrypted = false;
        boolean embeddedExtractsExisted = false;
        boolean publishedExtractsExisted = false;

        // Every connection must have source attributes with a "class" entry, otherwise the whole
        // computation fails with INVALID_PARAMETERS.
        for (final IMaterializedViewConnection mvConn : mvConns) {
            final Map<String, String> sourceConnAttrs = mvConn.getSourceDataConnectionAttributes();
            if (sourceConnAttrs == null) {
                throw new MaterializedViewException(MaterializedViewErrorCode.INVALID_PARAMETERS,
                        "tableau-materialized-views: source data connection attributes is null when getting currentmaterialized views encryption state.");
            }
            final String dbClass = sourceConnAttrs.get("class");
            if (dbClass == null) {
                throw new MaterializedViewException(MaterializedViewErrorCode.INVALID_PARAMETERS,
                        "tableau-materialized-views: dbClass is null when getting currentmaterialized views encryption state.");
            }
            // A connection counts as encrypted exactly when it has a non-null key id; the key
            // itself is not checked.
            final boolean encrypted = mvConn.getEncryptionKeyId() != null;
            switch (dbClass) {
                case "hyper":
                    embeddedExtractsExisted = true;
                    if (encrypted) {
                        // The flags only ever move from false to true, so one encrypted connection
                        // marks its whole side as encrypted even if others on that side are not.
                        embeddedExtractsEncrypted = encrypted;
                    }
                    break;
                case "sqlproxy":
                    publishedExtractsExisted = true;
                    if (encrypted) {
                        published_extractsEncrypted = encrypted;
                    }
                    break;
                // Connections of any other class are neither counted as existing nor as encrypted.
                default:
                    break;
            }
        }

        // Both keys are always present once at least one connection was seen, even when a side has
        // no connections.
        srcConnStats.put("hyper", embeddedExtractsExisted);
        srcConnStats.put("sqlproxy", publishedExtractsExisted);

        // Example: two "hyper" connections, one with a key id, and one "sqlproxy" connection
        // without one give EmbeddedExtractsEncrypted, with both sides marked as existing.
        if(embeddedExtractsEncrypted && published_extractsEncrypted) {
            return ImmutablePair.of(MaterializedViewsEncryptionState.AllEncrypted, srcConnStats);
        }
        else if(embeddedExtractsEncrypted) {
            return ImmutablePair.of(MaterializedViewsEncryptionState.EmbeddedExtractsEncrypted, srcConnStats);
        }
        else if(published_extractsEncrypted) {
            return ImmutablePair.of(MaterializedViewsEncryptionState.PublishedExtractsEncrypted, srcConnStats);
        }
        else {
            return ImmutablePair.of(MaterializedViewsEncryptionState.AllUnencrypted, srcConnStats);
        }
    }

}
