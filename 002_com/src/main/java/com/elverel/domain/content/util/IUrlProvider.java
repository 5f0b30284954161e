/*
 * Resolves URLs for site content from ids or view objects; most methods take a boolean choosing
 * the absolute or relative form.
 */
package com.elverel.domain.content.util;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;

/**
 * Provides URLs
 */
public interface IUrlProvider {
  String getCollectionUrl(int siteId, String collectionUniqueId, boolean absolute);

  String getDatasourceUrl(int siteId, int datasourceId, boolean absolute);

  String getFlowUrl(int siteId, int flowId, boolean absolute);

  String getMetricUrl(int siteId, int metricId, boolean absolute);

  String getProjectUrl(int siteId, int projectId, boolean absolute);

  String getPublishedConnectionUrl(int siteId, int publishedConnectionId, boolean absolute);

  /**
   * Unlike the other lookups, this one takes no site id, only a connection unique id string.
   */
  String getPublishedConnectionEditorUrl(String connectionUniqueId, boolean absolute);

  String getViewUrl(IView view, boolean absolute);

  /**
   * This overload takes no absolute flag, unlike the two neighboring getViewUrl methods.
   */
  String getViewUrl(IView view, ICustomizedView defaultCustomizedView);

  String getViewUrl(IView view, ICustomizedView defaultCustomizedView, boolean absolute);

  String getWorkbookUrl(int siteId, int workbookId, boolean absolute);

  String getBaseUrl();
}
