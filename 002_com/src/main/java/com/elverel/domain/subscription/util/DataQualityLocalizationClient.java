/*
 * Supplies the localized text that Localization callers use for data quality warnings in
 * subscription emails, looking up each string by key in ILocalizedStrings for one fixed language.
 * The constructor builds the introduction once, as an EmailLinkBuilder whose link points either at
 * the view's own content URL or at the workbook URL. introductionText and introductionHtml then
 * only render that stored widget. The remaining methods map a warning kind or a warning type name
 * to its localized string.
 */
package com.elverel.domain.subscription.util;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.dataquality.subscriptions.Localization;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.subscription.ContentDetails;

import org.jetbrains.annotations.NotNull;

public class DataQualityLocalizationClient implements Localization {
  /**
   * Keys into ILocalizedStrings. The general introduction takes the localized content type word as
   * an argument, and the view or workbook variant is appended after it.
   */
  private static final String INTRODUCTION_GENERAL = "subscriptions.warning_introduction_general";
  private static final String INTRODUCTION_VIEW = "subscriptions.warning_introduction_view";
  private static final String INTRODUCTION_WORKBOOK = "subscriptions.warning_introduction_workbook";

  private static final String VIEW = "subscriptions.subscribed_view";
  private static final String WORKBOOK = "subscriptions.subscribed_workbook";

  private static final String SEVERE_WARNING_STRING = "subscriptions.warning_severe";
  private static final String STANDARD_WARNING_STRING = "subscriptions.warning_standard";
  private static final String REDACTED = "subscriptions.warning_redacted";
  private static final String PERMISSION_ERROR = "subscriptions.warning_permission_error";

  private static final String WARNING_TYPE = "subscriptions.warning_warning_type";
  private static final String DEPRECATED_TYPE = "subscriptions.warning_deprecated_type";
  private static final String STALE_TYPE = "subscriptions.warning_stale_type";
  private static final String MAINTENANCE_TYPE = "subscriptions.warning_maintenance_type";
  private static final String SENSTIVE_TYPE = "subscriptions.warning_sensitve_type";
  private static final String EXTRACT_REFRESH_TYPE = "subscriptions.warning_extract_refresh_type";
  private static final String FLOW_RUN_FAILURE_TYPE = "subscriptions.warning_flow_run_type";
  private static final String ERROR_TYPE = "subscriptions.warning_error_type";

  public static final String FLOW_TYPENAME = "Flow";
  public static final String DATASOURCE_TYPENAME = "PublishedDatasource";
  public static final String TABLE_TYPENAME = "Table";

  public static final String FLOW_URL = "/#/flows/";
  public static final String DATASOURCE_URL = "/#/datasources/";
  public static final String TABLE_URL = "/#/catalog/tables/";
  public static final String DATABASE_URL = "/#/catalog/databases/";

  /**
   * Appended to the content link together with the severity flag, giving for example
   * "?fromSubscriptionEmail&isSevere=true".
   */
  public static final String TELEMETRY_QUERY_PARAMETERS = "?fromSubscriptionEmail&isSevere=";
  /**
   * Added only for views, and only when the ShowDataDetailsPane feature flag is set, so the URL
   * then ends in "&:showDataDetails=true".
   */
  public static final String SHOW_DATA_DETAILS_PANE_PARAMETER = "&:showDataDetails=";

  private final ILocalizedStrings m_localizedStrings;
  private final LanguageCode m_language;
  private final Boolean m_isView;
  private final ContentDetails m_contentDetails;
  private final String m_workbookUrl;

  private final IEmailBuilderWidget m_warningContent;
  /**
   * Boxed from the constructor's primitive boolean, so it is never null and concatenates as "true"
   * or "false".
   */
  private final Boolean m_highestSeverity;
  private IAppConfig m_app;

  public DataQualityLocalizationClient(
    ILocalizedStrings localizedStrings,
    LanguageCode language,
    IAppConfig app,
    Boolean isView,
    ContentDetails contentDetails,
    String workbookUrl,
    boolean highestSeverity) {
    m_localizedStrings = localizedStrings;
    m_language = language;
    m_app = app;
    m_isView = isView;
    m_contentDetails = contentDetails;
    m_workbookUrl = workbookUrl;
    m_highestSeverity = highestSeverity;
    // This must run after the assignments above, because createIntroductionMessage reads those
    // fields and would see them null if called earlier.
    m_warningContent = createIntroductionMessage();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String introductionText() {
    // The link widget's text ends with "\n\n". replaceFirst changes the first "\n\n" anywhere in
    // the string, so it trims the trailing one to a single newline only when the introduction and
    // link texts contain no earlier "\n\n".
    return m_warningContent.buildText().replaceFirst("\n\n", "\n");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String introductionHtml() {
    // The HTML is returned as the widget built it; the widget escapes the plain text and the link
    // text.
    return m_warningContent.buildHtml();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String severeWarning() {
    return m_localizedStrings.get(SEVERE_WARNING_STRING, m_language);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String standardWarning() {
    return m_localizedStrings.get(STANDARD_WARNING_STRING, m_language);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String permissionRequired() {
    return m_localizedStrings.get(PERMISSION_ERROR, m_language);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String redacted() {
    return m_localizedStrings.get(REDACTED, m_language);
  }

  /**
   * {@inheritDoc}
   */
  @NotNull
  @Override
  public String warningType(String graphWarningType) {
    // The graph's warning type name becomes an indicator enum. Each listed indicator has its own
    // key, and any other indicator falls through to the generic error type string.
    IDataQualityIndicator.IndicatorName indicatorType = IDataQualityIndicator.IndicatorName.fromString(graphWarningType);
    switch (indicatorType) {
      case WARNING:
        return m_localizedStrings.get(WARNING_TYPE, m_language);
      case DEPRECATED:
        return m_localizedStrings.get(DEPRECATED_TYPE, m_language);
      case STALE:
        return m_localizedStrings.get(STALE_TYPE, m_language);
      case MAINTENANCE:
        return m_localizedStrings.get(MAINTENANCE_TYPE, m_language);
      case SENSITIVE_DATA:
        return m_localizedStrings.get(SENSTIVE_TYPE, m_language);
      case EXTRACT_REFRESH_FAILURE:
        return m_localizedStrings.get(EXTRACT_REFRESH_TYPE, m_language);
      case FLOW_RUN_FAILURE:
        return m_localizedStrings.get(FLOW_RUN_FAILURE_TYPE, m_language);
      default:
        return m_localizedStrings.get(ERROR_TYPE, m_language);

    }

  }

  private IEmailBuilderWidget createIntroductionMessage() {
    String localizedContentType;
    String secondIntroductionString;
    String contentUrl;
    // isView is unboxed here, so it must not be null. For a view, the link is the content's own
    // URL plus the telemetry parameters.
    if (m_isView) {
      localizedContentType = m_localizedStrings.get(VIEW, m_language);
      secondIntroductionString = m_localizedStrings.get(INTRODUCTION_VIEW, m_language);
      contentUrl = m_contentDetails.getContentUrl();
      // Example: with content URL "/v" and highestSeverity true, this yields
      // "/v?fromSubscriptionEmail&isSevere=true", and "&:showDataDetails=true" follows when the
      // flag is set.
      contentUrl += TELEMETRY_QUERY_PARAMETERS + m_highestSeverity;

      if (FeatureFlags.isFeatureFlagSet(m_app, "ShowDataDetailsPane")) {
        contentUrl += SHOW_DATA_DETAILS_PANE_PARAMETER + "true";
      }
    } else {
      localizedContentType = m_localizedStrings.get(WORKBOOK, m_language);
      secondIntroductionString = m_localizedStrings.get(INTRODUCTION_WORKBOOK, m_language);
      // For a workbook, the link is the workbook URL passed to the constructor rather than the
      // content URL, but the link text is still the content name.
      contentUrl = m_workbookUrl;
      contentUrl += TELEMETRY_QUERY_PARAMETERS + m_highestSeverity;
    }

    // The localized content type word is passed as an argument when the general introduction
    // string is looked up.
    String firstIntroductionString =
      m_localizedStrings.get(INTRODUCTION_GENERAL, m_language, localizedContentType);
    // The two introduction sentences, joined by a space, become the plain text before the link;
    // the three-argument constructor puts its ": " separator between them and the link.
    return new EmailLinkBuilder(contentUrl, m_contentDetails.getContentName(),
           firstIntroductionString + " " + secondIntroductionString);
  }


}
