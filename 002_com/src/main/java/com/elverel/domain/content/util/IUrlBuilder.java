/*
 * Builds URL strings for site content: base URLs for datasources and workbooks, a view preview
 * template for a workbook, absolute URLs for workbooks, flows, datasources, data roles and
 * metrics, and a relative datasource URL.
 */
package com.elverel.domain.content.util;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.site.ISite;

public interface IUrlBuilder {
  String createBaseDatasourceUrl(ISite site);

  String createBaseWorkbookUrl(ISite site);

  String createViewPreviewUrlTemplate(ISite site, IWorkbook workbook);

  String createAbsoluteWorkbookUrl(ISite site, IWorkbook workbook);

  String createAbsoluteFlowUrl(ISite site, IFlow flow);

  String createAbsoluteDatasourceUrl(ISite site, int embeddedDatasourceId);

  String createRelativeDatasourceUrl(ISite site, int embeddedDatasourceId);

  String createAbsoluteDataRoleUrl(ISite site, int id);

  String createAbsoluteMetricUrl(ISite site, IMetric metric);
}
