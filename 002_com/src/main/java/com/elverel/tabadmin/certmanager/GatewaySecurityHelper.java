package com.elverel.tabadmin.certmanager;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;

/** The gateway's TLS certificate, as the services behind the gateway trust it. */
public class GatewaySecurityHelper extends CertSecurityHelper {

    public GatewaySecurityHelper(Path configDir, IConfigurationSettings config) {
        super(configDir, config);
    }

    @Override
    public String getCertAlias() {
        return "gateway";
    }
}
