/*
 * Works out the keychain string to store when a datasource is published. It first drops keychain
 * usage recorded for any datasource being replaced. When keychain data is supplied, it registers
 * that data as managed and saved credentials. It then picks the keychain string from the first
 * source present: keychain data, plain keychain, REST API keychain, or a new empty keychain. If
 * metadata computing is requested, it merges in keychains taken from the datasource's connection
 * info, and it returns the string after OAuth connection rectification.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.KeychainFromDataConnectionInfoFactory;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.publishing.DatasourceExtractInfo;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessKeychainActivity {

    @Autowired
    IEncryptedAttributesService m_encryptedAttributesService;

    @Autowired
    PublishingHelperService m_publishingHelperService;

    @PublishingInstrumented(monitorSubCalls = true)
    public String processKeychain(final IMetric metric, final PublishDataSourceContext context) throws Exception {

        final PublishDatasourceParams params = context.getInput();
        final IAuthenticatedUser user = context.getAuthenticatedUser();
        final LanguageCode language = context.getLanguageCode();
        // Calling get() on the Optional throws NoSuchElementException if no extract info is
        // present, so the context must carry it before this activity runs.
        final DatasourceExtractInfo datasourceExtractInfo = context.getDatasourceExtractInfo().get();
        final DatasourceInfo datasourceInfo = datasourceExtractInfo.getDatasourceInfo();

        // If there's an existing datasource, then remove the keychain
        // usage for the datasource being replaced
        if (context.getExistingDataSource().isPresent())
        {
            Optional<IDatasource> existingDataSource = context.getExistingDataSource();
            int datasourceId = existingDataSource.get().getId();
            // Usage is keyed by the replaced datasource's id and the DATASOURCE resource type, and
            // it is removed before any new keychain processing starts.
            m_publishingHelperService.removeKeychainEntryUsage(datasourceId, IKeychainService.ResourceType.DATASOURCE);
        }

        final KeychainData keychainDataFromParams = params.getKeychainData();
        final KeychainData keychainData;

        // Managed keychain processing runs with the site id and locale, and the saved credentials
        // are then added for the user; both calls happen only when keychain data was supplied.
        if (keychainDataFromParams != null)
        {
            keychainData = params.getKeychainData();

            m_publishingHelperService.processManagedKeychain(
                    user.getSiteId(),
                    keychainData,
                    language.getLocale(),
                    metric);

            m_publishingHelperService.processAndAddSavedCredentials(
                    user,
                    keychainData,
                    metric);
        }
        else
        {
            keychainData = null;
        }

        // Precedence example: with no keychain data, a null plain keychain and a REST API keychain
        // "K", the REST API value "K" is used.
        String keychainCredsStr;
        if (keychainData != null)
        {
            keychainCredsStr = keychainData.getDecryptedKeychain();
        }
        else
        {
            String keychainFromParams = params.getNonEncryptedKeychain();
            if (keychainFromParams != null)
            {
                keychainCredsStr = params.getNonEncryptedKeychain();
            }
            else
            {
                String restAPIkeychain = params.getRestApiKeychain();
                if (restAPIkeychain != null)
                {
                    keychainCredsStr = params.getRestApiKeychain();
                }
                else
                {
                    // If we are not given a keychain, use an empty keychain
                    keychainCredsStr = (new Keychain()).getString();
                }
            }
        }

        if (isComputeMetadata(metric, context))
        {
            List<DatasourceInfo> datasourceInfoList = Collections.singletonList(datasourceInfo);
            // Extracts the keychains described by this single datasource's connection info into a
            // raw List.
            List keychainsList = DatasourceInfoUtils.getKeychains(datasourceInfoList);
            // The merged result replaces the base string, so the chosen keychain goes in as the
            // starting value and is not returned unchanged.
            keychainCredsStr = KeychainFromDataConnectionInfoFactory.createKeychainFromDataConnectionInfo(user.getUserId(), keychainsList, keychainCredsStr);
        }

        return m_publishingHelperService.rectifyKeychainOAuthConnections(
                user.getUserId(),
                keychainCredsStr,
                false,
                language,
                metric);
    }

    private boolean isComputeMetadata(IMetric metric, PublishDataSourceContext context)
    {
        PublishDatasourceParams params = context.getInput();
        boolean isComputeMetadata = params.isComputeMetadata();
        // Records the flag on the metric in upper case, so true is annotated as "TRUE" and false
        // as "FALSE", on each call.
        metric.annotate("is_compute_metadata", Boolean.toString(isComputeMetadata).toUpperCase());
        return isComputeMetadata;
    }

}
