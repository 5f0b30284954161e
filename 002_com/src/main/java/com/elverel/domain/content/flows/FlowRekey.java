package com.elverel.domain.content.flows;

import com.vallalor.keymanagement.keys.IKey;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.nativeapi.commands.ExtractsCommands;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Encryption predicate that re-encrypts a flow's extract connection files from the current key to
 * the new key. It records, per connection key, the path of the re-encrypted file.
 */
public class FlowRekey implements FlowService.IEncryptionPredicate
{
    final IFlowDocumentService m_flowDocumentService;
    final int m_flowId;
    final int m_siteId;
    final String m_currentKey;
    final String m_newKey;
    final FlowFileEncryptor m_flowFileEncryptor;
    /**
     * Holds the connections rekeyed by the latest apply only; each apply starts it empty.
     * getChangedConnections returns this same map.
     */
    final Map<String, String> m_rekeyedConnections;
    final File m_tmpDir;
    private final List<String> m_replacedFiles = new ArrayList<>();

    /**
     * Reencrypts the extract files of the Flow's connections with a new key.
     *
     * @param flowDocumentService The service to access Flow documents.
     * @param siteId The ID of the site in which the specified Flow is located.
     * @param flowId The ID of the Flow being rekeyed.
     * @param currentKey The current key protecting the Flow.
     * @param newKey The new key used to protect the Flow.
     */
    public FlowRekey(IFlowDocumentService flowDocumentService, int siteId, int flowId, String currentKey, String newKey,
        ITransientSessionFactory transientSessionFactory, ExtractsCommands extractsCommands, File tmpDir)
    {
        m_flowDocumentService = flowDocumentService;
        m_siteId = siteId;
        m_flowId = flowId;
        m_currentKey = currentKey;
        m_newKey = newKey;
        m_tmpDir = tmpDir;

        m_flowFileEncryptor = new FlowFileEncryptor(transientSessionFactory, extractsCommands, tmpDir);
        m_rekeyedConnections = new HashMap<>();
    }

    /**
     * Reencrypts the extract files of the Flow's connections with a new key.
     *
     * @param flowDocumentService The service to access Flow documents.
     * @param siteId The ID of the site in which the specified Flow is located.
     * @param flowId The ID of the Flow being rekeyed.
     * @param currentKey The current key protecting the Flow.
     * @param newKey The new key used to protect the Flow.
     */
    public FlowRekey(IFlowDocumentService flowDocumentService, int siteId, int flowId, IKey currentKey, IKey newKey,
            ITransientSessionFactory transientSessionFactory, ExtractsCommands extractsCommands, File tmpDir)
    {
        // Formats both keys with FlowFileEncryptor.formatKey and delegates to the string-key
        // constructor.
        this(flowDocumentService, siteId, flowId,
                FlowFileEncryptor.formatKey(currentKey), FlowFileEncryptor.formatKey(newKey),
                transientSessionFactory, extractsCommands, tmpDir);
    }

    /**
     * The original files are deleted by apply only after the flow document has been updated. If
     * rekeyFile throws, the loop stops, while connections rekeyed earlier remain recorded.
     */
    void doRekeyFile(IAuthenticatedUser user, String flowDataId) throws Exception
    {
        m_replacedFiles.clear();
        m_rekeyedConnections.clear();
        Map<String, String> extractConnections =
            m_flowDocumentService.getFlowConnectionFilesForEncryptionAtRest(user, flowDataId);

        for (Map.Entry<String, String> conn : extractConnections.entrySet())
        {
            // Rekey all data extract conns.
            String cryptoConnPath =
                m_flowFileEncryptor.rekeyFile(m_currentKey, m_newKey, conn.getValue(), m_siteId);

            // Remember the original file; apply removes it after the document update
            m_replacedFiles.add(conn.getValue());
            m_rekeyedConnections.put(conn.getKey(), cryptoConnPath);
        }
    }

    @Override
    public String apply(IAuthenticatedUser user, String flowDataId) throws RuntimeException
    {
        try
        {
            doRekeyFile(user, flowDataId);
            // The document is rewritten to a new temp file only when at least one file was
            // rekeyed; otherwise the original flowDataId is returned unchanged.
            if (m_rekeyedConnections.size() > 0)
            {
                String outputFilePath = m_flowFileEncryptor.getTempFileName("rekey", "");

                String updated = m_flowDocumentService.updateFlowConnectionsForEncryptionAtRest(
                    user, flowDataId, outputFilePath, m_rekeyedConnections);
                for (String original : m_replacedFiles)
                {
                    FileUtils.deleteQuietly(new File(original));
                }
                m_replacedFiles.clear();
                return updated;
            }

            return flowDataId;
        }
        catch (Exception ex)
        {
            // apply declares only RuntimeException, so checked exceptions are wrapped and runtime
            // ones are rethrown as they are.
            throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
        }
    }

    @Override
    public Map<String, String> getChangedConnections()
    {
        return m_rekeyedConnections;
    }

    @Override
    public ExtractEncryptionActionType getEncryptionActionType()
    {
        return ExtractEncryptionActionType.Rekey;
    }
}
