package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.SearchServerSecurityHelper;
import com.elverel.tabadmin.webapp.config.ConfigurationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TLS of the search server: a new certificate, key and passphrase under the settings
 * SearchServerSecurityHelper names, from which the search server's key store is deployed.
 */
@Component
public class SearchServerSecurityService extends AbstractConfigCertificateService {

    @Autowired
    public SearchServerSecurityService(ServiceEnvironment serviceEnvironment, ConfigurationService configurationService) {
        super(serviceEnvironment, configurationService);
    }

    /** Stages a new certificate and key, whether or not the search server has one already. */
    public void forceSetupSSL() throws Exception {
        stage(newCertificateSettings(SearchServerSecurityHelper.CERT_BYTES_KEY, SearchServerSecurityHelper.KEY_BYTES_KEY,
            SearchServerSecurityHelper.KEY_PASSPHRASE_KEY, false));
    }
}
