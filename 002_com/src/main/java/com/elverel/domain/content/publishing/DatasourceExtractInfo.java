package com.elverel.domain.content.publishing;

import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.io.File;

/**
 * Contains the info about the datasource extract
 */
public class DatasourceExtractInfo {
    private final DatasourceInfo m_datasourceInfo;
    private final PublishedResourceFileStoringHandler.ExternalFileStatus m_externalFileStatus;
    private final PublishedResourceFileStoringHandler.RepoStorage m_repoStorage;

    /**
     * Reads the datasource info from the datasource file and determines how it is stored
     * Note that there're 2 options to override the datasource name
     * 1. override tde name, which will also override datasource name
     * 2. override datasource caption name
     * @param extractCreatorService
     * @param extractFileStoringHandler
     * @param params
     */
    public DatasourceExtractInfo(VqlServerService extractCreatorService,
                                 DatasourceFileStoringHandler extractFileStoringHandler,
                                 PublishDatasourceParams params) {
        // If the file cannot be read, the failure is rethrown as a native exception with a fixed
        // error code, so no instance ever exists without datasource info.
        try {
            m_datasourceInfo = extractCreatorService.extractDatasourceInfoFromDatasourceFile(new File(params.getTdsPath()));
        } catch (TableauException exc) {
            throw TableauExceptionUtils.toNativeException(exc, new TableauErrorCode(-1159432297));
        }

        m_externalFileStatus = extractFileStoringHandler.computeDatasourceExternalFileStatus(m_datasourceInfo);

        // Storage is derived from the external file status, so that status must be computed first.
        // The second argument is always false here.
        m_repoStorage = extractFileStoringHandler.determineRepoStorage(m_externalFileStatus, false, params.isIncludeFiles());

        // This runs last because it edits the datasource info read above. The file status and
        // storage are worked out before these edits.
        setExtractAttributes(params);
    }

    public DatasourceInfo getDatasourceInfo() {
        return m_datasourceInfo;
    }

    public PublishedResourceFileStoringHandler.ExternalFileStatus getExternalFileStatus() {
        return m_externalFileStatus;
    }

    public PublishedResourceFileStoringHandler.RepoStorage getRepoStorage() {
        return m_repoStorage;
    }

    // Override the tde name or datasource caption name
    private void setExtractAttributes(PublishDatasourceParams datasourceParams) {
        if (datasourceParams.getTdePath() != null) {
			/*
				Verify if the datasource is a Hyper extract or a dataengine extract
				If it is a hyper extract file, the dbclass field in the datasource will be set as "hyper"
				For all other kinds of extracts, it is a dataengine extract
			*/
            boolean isHyperClass = m_datasourceInfo.getDbClass().equalsIgnoreCase("hyper");
            boolean isDataengineFormat = false;

            // Only the first connection's db-format is read. The datasource must have at least one
            // connection, or get(0) throws.
            ConnectionInfo connInfo = m_datasourceInfo.getConnections().get(0);
            String dbFormat = connInfo.getConnectionAttributes().get("db-format");

            // A missing db-format attribute counts as not dataengine. For example, a datasource
            // "Sales" with dbclass "hyper" and no db-format gets "Sales.hyper"; any other
            // combination gets "Sales.tde".
            if (dbFormat != null) {
                isDataengineFormat = dbFormat.equalsIgnoreCase("dataengine");
            }

            //Override the datasource name and the extract name
            if (isHyperClass && !isDataengineFormat)
                m_datasourceInfo.setDBName(datasourceParams.getDatasourceName() + ".hyper");
            else
                m_datasourceInfo.setDBName(datasourceParams.getDatasourceName() + ".tde");
            m_datasourceInfo.setName(datasourceParams.getDatasourceName());
        }

        // Override the datasource caption name
        if (datasourceParams.getCaption() != null) {
            m_datasourceInfo.setCaption(datasourceParams.getCaption());
        }

        // Without an extract path, the requested name is used only when the file's own name is empty. The caption override
        // above never touches the name.
        if (m_datasourceInfo.getName().isEmpty()) {
            m_datasourceInfo.setName(datasourceParams.getDatasourceName());
        }
    }
}
