package com.elverel.domain.publishing.keychain;

import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.io.File;
import java.util.List;
import java.util.Map;

public class KeychainAttributesList {

    private final ConnectionHandler m_connectionHandler;

    public KeychainAttributesList(ConnectionHandler connectionHandler) {
        m_connectionHandler = connectionHandler;
    }

    /**
     * Given the path to a Tableau workbook file, this method extracts a list of {@link Map} objects
     * that represent attribute-value information used to build an XML keychain for the
     * workbook's data connections.
     *
     * @param workbookPath Path to the workbook that we are processing.
     * @return a {@link List} of {@link Map} objects that describe the datasources in the workbook.
     */
    public List<Map<String, String>> getKeychainAttributesList(String workbookPath) {
        try {
            // Reads datasource connection info from the workbook file at this path, then converts
            // it into keychain attribute maps.
            List<DatasourceInfo> datasourceInfos = m_connectionHandler.extractDatasourceInfoFromWorkbookFile(new File(workbookPath));
            return DatasourceInfoUtils.getKeychains(datasourceInfos);
        } catch (TableauException exc) {
            // The checked native exception is rethrown as an unchecked one with a fixed error
            // code, so callers need no throws clause.
            throw TableauExceptionUtils.toNativeException(exc, new TableauErrorCode(997294684));
        }
    }
}
