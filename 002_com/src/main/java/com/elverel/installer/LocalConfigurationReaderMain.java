/*
 * Entry point that runs one GetLocalConfigurationOperation through the shared runner, logging to
 * app-configuration-patcher.log.
 */
package com.elverel.installer;

import com.google.common.collect.ImmutableList;
import com.elverel.installer.operations.GetLocalConfigurationOperation;

import java.util.List;

public class LocalConfigurationReaderMain extends AbstractOperationRunner {

    private static final String LOG_FILE_NAME = "app-configuration-patcher.log";


    @Override
    protected List<Operation<?>> getOperations() {
        // Uses m_installerConfiguration, which run builds before it asks for operations.
        return ImmutableList.of(
            new GetLocalConfigurationOperation(m_installerConfiguration)
        );
    }

    @Override
    public void execute(String[] args) throws Exception {
        execute(this, LOG_FILE_NAME, args);
    }

    public static void main(final String[] args) throws Exception {
        new LocalConfigurationReaderMain().execute(args);
    }

}
