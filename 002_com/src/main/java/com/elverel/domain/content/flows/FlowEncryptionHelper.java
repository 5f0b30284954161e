/*
 * Gathers the key handling and state decisions for encrypting, decrypting and rekeying the
 * extracts of a flow. It fetches or generates site-scoped keys through the key management service
 * and converts InvalidRequestException into TableauRuntimeException. It checks that a requested
 * encryption change is still needed and that a resource's state fits the site's encryption mode.
 * It turns a pending state into the matching FlowRekey, FlowDecrypt or FlowEncrypt predicate.
 * determineResultEncryptionKeyId uses the same state-to-key choice, so the key id recorded
 * afterwards matches the key the predicate used.
 */
package com.elverel.domain.content.flows;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.IKeyGenerator;
import com.vallalor.keymanagement.IKeyRetriever;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.nativeapi.commands.ExtractsCommands;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowEncryptionHelper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowEncryptionHelper.class);

    private final IKeyRetriever m_keyRetriever;
    private final IKeyGenerator m_keyGenerator;
    private final IFlowDocumentService m_flowDocumentService;
    private final ExtractsCommands m_extractsCommands;
    private final ITransientSessionFactory m_transientSessionFactory;

    @Autowired
    public FlowEncryptionHelper(final IKeyRetriever keyRetriever,
                                final IKeyGenerator keyGenerator,
                                final IFlowDocumentService flowDocumentService,
                                final ExtractsCommands extractsCommands,
                                final ITransientSessionFactory transientSessionFactory)
    {
        m_keyRetriever = keyRetriever;
        m_keyGenerator = keyGenerator;
        m_flowDocumentService = flowDocumentService;
        m_extractsCommands = extractsCommands;
        m_transientSessionFactory = transientSessionFactory;
    }

    /**
     * The key is looked up under an authorization context scoped to the site, with the string id
     * wrapped in a KeyID. Only InvalidRequestException is mapped to TableauRuntimeException, and
     * any other exception from the retriever propagates unchanged.
     */
    public IKey retrieveEncryptionKey(final int siteId, final String keyId) {
        try {
            LOGGER.debug("Retrieving key for site: {}, key ID: {}", siteId, keyId);
            return m_keyRetriever.getCryptoKey(new AuthorizationContext.Builder().withSiteID(siteId).build(), new KeyID(keyId));
        } catch (InvalidRequestException e) {
            throw new TableauRuntimeException("Error retrieving encryption key.",
                    new ServerStatusInfo(new TableauErrorCode(-1689101893),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Each call asks for a new AES-GCM-256 key scoped to the site. The result carries the
     * generated key as KeyGenerationResult.
     */
    public KeyGenerationResult generateEncryptionKey(final int siteId) {
        try {
            return m_keyGenerator.generateCryptoKey(new AuthorizationContext.Builder().withSiteID(siteId).build(),
                    new EncryptionParameters.Builder().withEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM_256).build());
        } catch (InvalidRequestException e) {
            throw new TableauRuntimeException("Error generating encryption key.",
                    new ServerStatusInfo(new TableauErrorCode(-582463416),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Returns true when both states agree on isEncrypted, unless the current state is
     * PendingRekey, which always gives false. For example, if both requested and current report
     * isEncrypted true and current is not PendingRekey, no action is needed. With current
     * PendingRekey, the rekey still has to run.
     */
    public boolean isEncryptionActionAlreadyPerformed(final ExtractEncryptionState newRequestedEncryptionState, final ExtractEncryptionState currentEncryptionState) {
        if ((newRequestedEncryptionState.isEncrypted() == currentEncryptionState.isEncrypted()) && !(currentEncryptionState.equals(ExtractEncryptionState.PendingRekey))) {
            LOGGER.debug("Encryption action {} is not necessary since it is already {}", newRequestedEncryptionState, currentEncryptionState);
            return true;
        }
        return false;
    }

    /**
     * The branch depends only on the current state. PendingRekey builds FlowRekey with both keys.
     * PendingDecryption builds FlowDecrypt with the current key. PendingEncryption builds
     * FlowEncrypt with the new key, or the current key when no new key is given. Any other state
     * throws.
     */
    public FlowService.IEncryptionPredicate getIEncryptionPredicate(final ISiteResourceWithExtracts resource, ExtractEncryptionState currentEncryptionState, IKey currentEncryptionKey, String currentEncryptionKeyId,
                                                                    IKey newEncryptionKey, String newEncryptionKeyId, final File tmpDirForEncryption)
    {
        FlowService.IEncryptionPredicate encryptionAction;
        final int resourceId = resource.getId();
        final int siteId = resource.getSiteId();
        if (currentEncryptionState.equals(ExtractEncryptionState.PendingRekey)) {
            // newEncryptionKey must be non-null here, because its algorithm is read for this log
            // line.
            LOGGER.debug("running rekey encryption for {} with {}: {}", resourceId, newEncryptionKeyId, newEncryptionKey.getAlgorithm());
            encryptionAction = new FlowRekey(m_flowDocumentService, siteId, resourceId, currentEncryptionKey, newEncryptionKey, m_transientSessionFactory, m_extractsCommands, tmpDirForEncryption);
        }
        else if (currentEncryptionState.equals(ExtractEncryptionState.PendingDecryption)) {
            // currentEncryptionKey must be non-null, because its algorithm is read for this log
            // line.
            LOGGER.debug("running decryption for {} with {}: {}", resourceId, currentEncryptionKeyId, currentEncryptionKey.getAlgorithm());
            encryptionAction = new FlowDecrypt(m_flowDocumentService, siteId, currentEncryptionKey, m_transientSessionFactory, m_extractsCommands, tmpDirForEncryption);
        }
        else if (currentEncryptionState.equals(ExtractEncryptionState.PendingEncryption)) {
            // Reassigning the parameters affects only this call. The caller's values are
            // unchanged.
            if (newEncryptionKey == null) { // no new key given, reuse the current one
                newEncryptionKey = currentEncryptionKey;
                newEncryptionKeyId = currentEncryptionKeyId;
            }
            LOGGER.debug("running encryption for {} with {}: {}", resourceId, newEncryptionKeyId, newEncryptionKey.getAlgorithm());
            encryptionAction = new FlowEncrypt(m_flowDocumentService, siteId, resourceId, newEncryptionKey, m_transientSessionFactory, m_extractsCommands, tmpDirForEncryption);
        }
        else {
            throw new TableauRuntimeException("Unsupported encryption state: " + currentEncryptionState,
                    new ServerStatusInfo(new TableauErrorCode(-353491599),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        return encryptionAction;
    }

    /**
     * Builds the same FlowDecrypt as the PendingDecryption branch of getIEncryptionPredicate, with
     * no state check.
     */
    public FlowDecrypt getFlowDecryptPredicate(int siteId, int resourceId, IKey currentEncryptionKey, File tmpDirForEncryption) {
        return new FlowDecrypt(m_flowDocumentService, siteId, currentEncryptionKey, m_transientSessionFactory, m_extractsCommands, tmpDirForEncryption);
    }

    /**
     * Follows the same branches as getIEncryptionPredicate. For example, PendingEncryption with a
     * null newEncryptionKey returns currentEncryptionKeyId, matching the key FlowEncrypt was
     * given. PendingRekey always returns the new id.
     */
    public String determineResultEncryptionKeyId(ExtractEncryptionState encryptionState, String currentEncryptionKeyId,
                                                 String newEncryptionKeyId, IKey newEncryptionKey)
    {
        if (encryptionState.equals(ExtractEncryptionState.PendingRekey)) {
            return newEncryptionKeyId;
        }

        if (encryptionState.equals(ExtractEncryptionState.PendingDecryption)) {
            return ""; // No key is used for decryption
        }

        if (encryptionState.equals(ExtractEncryptionState.PendingEncryption)) {
            if (newEncryptionKey == null) { // no new key given, reuse the current one
                return currentEncryptionKeyId;
            }
            return newEncryptionKeyId;
        }

        throw new TableauRuntimeException("unsupported state found in runFlowEncryptionAction: " + encryptionState,
                new ServerStatusInfo(new TableauErrorCode(1382182278),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    /**
     * ENABLED accepts any state. DISABLED throws if the resource will be encrypted once its
     * pending jobs finish. ENFORCED throws if it will not be. For example, a state whose
     * isEncryptedAfterJobs is true passes under ENFORCED and throws under DISABLED.
     */
    public void checkStateIsCompatibleWithSite(final ExtractEncryptionMode mode, final ExtractEncryptionState currResourceState) {
        switch (mode) {
            case ENABLED:
                // Do nothing
                break;
            case DISABLED:
                if (currResourceState.isEncryptedAfterJobs()) {
                    throw new TableauRuntimeException("site mode " + mode + " is inconsistent with " + currResourceState,
                            new ServerStatusInfo(new TableauErrorCode(-1014231518),
                                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
                }
                break;
            case ENFORCED:
                if (!currResourceState.isEncryptedAfterJobs()) {
                    throw new TableauRuntimeException("site mode " + mode + " is inconsistent with " + currResourceState,
                            new ServerStatusInfo(new TableauErrorCode(-1947709881),
                                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
                }
                break;
            // A mode with no case here gets IllegalArgumentException instead of
            // TableauRuntimeException. A null mode throws NullPointerException at the switch.
            default:
                throw new IllegalArgumentException("invalid site extract encryption mode " + mode);
        }
    }

    /**
     * Each call builds a fresh encryptor in the given temp directory. It fetches the key by id and
     * formats it the same way FlowEncrypt's IKey constructor does, then returns the encrypted
     * file's path. Unlike FlowEncrypt.doEncryptFile, this leaves the source file in place.
     */
    public String encryptFile(int siteId, String currentEncryptionKeyId, String filePath, final File tmpDirForEncryption) throws Exception {
        FlowFileEncryptor flowFileEncryptor = new FlowFileEncryptor(m_transientSessionFactory, m_extractsCommands, tmpDirForEncryption);
        String currentKey = FlowFileEncryptor.formatKey(retrieveEncryptionKey(siteId, currentEncryptionKeyId));
        String cryptoConnFilePath = flowFileEncryptor.encryptFile(currentKey, filePath, siteId);
        return cryptoConnFilePath;
    }
}
