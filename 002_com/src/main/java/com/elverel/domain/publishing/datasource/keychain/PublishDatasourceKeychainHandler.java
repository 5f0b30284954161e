/*
 * Builds the keychain for a data source publish and stores it on the publishing context.
 * processKeychain delegates to createPublishDatasourceKeychain, which gets a plain keychain from
 * ProcessKeychainActivity and passes it with the input's remove-credentials flag to
 * deletePasswords. The returned text is then rewritten against the context's local web data
 * connectors and encrypted. The result holds three forms: the original plain text, the
 * deletePasswords output, and the encrypted attribute.
 */
package com.elverel.domain.publishing.datasource.keychain;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.datasource.activities.ProcessKeychainActivity;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishDatasourceKeychainHandler
{
    @Autowired
    public PublishDatasourceKeychainHandler(
        PublishingHelperService publishingHelperService,
        ProcessKeychainActivity processKeychainActivity,
        IKeychainService keychainService,
        IEncryptedAttributesService encryptedAttributesService)
    {
        m_publishingHelperService = publishingHelperService;
        m_processKeychainActivity = processKeychainActivity;
        m_keychainService = keychainService;
        m_encryptedAttributesService = encryptedAttributesService;
    }

    @PublishingInstrumented(monitorSubCalls = true)
    public void processKeychain(IMetric metric, PublishDataSourceContext context) throws Exception
    {
        PublishDatasourceKeychain publishDatasourceKeychain = createPublishDatasourceKeychain(metric, context);
        context.setPublishingKeychain(publishDatasourceKeychain);
    }

    @PublishingInstrumented(monitorSubCalls = true)
    private PublishDatasourceKeychain createPublishDatasourceKeychain(IMetric metric, PublishDataSourceContext context)
        throws Exception
    {
        // This text is kept unchanged as the non-encrypted form, even when the stored keychain has
        // its passwords removed.
        String nonEncryptedKeychain = m_processKeychainActivity.processKeychain(metric, context);

        PublishDatasourceParams publishDatasourceParams = context.getInput();
        // The context input must be set before this runs, because the flag is read from it here.
        boolean shouldRemoveKeychainCreds = publishDatasourceParams.shouldRemoveKeychainCredentials();
        String nonEncryptedKeychainWithoutPasswords =
            m_publishingHelperService.deletePasswords(shouldRemoveKeychainCreds, nonEncryptedKeychain);

        // Encryption works on the deletePasswords output, not on the original text, so credentials
        // removed there are absent from the encrypted form too.
        EncryptedAttribute encryptedKeychain = encryptKeychain(context, nonEncryptedKeychainWithoutPasswords);

        PublishDatasourceKeychain publishDatasourceKeychain = new PublishDatasourceKeychain();
        publishDatasourceKeychain.setNonEncryptedKeychain(nonEncryptedKeychain);
        publishDatasourceKeychain.setKeychain(nonEncryptedKeychainWithoutPasswords);
        publishDatasourceKeychain.setEncryptedKeychain(encryptedKeychain);

        return publishDatasourceKeychain;
    }

    /**
     * Only the encrypted form goes through the local web data connection conversion; the two plain
     * fields keep the text as it was before this step.
     */
    private EncryptedAttribute encryptKeychain(PublishDataSourceContext context, String nonEncryptedKeychainWithoutPasswords) {
        Set webDataConnectors = context.getLocalWebdataconnectors();
        String kc = m_keychainService.convertWebDataConnectionsToLocal(nonEncryptedKeychainWithoutPasswords, webDataConnectors);

        return m_encryptedAttributesService.encryptAttribute(kc);
    }

    private final PublishingHelperService m_publishingHelperService;
    private final ProcessKeychainActivity m_processKeychainActivity;
    private final IKeychainService m_keychainService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
}
