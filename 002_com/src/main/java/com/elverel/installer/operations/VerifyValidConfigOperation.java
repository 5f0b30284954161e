/*
 * Fetches the server's requested configuration through the API and checks that its port settings
 * are well formed. It fails the pre-flight check if any port key is rejected.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.configuration.validation.PortsConfigValidation;

import java.util.Map;

public class VerifyValidConfigOperation extends Operation<Void> {

    private final ServerApiFactory m_apiFactory;

    public VerifyValidConfigOperation(InstallerConfiguration installerConfiguration,
                                      ServerApiFactory apiFactory) {
        super(installerConfiguration);
        m_apiFactory = apiFactory;

        m_beforePerformMessageKey = "upgrader.verify_configuration";
        m_performFailedMessageKey = "upgrader.verify_configuration.error";
    }

    @Override
    public void perform() {
        ServerApi api = m_apiFactory.getClient();
        // Only the configuration under "requested" is validated here.
        Map<String, Object> config = api.getConfiguration("requested");
        Map<String, Object> violations = PortsConfigValidation.validatePortFormat(config);

        if (!violations.isEmpty()) {
            // The message arguments get just the offending keys, joined without spaces, for
            // example "a.port,b.port", while the exception text includes the whole violation map.
            String keysCommaSeparated = String.join(",", violations.keySet());
            throw new PreFlightCheckException(
                "One or more ports config keys is in  an invalid format: " + violations
            ).setMessageKey("upgrader.verify_configuration.ports_format.error")
             .setMessageArgs(keysCommaSeparated);
        }
    }
}
