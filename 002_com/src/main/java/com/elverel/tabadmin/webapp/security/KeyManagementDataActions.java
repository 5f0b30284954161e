package com.elverel.tabadmin.webapp.security;

import com.elverel.kms.wrapper.KMSClientWrapper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.CreateKeyRequest;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.FindKeysList;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.Key;
import com.salesforce.sds.kms.client.kmsOpenAPIJavaClient.model.Tenant;
import com.salesforce.sds.kms.client.wrapper.KmsClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * What the controller does with the data it keeps in the key management service (KMS). The KMS
 * tenant is the one the configuration names under svcmonitor.notification.sfdc.kms.* (role,
 * cluster, customer id and tag), as the service monitor's mail client reads it; the KMS client is
 * the one the controller's context provides.
 */
@Component
public class KeyManagementDataActions {
    private static final Logger s_logger = LoggerFactory.getLogger(KeyManagementDataActions.class);

    static final String KMS_ROLE = "svcmonitor.notification.sfdc.kms.role";
    static final String KMS_CLUSTER = "svcmonitor.notification.sfdc.kms.cluster";
    static final String KMS_CUSTOMER_ID = "svcmonitor.notification.sfdc.kms.customerid";
    static final String KMS_TAG = "svcmonitor.notification.sfdc.kms.tag";

    private final ConfigurationService m_configurationService;
    private final ObjectProvider<KmsClient> m_kmsClient;

    @Autowired
    public KeyManagementDataActions(ConfigurationService configurationService, ObjectProvider<KmsClient> kmsClient) {
        m_configurationService = configurationService;
        m_kmsClient = kmsClient;
    }

    /**
     * Rolls the tenant's key: a new retrievable AES-256 key with the tenant and tag of the current
     * one is created in the KMS, so new key material is in use from then on. A tenant that holds no
     * key for the tag has nothing to roll.
     */
    public void rollKmsData() throws Exception {
        IConfigurationSettings config = m_configurationService.getPendingConfiguration();
        String role = config.getString(KMS_ROLE);
        if (role == null || role.isEmpty()) {
            throw new IllegalStateException("No KMS tenant is configured: " + KMS_ROLE + " is not set");
        }
        String cluster = config.getString(KMS_CLUSTER);
        String customerId = config.getString(KMS_CUSTOMER_ID);
        String tag = config.getString(KMS_TAG);
        KmsClient client = m_kmsClient.getIfAvailable();
        if (client == null) {
            throw new IllegalStateException("No KMS client is configured");
        }

        FindKeysList keys = client.kmsApi().findKeys(null, null,
                tag, null, KMSClientWrapper.MAX_RESULTS, false, role, null, cluster,
                customerId, null, null, null, null,
                null, null, null, null, null, null, null, null, null);
        if (keys.getItems().isEmpty()) {
            s_logger.info("The KMS holds no key tagged {} for role {}; nothing to roll.", tag, role);
            return;
        }
        Tenant tenant = new Tenant().role(role).cluster(cluster).customerId(customerId);
        Key rolled = client.kmsApi().createKey(new CreateKeyRequest().owner(tenant)
                .tag(tag)
                .type(CreateKeyRequest.TypeEnum.AES256)
                .retrievable(true), null, null, false);
        s_logger.info("Rolled the KMS key tagged {} for role {}: new key {} replaces {} key(s).",
                tag, role, rolled.getId(), keys.getItems().size());
    }
}
