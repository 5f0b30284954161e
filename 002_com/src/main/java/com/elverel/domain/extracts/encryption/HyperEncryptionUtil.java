/*
 * Fetches an encryption key for a site and uses it to decrypt an extract file through the native
 * extracts commands. retrieveEncryptionKey builds an authorization context that holds only the
 * site id, asks the injected key retriever for the key, and wraps any failure in an unchecked
 * exception. decryptFile turns the key into a "base64:" connection property through
 * formatEncryptionKeyConnectionProperty. It then passes that property, the session id and both
 * files' absolute paths to performDecryption.
 */
package com.elverel.domain.extracts.encryption;

import com.vallalor.keymanagement.IKeyRetriever;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HyperEncryptionUtil implements IHyperEncryptionUtil {
    private final IExtractsCommands m_extractsCommands;
    private final IKeyRetriever m_keyRetriever;

    @Autowired
    public HyperEncryptionUtil(IExtractsCommands extractsCommands, IKeyRetriever keyRetriever) {
        m_extractsCommands = extractsCommands;
        m_keyRetriever = keyRetriever;
    }

    @StructuredLogging("HyperEncryptionUtil.retrieveEncryptionKey")
    @Override
    public IKey retrieveEncryptionKey(int siteId, String keyId) {
        // The context carries nothing but the site id, so the key lookup is scoped by site alone.
        AuthorizationContext authContext = new AuthorizationContext.Builder()
                .withSiteID(siteId)
                .build();

        try {
            return m_keyRetriever.getCryptoKey(authContext, new KeyID(keyId));
        } catch (final Exception e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1771200590),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    @Override
    public String formatEncryptionKeyConnectionProperty(IKey key) {
        // Prefixes the key's base64 text, so base64 text "QUJD" gives "base64:QUJD"; decryptFile
        // passes this string to the native call as the key argument.
        return String.format("base64:%s", key.getBase64());
    }

    @StructuredLogging("HyperEncryptionUtil.decryptFile")
    @Override
    public void decryptFile(File encryptedExtract, IKey encryptionKey, File destUnencrypedExtract, IVqlSessionId vqlSessionId) {
        // Attaches the extract file's name and the session id to the structured log data for this
        // call before the native decryption runs.
        StructuredLogger.addData(new Object[]{"extract_name", encryptedExtract.getName(),
                "session_id", vqlSessionId});
        m_extractsCommands.performDecryption(vqlSessionId,
                this.formatEncryptionKeyConnectionProperty(encryptionKey),
                encryptedExtract.getAbsolutePath(), destUnencrypedExtract.getAbsolutePath());
    }
}
