/*
 * Checks each data source in a workbook file before publishing. It first asks the VizQL server
 * service to extract the data source descriptions from the file. It then runs the shared
 * publishing helper's data source check once per description, for the given user. The results come
 * back in extraction order, one entry per data source.
 */
package com.elverel.domain.publishing.workbook;

import com.google.common.collect.Lists;
import com.vallalor.publishing.metrics.EmptyMetric;
import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SuppressFBWarnings(
   value = {"NP_NULL_ON_SOME_PATH"}
)
public class WorkbookPublishCheck {
   private final Logger m_logger = LoggerFactory.getLogger(WorkbookPublishCheck.class);
   // Both collaborators are set once, through constructor injection, and are not reassigned
   // afterwards.
   private VqlServerService m_vqlServerService;
   private PublishingHelperService m_publishingHelperService;

   @Autowired
   public WorkbookPublishCheck(VqlServerService vqlServerService, PublishingHelperService publishingHelperService) {
      this.m_vqlServerService = vqlServerService;
      this.m_publishingHelperService = publishingHelperService;
   }

   // twbFile must not be null, because its name is read for logging before any other check.
   public List<DatasourcePublishCheckResultData> workbookPublishCheck(IAuthenticatedUser user, File twbFile) {
      List<DatasourceInfo> datasourceInfoList = this.m_vqlServerService.extractDatasourceInfoFromWorkbookFile(twbFile);
      // The count is logged as 0 when extraction returns null, so this line never dereferences a
      // null list.
      this.m_logger.info("Extracted {} data sources from twb file {}", datasourceInfoList == null?0:datasourceInfoList.size(), twbFile.getName());
      List<DatasourcePublishCheckResultData> datasourcePublishCheckResultDataList = Lists.newArrayList();
      // A null extraction result gives an empty, mutable list, not null. An empty extraction gives
      // the same result after the loop runs zero times.
      if(datasourceInfoList == null) {
         return datasourcePublishCheckResultDataList;
      } else {
         Iterator<DatasourceInfo> iterator = datasourceInfoList.iterator();

         while(iterator.hasNext()) {
            DatasourceInfo datasourceInfo = iterator.next();
            this.m_logger.info("Check data source {}", datasourceInfo);
            // Each check runs with the flag set to true and a fresh EmptyMetric, so these checks
            // report nothing to the caller's metrics. If the helper throws, the whole call fails
            // and the partial results are lost.
            DatasourcePublishCheckResultData resultData = this.m_publishingHelperService.datasourcePublishCheck(user, datasourceInfo, true, new EmptyMetric());
            this.m_logger.info("Result for data source {} = {}", datasourceInfo, resultData);
            datasourcePublishCheckResultDataList.add(resultData);
         }

         return datasourcePublishCheckResultDataList;
      }
   }
}
