package com.elverel.dashboard.starters.servicecall;

import com.vallalor.core.config.IAppConfig;
import com.elverel.dashboard.starters.exceptions.WorkbookTemplateException;
import com.elverel.dashboard.starters.exceptions.errorcodes.WorkbookTemplateErrorCode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.tim.client.ApiException;
import com.elverel.tim.client.api.TemplatesV1Api;
import com.elverel.tim.client.model.Template;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Wrapper class responsible for interfacing with the Template Instance Manager
 * (TIM) API through the generated TIM client. The base path is read from the
 * configuration property <code>workbookTemplates.serviceBasePath</code>.
 *
 * This also reads the configuration property
 * <code>workbookTemplates.previewActivated</code>; its value is passed along
 * to TIM on the connection type and template list calls.
 */
public class WorkbookTemplateTimService {

  private Logger m_logger = LoggerFactory.getLogger(WorkbookTemplateTimService.class);

  private final TemplatesV1Api m_timClient;
  private final boolean m_preview;

  public WorkbookTemplateTimService(IAppConfig app) {
    m_timClient = createTimClient(app);
    // The preview flag is read once at construction and not read again afterwards.
    m_preview = initializePreviewActivated(app);
  }

  private boolean initializePreviewActivated(IAppConfig app) {
    return app.getBool("workbookTemplates.previewActivated");
  }

  private TemplatesV1Api createTimClient(IAppConfig app) {
    TemplatesV1Api timClient = new TemplatesV1Api();
    // Only the connect timeout, in milliseconds, is taken from configuration.
    timClient.getApiClient()
      .setBasePath(app.getString("workbookTemplates.serviceBasePath"))
        .setConnectTimeout(app.getInt("workbookTemplates.connectTimeoutMs"));

    return timClient;
  }

  /**
   * Uses the given client as is, but still reads the preview flag from configuration.
   */
  WorkbookTemplateTimService(IAppConfig app, TemplatesV1Api timClient) {
    m_timClient = timClient;
    m_preview = initializePreviewActivated(app);
  }

  /**
   * Retrieves a template file from TIM.
   * @param testId the templateId we wish to retrieve
   * @return template file downloaded from TIM
   * @throws ApiException if no template can be found, if IO exception occurs, etc.
   */
  public File getTemplateFile(String testId) throws ApiException {
    // The MDC request id is sent along so TIM calls can be tied to the current request.
    return m_timClient.getTemplateFile(testId, getRequestId());
  }

  /**
   * Retrieves the connection types of the templates from TIM.
   * @param localizationInfo Contains the language code by which to filter the list of templates
   *                         returned, must be non-null
   * @return List of canonical connection type names for the list of templates
   * @throws ApiException if any IO or unexpected HTTP response codes are reported from TIM.
   */
  public List<String> getConnectionTypes(LocalizationInfo localizationInfo) throws ApiException {
    return m_timClient.getConnectionTypes(localizationInfo.getLanguageCode(), getRequestId(), getPreviewActivated());
  }

  /**
   * Retrieves template metadata from TIM.
   * @param localizationInfo Contains the language code that should be used to filter
   *                         the list of templates returned, must be non-null
   * @param connectionType Optional value that filters templates by connection type
   * @return List of template metadata
   * @throws ApiException if any IO or unexpected HTTP response codes are reported from TIM.
   */
  public List<Template> getTemplates(LocalizationInfo localizationInfo, String connectionType) throws ApiException {
    try {
      // Runtime failures from the client become WorkbookTemplateException with
      // GET_TEMPLATES_FAILED, while ApiException passes through unchanged. getConnectionTypes does
      // no such wrapping.
      return m_timClient.getTemplates(localizationInfo.getLanguageCode(), getRequestId(), connectionType, getPreviewActivated());
    } catch (RuntimeException re) {
      throw new WorkbookTemplateException(WorkbookTemplateErrorCode.GET_TEMPLATES_FAILED, re);
    }
  }

  /**
   * Returns the requestId from the MDC to be passed along to TIM.
   * If there is any error retrieving the requestId, an empty string
   * is returned.
   * @return request id from the MDC, or the empty string if the MDC
   *         could not be accessed
   */
  private String getRequestId() {
    try {
      // When no requestId is set this is null. The empty string is returned only when MDC access
      // throws.
      return MDC.get("requestId");
    } catch (RuntimeException re) {
      m_logger.error("Error during call to MDC.get(requestId).", re);
      return "";
    }
  }

  /**
   * Returns the value of the preview flag read from configuration.
   * @return the value of the preview flag
   */
  private boolean getPreviewActivated() {
    return m_preview;
  }
}
