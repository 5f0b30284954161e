package com.elverel.domain.content.flows;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.keys.IKey;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FileData;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowVersion;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.nativeapi.commands.ExtractsCommands;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {

    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);
    private final IAppConfig m_app;
    private final FlowFileStoringHandler m_flowFileStoringHandler;
    private final IFlowDao m_flowDao;
    private final IFlowVersionDao m_flowVersionDao;
    private final ExtractsCommands m_extractsCommands;
    private final IAdminService m_adminService;
    private final IFlowDocumentService m_flowDocumentService;
    private final ITransientSessionFactory m_transientSessionFactory;

    private final FlowEncryptionHelper m_flowEncryptionHelper;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;

    /**
     * One encryption action on a single stored flow file.
     */
    public static interface IEncryptionPredicate {
        //apply return the newly created file data id
        String apply(final IAuthenticatedUser user, final String fileDataId) throws RuntimeException;

        //returns the connections changed by apply, if any
        Map<String,String> getChangedConnections();

        ExtractEncryptionActionType getEncryptionActionType();
    }

    /**
     * Encrypts, decrypts or rekeys the flow and all its versions, then records the new data ids
     * and key ids in one status update. Files are rewritten before that update, so a failure
     * during the update can leave new files that nothing refers to.
     */
    void runFlowEncryptionAction(final IAuthenticatedUser user, final int resourceId, final ExtractEncryptionState requestEncrState) {

        Flow flow = verifyFlagsAndPermissions(user, resourceId);

        final int siteId = flow.getSiteId();

        m_logger.debug("obtaining encryption key for {}", resourceId);
        final ExtractEncryptionState currentFlowEncrState = ExtractEncryptionState.fromValue(flow.getExtractEncryptionState());
        // A null extracts flag counts as no extracts.
        boolean hasExtracts = Boolean.TRUE.equals(flow.getDataEngineExtracts());
        final String currentEncryptionKeyId = flow.getEncryptionKeyId();

        IKey currentEncryptionKey = null;
        String newEncryptionKeyId = null;
        IKey newEncryptionKey = null;

        if(!Strings.isNullOrEmpty(currentEncryptionKeyId)) {
            currentEncryptionKey = m_flowEncryptionHelper.retrieveEncryptionKey(siteId, currentEncryptionKeyId);
            m_logger.debug("obtained encryption key for {}: {}", resourceId, currentEncryptionKeyId);
        }

        // A new key is generated when no current key could be retrieved (including an empty key
        // id) or when the flow is PendingRekey. For a rekey both keys are set: the current one to
        // read the file and the new one to rewrite it.
        if(currentEncryptionKey == null || currentFlowEncrState.equals(ExtractEncryptionState.PendingRekey)) {
            //if the resource has no encryption key or it is pendingRekey, generate a new one
            KeyGenerationResult keyGenerationResult = m_flowEncryptionHelper.generateEncryptionKey(siteId);
            // Throws if the generation result carries no key id.
            newEncryptionKeyId = keyGenerationResult.getKeyID().get();
            newEncryptionKey = keyGenerationResult.getKey();
            m_logger.debug("obtained old and new encryption keys for {}: {}, {}", resourceId, currentEncryptionKeyId, newEncryptionKeyId);
        }

        String newFlowDataId = null;
        Map<String,String> changedConnections = null;
        ExtractEncryptionActionType actionType = null;

        // The flow file is rewritten only when it has extracts and is not already in the requested
        // state. Otherwise newFlowDataId, changedConnections and actionType stay null and go to
        // the status update as null. Key retrieval and generation above still run in that case.
        if (hasExtracts && !m_flowEncryptionHelper.isEncryptionActionAlreadyPerformed(requestEncrState, currentFlowEncrState)) {
            //if the flow has extracts and we need to perform the requestEncrState action on it
            File tmpDirForEncryption = null;

            try {
                // The prefix carries the requested state, which tells flow-level temp dirs apart
                // from version ones, whose prefix is plain "flow".
                tmpDirForEncryption = Files.createTempDirectory("flow_" +  requestEncrState).toFile();
                //obtains the converted file data id and changed connections, if any.
                IEncryptionPredicate flowEncryptionPredicate = m_flowEncryptionHelper.getIEncryptionPredicate(flow, currentFlowEncrState, currentEncryptionKey,
                        currentEncryptionKeyId, newEncryptionKey, newEncryptionKeyId, tmpDirForEncryption);

                // The action type is read before apply, so it is already set if apply throws.
                actionType = flowEncryptionPredicate.getEncryptionActionType();

                m_logger.debug("Starting [{}] action for flow [{}]", requestEncrState.getWebClientName(), flow.getId());
                newFlowDataId = flowEncryptionPredicate.apply(user, flow.getDataId());
                m_logger.debug("[{}] action done for flow [{}]", requestEncrState.getWebClientName(), flow.getId());
                changedConnections = flowEncryptionPredicate.getChangedConnections();
            } catch (IOException ioex) {
                // Only IOException from creating the temp dir or from the action is wrapped here.
                // Runtime exceptions from apply propagate unchanged, and nothing is saved.
                throw new TableauRuntimeException("IOException during encryption action", new ServerStatusInfo(new TableauErrorCode(-471005466),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ioex);
            } finally {
                // Runs on success and on failure. A failed delete is only logged, so it never
                // replaces the exception being thrown.
                if(tmpDirForEncryption != null && !FileUtils.deleteQuietly(tmpDirForEncryption)) {
                    m_logger.info("Unable to delete temp folder used for flow encryption {}", tmpDirForEncryption.getAbsolutePath());
                }
            }

        } else {
            m_logger.debug("Encryption action {} is not necessary since resource {} {}", requestEncrState, resourceId,
                    hasExtracts ? "is already " + currentFlowEncrState : "does not have extracts");
        }

        final String resultFlowEncryptionKeyId =
                m_flowEncryptionHelper.determineResultEncryptionKeyId(currentFlowEncrState, currentEncryptionKeyId, newEncryptionKeyId, newEncryptionKey);
        // Every version is processed before the status update starts, so the update receives the
        // complete old-to-new data id map.
        final Map<String,Pair<String,String>> versionsDataIdMap = getVersionsDataIdMap(user, flow, requestEncrState);

        final int contentVersion = flow.getContentVersion();
        final ExtractEncryptionActionType type = actionType;
        final Map<String,Pair<String,String>> map = versionsDataIdMap;
        final Map<String,String> map1 = changedConnections;
        final int contentVersionValue = contentVersion;
        final ExtractEncryptionState state = requestEncrState;
        final String s = newFlowDataId;
        final String s1 = resultFlowEncryptionKeyId;
        final int siteIdValue = siteId;
        final int flowIdValue = resourceId;

        // the status update runs through the transaction logging aspect
        final FlowService service = this;
        // The nine values in os follow the parameter order of updateFlowEncryptionStatus. A
        // reordering here must be mirrored in what FlowService$AjcClosure197 reads.
        JoinPoint.StaticPart part = ajc$tjp_63;
        Object[] os = new Object[9];
        os[0] = Conversions.intObject(flowIdValue);
        os[1] = Conversions.intObject(siteIdValue);
        os[2] = s1;
        os[3] = s;
        os[4] = state;
        os[5] = Conversions.intObject(contentVersionValue);
        os[6] = map1;
        os[7] = map;
        os[8] = type;
        JoinPoint point = Factory.makeJP(part, this, service, os);

        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // args holds this, the target, the same nine values in the same order, and the join point
        // last, twelve entries in all.
        Object[] args = new Object[12];
        args[0] = this;
        args[1] = service;
        args[2] = Conversions.intObject(flowIdValue);
        args[3] = Conversions.intObject(siteIdValue);
        args[4] = s1;
        args[5] = s;
        args[6] = state;
        args[7] = Conversions.intObject(contentVersionValue);
        args[8] = map1;
        args[9] = map;
        args[10] = type;
        args[11] = point;
        FlowService$AjcClosure197 ac = new FlowService$AjcClosure197(args);
        aspect.trackLongRunningTransaction(ac.linkClosureAndJoinPoint(4112));

        m_logger.info("flow encryption action complete {}", resourceId);
    }

    // runs the requested encryption action on every version of the flow and maps old data ids to new data ids and key ids
    private Map<String, Pair<String, String>> getVersionsDataIdMap(final IAuthenticatedUser user, final Flow flow,
                                                                 final ExtractEncryptionState requestEncrState) {
        final int siteId = flow.getSiteId();
        final int flowId = flow.getId();
        final ExtractEncryptionState currentFlowEncrState = ExtractEncryptionState.fromValue(flow.getExtractEncryptionState());
        // This map stays empty when the flow has no versions or none needs the action.
        Map<String, Pair<String, String>> oldDataIdsToNewDataIds = new HashMap<>();
        List<FlowVersion> flowVersions = m_flowVersionDao.findVersionsByResourceId(siteId, flowId, false);
        m_logger.debug("running encryption action for {} flow versions", flowVersions.size());

        for (FlowVersion fVersion : flowVersions) {
            m_logger.trace("running encryption action for {} version", fVersion.getId());
            boolean hasExtracts = Boolean.TRUE.equals(fVersion.getDataEngineExtracts());
            String currentEncryptionKeyId = fVersion.getEncryptionKeyId();
            Integer encrState = fVersion.getExtractEncryptionState();

            // The flow's values are used only when all three version fields are null. If any one
            // is set, the version's own values are kept, including its nulls.
            if (fVersion.getDataEngineExtracts() == null && encrState == null && currentEncryptionKeyId == null) {
                //no extract information on the version - use the flow's
                hasExtracts = Boolean.TRUE.equals(flow.getDataEngineExtracts());
                currentEncryptionKeyId = flow.getEncryptionKeyId();
                encrState = flow.getExtractEncryptionState();
            }

            final ExtractEncryptionState currentEncrState = ExtractEncryptionState.fromValue(encrState);

            if (hasExtracts && !m_flowEncryptionHelper.isEncryptionActionAlreadyPerformed(requestEncrState, currentEncrState)) {
                final String oldDataId = fVersion.getContentKey();
                final int flowVersionId = fVersion.getId();

                IKey currentEncryptionKey = null;
                String newEncryptionKeyId = null;
                IKey newEncryptionKey = null;

                if(!Strings.isNullOrEmpty(currentEncryptionKeyId)) {
                    currentEncryptionKey = m_flowEncryptionHelper.retrieveEncryptionKey(siteId, currentEncryptionKeyId);
                    m_logger.debug("obtained encryption key for {}: {}", flowVersionId, currentEncryptionKeyId);
                }

                // This checks the flow's state, not the version's. A version whose own state is
                // PendingRekey gets a new key only if its key cannot be retrieved.
                if(currentEncryptionKey == null || currentFlowEncrState.equals(ExtractEncryptionState.PendingRekey)) {
                    KeyGenerationResult keyGenerationResult = m_flowEncryptionHelper.generateEncryptionKey(siteId);
                    newEncryptionKeyId = keyGenerationResult.getKeyID().get();
                    newEncryptionKey = keyGenerationResult.getKey();
                    m_logger.debug("obtained old and new encryption keys for {}: {}, {}", flowVersionId, currentEncryptionKeyId, newEncryptionKeyId);
                }

                // The state passed to the action is the flow's state, except when the version
                // itself is PendingRekey. For example, a flow in Encrypted with a version in
                // PendingRekey gives PendingRekey.
                ExtractEncryptionState resultCurrentEncrState = currentFlowEncrState;
                if (currentEncrState.equals(ExtractEncryptionState.PendingRekey)) {
                    resultCurrentEncrState = currentEncrState;
                }

                File tmpDirForEncryption = null;
                String newDataId;
                try {
                    // A fresh temp dir is created and deleted for each version, so at most one
                    // version's working files exist at a time.
                    tmpDirForEncryption = Files.createTempDirectory("flow").toFile();
                    IEncryptionPredicate encryptionPredicate = m_flowEncryptionHelper.getIEncryptionPredicate(fVersion, resultCurrentEncrState,
                            currentEncryptionKey, currentEncryptionKeyId, newEncryptionKey, newEncryptionKeyId, tmpDirForEncryption);

                    m_logger.debug("Starting [{}] action for flow [{}] with version [{}]",
                            requestEncrState.getWebClientName(), flow.getId(), fVersion.getVersionNumber());
                    newDataId = encryptionPredicate.apply(user, oldDataId);
                    m_logger.debug("[{}] action done for flow [{}] with version [{}]",
                            requestEncrState.getWebClientName(), flow.getId(), fVersion.getVersionNumber());
                } catch (IOException ioex) {
                    throw new TableauRuntimeException("IOException during encryption action", new ServerStatusInfo(new TableauErrorCode(905201402),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ioex);
                } finally {
                    // As for the flow file, cleanup failure is logged rather than thrown.
                    if(tmpDirForEncryption != null && !FileUtils.deleteQuietly(tmpDirForEncryption)) {
                        m_logger.info("Unable to delete temp folder used for flow encryption {}", tmpDirForEncryption.getAbsolutePath());
                    }
                }

                final String resultEncryptionKeyId = m_flowEncryptionHelper.determineResultEncryptionKeyId(resultCurrentEncrState,
                        currentEncryptionKeyId, newEncryptionKeyId, newEncryptionKey);
                m_logger.debug("adding new data id to map [{}, {}]  => [{}, {}] ", oldDataId, currentEncryptionKeyId, newDataId, resultEncryptionKeyId);
                // The map is keyed by the version's content key, and each value is (new data id,
                // resulting key id). Versions that need no action get no entry. A later version
                // with the same content key replaces the earlier entry.
                oldDataIdsToNewDataIds.put(oldDataId, new Pair<>(newDataId, resultEncryptionKeyId));
            } else {
                m_logger.debug("Encryption action {} is not necessary since resource {} {}", requestEncrState, fVersion.getId(),
                        hasExtracts ? "is already " + currentEncrState : "has no extracts");
            }
        }

        m_logger.info("flow versions encryption action complete");
        return oldDataIdsToNewDataIds;
    }

    /**
     * Declared to run in a new transaction of its own, rolled back on any exception. The values
     * passed in were computed before this point.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    private void updateFlowEncryptionStatus(final int resourceId, final int siteId, final String keyID, final String dataId, final ExtractEncryptionState state, final int prevContentVersion,
                                            final Map<String, String> changedConnections, final Map<String, Pair<String, String>> oldDataIdsToNewDataIds, final ExtractEncryptionActionType actionType) {

        final int flowId = resourceId;
        final int siteIdValue = siteId;
        final String keyId = keyID;
        final String dataIdValue = dataId;
        final ExtractEncryptionState encrState = state;
        // prevContentVersion is the content version read from the flow when it was loaded, before
        // any files were rewritten.
        final int contentVersion = prevContentVersion;
        final Map<String, String> changedConn = changedConnections;
        final Map<String, Pair<String, String>> oldNewDataIds = oldDataIdsToNewDataIds;
        final ExtractEncryptionActionType encrActionType = actionType;
        JoinPoint.StaticPart part = ajc$tjp_67;
        Object[] os = new Object[9];
        os[0] = Conversions.intObject(flowId);
        os[1] = Conversions.intObject(siteIdValue);
        os[2] = keyId;
        os[3] = dataIdValue;
        os[4] = encrState;
        os[5] = Conversions.intObject(contentVersion);
        os[6] = changedConn;
        os[7] = oldNewDataIds;
        os[8] = encrActionType;
        JoinPoint point = Factory.makeJP(part, this, this, os);

        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Eleven entries: this, the nine parameters in order, and the join point last.
        Object[] args = new Object[11];
        args[0] = this;
        args[1] = Conversions.intObject(flowId);
        args[2] = Conversions.intObject(siteIdValue);
        args[3] = keyId;
        args[4] = dataIdValue;
        args[5] = encrState;
        args[6] = Conversions.intObject(contentVersion);
        args[7] = changedConn;
        args[8] = oldNewDataIds;
        args[9] = encrActionType;
        args[10] = point;
        FlowService$AjcClosure207 ac = new FlowService$AjcClosure207(args);
        aspect.trackLongRunningTransaction(ac.linkClosureAndJoinPoint(69648));
    }

    /**
     * Declared MANDATORY, so it must be called from inside an existing transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void updateFlowVersions(final int flowId, final int siteId, final Map<String, Pair<String, String>> oldDataIdsToNewDataIds, final ExtractEncryptionState requestedEncrState) {

        final int flowIdValue = flowId;
        final int siteIdValue = siteId;
        final Map<String, Pair<String, String>> oldAndNewFlowDataIds = oldDataIdsToNewDataIds;
        final ExtractEncryptionState requestEncrState = requestedEncrState;
        JoinPoint.StaticPart part = ajc$tjp_68;
        Object[] os = new Object[4];
        os[0] = Conversions.intObject(flowIdValue);
        os[1] = Conversions.intObject(siteIdValue);
        os[2] = oldAndNewFlowDataIds;
        os[3] = requestEncrState;
        JoinPoint point = Factory.makeJP(part, this, this, os);

        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Six entries: this, the four parameters in order, and the join point last.
        Object[] args = new Object[6];
        args[0] = this;
        args[1] = Conversions.intObject(flowIdValue);
        args[2] = Conversions.intObject(siteIdValue);
        args[3] = oldAndNewFlowDataIds;
        args[4] = requestEncrState;
        args[5] = point;
        FlowService$AjcClosure211 ac = new FlowService$AjcClosure211(args);
        aspect.trackLongRunningTransaction(ac.linkClosureAndJoinPoint(69648));
    }

    /**
     * Declared MANDATORY, so the caller must already hold a transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private ExtractEncryptionMode lockSiteAndFlowForEncryptionSetting(final int siteId, final Flow flow) {
        final int id = siteId;
        final Flow scratchFlow = flow;
        JoinPoint point = Factory.makeJP(ajc$tjp_69, this, this, Conversions.intObject(id), scratchFlow);

        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = this;
        args[1] = Conversions.intObject(id);
        args[2] = scratchFlow;
        args[3] = point;
        FlowService$AjcClosure215 ac = new FlowService$AjcClosure215(args);
        // The tracked call returns Object. The closure's result is expected to be an
        // ExtractEncryptionMode.
        return (ExtractEncryptionMode) aspect.trackLongRunningTransaction(ac.linkClosureAndJoinPoint(69648));
    }

    private boolean isFlowPreCheckEnabled() {
        // Reads the flag on every call, so a config change takes effect without a restart.
        return this.m_app.getBool("features.FlowPreCheck");
    }

    //  Throws when extract encryption is not enabled
    private void checkMaestroEARFlag() {
        // Throws when server-wide extract encryption is off.
        if(!isMaestroEaREnabled()){
            throw new UnsupportedOperationException("either hyper or flow EAR feature flag is disabled");
        }
    }

    //  if the resource has encrypted extracts and encryption is enabled, look up the key,
    //  run flowdecrypt in a temp dir and return the decrypted file; otherwise return the stored file
    private FileData decryptIfNecessary(final IAuthenticatedUser user, final Flow flow, final String flowDataId, final ISiteResourceWithExtracts siteResource, final String encryptionKeyId) {

        final int siteResourceId = siteResource.getId();

        boolean hasExtracts = Boolean.TRUE.equals(siteResource.getDataEngineExtracts());
        Integer extractEncryptionState = siteResource.getExtractEncryptionState();
        final boolean flowDataEngineExtracts = Boolean.TRUE.equals(flow.getDataEngineExtracts());

        String idOfKeyThatShouldBeUsedToDecryptCurrentResource = encryptionKeyId;

        // Same fallback as for versions: the flow's extract data is used only when the resource
        // has none of the three fields set.
        if(siteResource.getDataEngineExtracts() == null && encryptionKeyId == null && extractEncryptionState == null) {
            //no extract information on the resource - get current flow extract encryption state and current extract key from flow
            idOfKeyThatShouldBeUsedToDecryptCurrentResource = flow.getEncryptionKeyId();
            hasExtracts = flowDataEngineExtracts;
            extractEncryptionState = flow.getExtractEncryptionState();
        }

        // The file is decrypted only when all three hold: the resource has extracts, server
        // extract encryption is on, and the state is encrypted. With encryption turned off
        // server-wide, an encrypted file is returned as stored.
        if (hasExtracts && isMaestroEaREnabled() && ExtractEncryptionState.fromValue(extractEncryptionState).isEncrypted()) {
            //obtain the flow encryption key, decrypt the flow, and store it in a temp directory

            final int siteId = flow.getSiteId();
            // Retrieved outside the try, so a key lookup failure is not wrapped by the catch
            // below.
            IKey currentFlowEncryptionKey = m_flowEncryptionHelper.retrieveEncryptionKey(siteId, idOfKeyThatShouldBeUsedToDecryptCurrentResource);
            m_logger.debug("obtained encryption key for site: {}: {}", siteId, idOfKeyThatShouldBeUsedToDecryptCurrentResource);

            m_logger.debug("decrypting {} with {}", siteResourceId, idOfKeyThatShouldBeUsedToDecryptCurrentResource);
            File tmpDirForEncryption = null;
            try {
                tmpDirForEncryption = Files.createTempDirectory("flow").toFile();
                FlowDecrypt flowDecrypt = new FlowDecrypt(m_flowDocumentService, siteId, currentFlowEncryptionKey, m_transientSessionFactory, m_extractsCommands, tmpDirForEncryption);
                String unencryptedFileDataId = flowDecrypt.apply(user, flowDataId);
                // The decrypted file is read through the file storing handler by its new data id,
                // before the temp dir is removed in finally.
                File decryptedFlowfile = m_flowFileStoringHandler.getFlowFile(unencryptedFileDataId);
                // The FileData always describes the flow, even when siteResource is one of its
                // versions.
                return new FileData(decryptedFlowfile, new FlowImpl(flow));
            } catch (Exception e) {
                m_logger.trace("could not decrypt flow" , e);
                throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1291329176), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN), e);
            } finally {
                if(tmpDirForEncryption != null && !FileUtils.deleteQuietly(tmpDirForEncryption)) {
                    m_logger.info("Unable to delete temp folder used for flow decryption {}", tmpDirForEncryption.getAbsolutePath());
                }
            }
        } else {
            File flowFile = m_flowFileStoringHandler.getFlowFile(flowDataId);
            return new FileData(flowFile, new FlowImpl(flow));
        }
    }

    /*
        Whether extract encryption is enabled on the server
    */
    public boolean isMaestroEaREnabled() {
        return m_adminService.isExtractEncryptionEnabled();
    }

    // checks the feature flags, loads the flow and verifies write permission on it
    private Flow verifyFlagsAndPermissions(final IAuthenticatedUser user, final int resourceId) {
        // Feature flags are checked before the lookup, so with a flag off an
        // UnsupportedOperationException is thrown even for an id that does not exist.
        checkMaestroFeatureFlag();
        checkMaestroEARFlag();
        m_logger.debug("looking for {} in SOS", resourceId);
        // is this resource in SOS yet?
        Flow flow = (Flow) m_flowDao.findById(resourceId);

        if (flow == null) {
            m_logger.debug("flow {} not found", resourceId);
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with luid " + resourceId + " could not be found.");
        }

        m_logger.debug("checking permissions for {}", resourceId);
        // Write capability is required for any encryption action, not just read.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId().intValue(), Cap.write);

        return flow;
    }
}
