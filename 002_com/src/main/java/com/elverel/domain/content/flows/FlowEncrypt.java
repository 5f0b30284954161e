/*
 * Turns one flow draft into a version whose extract connection files are encrypted. It asks the
 * document service for the draft's extract connection files and encrypts each one with
 * FlowFileEncryptor. It then deletes the plaintext file and records the connection id with its
 * encrypted path. If any files were encrypted, it asks the document service to write an updated
 * flow that points at those paths. The recorded map stays readable through getChangedConnections
 * until the next apply.
 */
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
 * FlowEncrypt encrypts the extract connection files of a flow and updates the flow document to use the encrypted files
 */
public class FlowEncrypt implements FlowService.IEncryptionPredicate {
    final IFlowDocumentService m_flowDocumentService;

    final int m_flowId;
    final int m_siteId;
    /**
     * The key is held in string form. The IKey constructor fills it in through
     * FlowFileEncryptor.formatKey.
     */
    final String m_key;
    final FlowFileEncryptor m_flowFileEncryptor;
    /**
     * Maps connection id to encrypted file path, for the latest apply only; each apply starts it
     * empty.
     */
    Map<String, String> m_encryptedConnections;

    final File m_tmpDir;

    public FlowEncrypt(final IFlowDocumentService flowDocumentService, int siteId, int flowId, String key,
                       ITransientSessionFactory transientSessionFactory, ExtractsCommands extractsCommands, File tmpDir) {
        m_flowDocumentService = flowDocumentService;

        m_siteId = siteId;
        m_flowId = flowId;
        m_key = key;

        m_tmpDir = tmpDir;
        // The encryptor writes its temporary files into the same tmpDir this object was given.
        m_flowFileEncryptor = new FlowFileEncryptor(transientSessionFactory, extractsCommands, m_tmpDir);
        m_encryptedConnections = new HashMap<>();
    }

    public FlowEncrypt(final IFlowDocumentService flowDocumentService, int siteId, int flowId, IKey ikey,
            ITransientSessionFactory transientSessionFactory, ExtractsCommands extractsCommands, File tmpDir) {
        this(flowDocumentService, siteId, flowId, FlowFileEncryptor.formatKey(ikey), transientSessionFactory, extractsCommands, tmpDir);
    }

    /**
     * The map is cleared first so that it describes only this draft. If encryptFile throws partway
     * through, the entries already added stay in the map and the plaintext files already handled
     * are gone.
     */
    private void doEncryptFile(final IAuthenticatedUser user, final String dataId) throws Exception {
        m_encryptedConnections.clear();
        final Map<String, String> extractConnectionFileMap =
                m_flowDocumentService.getFlowConnectionFilesForEncryptionAtRest(user, dataId);

        for (final Map.Entry<String, String> conn: extractConnectionFileMap.entrySet()) {
            String cryptoConnFilePath = m_flowFileEncryptor.encryptFile(m_key, conn.getValue(), m_siteId);
            // The plaintext file is removed only after its encrypted copy exists. deleteQuietly
            // does not throw if the delete fails.
            FileUtils.deleteQuietly(new File(conn.getValue()));
            m_encryptedConnections.put(conn.getKey(), cryptoConnFilePath);
        }
    }

    @Override
    public String apply(final IAuthenticatedUser user, final String currentDraftFile) throws RuntimeException {
        try {
            doEncryptFile(user, currentDraftFile);

            // flow file name for update extract connection operation
            if (m_encryptedConnections.size() > 0) {
                // The updated flow document is written to a fresh temp name with the prefix
                // "encrypt" and an empty suffix.
                String outputFilePath = m_flowFileEncryptor.getTempFileName("encrypt", "");
                return m_flowDocumentService.updateFlowConnectionsForEncryptionAtRest(user, currentDraftFile,
                        outputFilePath, m_encryptedConnections);
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped so that apply can throw only RuntimeException.
            // Runtime exceptions are rethrown unwrapped.
            throw e instanceof RuntimeException ? (RuntimeException)e : new RuntimeException(e);
        }

        // A draft with no extract connection files comes back unchanged, and the map is left
        // empty.
        return currentDraftFile;
    }

    @Override
    public Map<String, String> getChangedConnections() {
        // This returns the live field, not a copy, so the next apply clears what the caller holds.
        return m_encryptedConnections;
    }

    @Override
    public ExtractEncryptionActionType getEncryptionActionType() {
        return ExtractEncryptionActionType.Encrypt;
    }
}
