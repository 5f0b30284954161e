package com.elverel.domain.content.flows;

import com.vallalor.keymanagement.keys.IKey;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.nativeapi.commands.ExtractsCommands;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Moveable decryption of flow job and its associated extracts
 */
public class FlowDecrypt implements FlowService.IEncryptionPredicate {

    final IFlowDocumentService m_flowDocumentService;
    final int                  m_siteId;
    final String               m_key;
    final FlowFileEncryptor    m_flowFileEncryptor;
    /**
     * Holds the connections decrypted by the latest apply only; each apply starts it empty.
     * getChangedConnections returns this same map.
     */
    final Map<String, String>  m_decryptedConnections;
    final File                 m_tmpDir;

    /**
     * Creates a decryption request at siteId with given key
     *
     * @param flowDocumentService     the flow document service
     * @param siteId                  the site id
     * @param key                     the key
     * @param transientSessionFactory the transient session factory
     * @param extractsCommands
     * @param tmpDir                  the tmp dir
     */
    public FlowDecrypt(
            IFlowDocumentService flowDocumentService,
            int siteId,
            String key,
            ITransientSessionFactory transientSessionFactory,
            ExtractsCommands extractsCommands,
            File tmpDir) {
        m_flowDocumentService = flowDocumentService;
        m_siteId = siteId;
        m_key = key;
        m_flowFileEncryptor = new FlowFileEncryptor(transientSessionFactory, extractsCommands, tmpDir);
        m_decryptedConnections = new HashMap<>();
        m_tmpDir = tmpDir;
    }

    /**
     * Creates a decryption request given this key at siteId
     *
     * @param flowDocumentService     the flow document service
     * @param siteId                  the site id
     * @param key                     the key
     * @param transientSessionFactory the transient session factory
     * @param extractsCommands
     * @param tmpDir                  the tmp dir
     */
    public FlowDecrypt(
            IFlowDocumentService flowDocumentService,
            int siteId,
            IKey key,
            ITransientSessionFactory transientSessionFactory,
            ExtractsCommands extractsCommands,
            File tmpDir) {
        // The key is turned into its string form once, here, and reused for every file this
        // instance decrypts.
        this(flowDocumentService, siteId, FlowFileEncryptor.formatKey(key), transientSessionFactory, extractsCommands, tmpDir);
    }

    private void doDecryptFile(IAuthenticatedUser user, String flowDataId, boolean useSameName) throws Exception {
        m_decryptedConnections.clear();
        Map<String, String> extractConnections =
                m_flowDocumentService.getFlowConnectionFilesForEncryptionAtRest(user, flowDataId);
        for (Map.Entry<String, String> connectionEntry : extractConnections.entrySet()) {
            String cryptoConnFilePath =
                    m_flowFileEncryptor.decryptFile(m_key, connectionEntry.getValue(), m_siteId, useSameName);
            FileUtils.deleteQuietly(new File(connectionEntry.getValue()));
            m_decryptedConnections.put(connectionEntry.getKey(), cryptoConnFilePath);
        }
    }

    /**
     * Apply decryption function to the flow file
     *
     * @param user       the user
     * @param flowDataId the flow data id
     * @param useSameName  A flag to determine if result should have same name as original flow
     * @return the updated flow data id, or the given one if nothing was decrypted
     */
    public String apply(IAuthenticatedUser user, String flowDataId, boolean useSameName) {
        try {
            doDecryptFile(user, flowDataId, useSameName);
            // Short circuit because this flow has no extracts to decrypt
            if (m_decryptedConnections.size() <= 0) {
                return flowDataId;
            }
            // Only a unique path is wanted. The empty temp file is removed so the document service
            // can write its output at that path.
            File tmpFile = File.createTempFile("decrypt", "", m_tmpDir);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            String outputFilePath = tmpFile.getAbsolutePath();

            return m_flowDocumentService.updateFlowConnectionsForEncryptionAtRest(
                    user,
                    flowDataId,
                    outputFilePath,
                    m_decryptedConnections);
        } catch (Exception e) {
            // Checked exceptions are wrapped in RuntimeException, and runtime exceptions pass
            // through unchanged.
            throw ((e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e));
        }
    }

    /**
     * Applies decryption to the designated files (with different temporal name)
     * Does not reuse the name of the original resource
     *
     * @param user       the user
     * @param flowDataId the path to the flow document
     * @return path to the updated data
     * @throws RuntimeException throws runtime exception
     */
    @Override
    public String apply(IAuthenticatedUser user, String flowDataId) throws RuntimeException {
        // Always writes decrypted files under new names. Use the three-argument form to keep the
        // original name.
        return this.apply(user, flowDataId, false);
    }


    /**
     * Get information regarding the extracts that were changed during the method.
     *
     * @return the decrypted connections
     */
    @Override
    public Map<String, String> getChangedConnections() {
        return m_decryptedConnections;
    }

    @Override
    public ExtractEncryptionActionType getEncryptionActionType() {
        return ExtractEncryptionActionType.Decrypt;
    }

}
