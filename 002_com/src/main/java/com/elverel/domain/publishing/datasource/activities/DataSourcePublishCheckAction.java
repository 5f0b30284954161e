/*
 * Runs the datasource publish check for an uploaded TDS file. The file is parsed into a
 * DatasourceInfo, the shared publishing helper evaluates that info for the user, and the helper's
 * result is returned unchanged. Both collaborators are field-injected by Spring rather than passed
 * to a constructor, and each call logs the extracted info and the result.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.EmptyMetric;
import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;
import com.elverel.domain.publishing.datasource.IDatasourcePublishCheck;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Action Service for data Source publish check {@link IDatasourcePublishCheck}
 */
@Service
class DataSourcePublishCheckAction implements IDatasourcePublishCheck {

    private final Logger m_logger = LoggerFactory.getLogger(DataSourcePublishCheckAction.class);

    @Autowired
    PublishingHelperService m_publishingHelperService;

    @Autowired
    VqlServerService m_vqlServerService;


    @Override
    public DatasourcePublishCheckResultData publishCheck(IAuthenticatedUser user, File tdsFile) {

        // In this call we parse the tds file and fill out the DatasourceInfo
        // object with the relevant information about the data source connection.
        DatasourceInfo dsInfo = m_vqlServerService.extractDatasourceInfoFromDatasourceFile(tdsFile);
        m_logger.info("Extracted {} from tds file {}", dsInfo, tdsFile.getName());
        // Passes the boolean argument false and a fresh EmptyMetric, so this check records nothing
        // on any caller's metric.
        DatasourcePublishCheckResultData result = m_publishingHelperService.datasourcePublishCheck(user, dsInfo, false, new EmptyMetric());
        m_logger.info("Result for data source {} = {}", dsInfo, result);
        return result;
    }
}
