/*
 * Turns a canonical connection-type name into a ConnectionType that carries that name and a
 * display name taken from the connection types service for the configured locale. The display name
 * falls back from the tenant's locale code to en_US, and then to the canonical name itself, with
 * warnings logged along the way. Only the case where the service returns no settings at all is
 * fatal; it throws an unchecked exception.
 */
package com.elverel.dashboard.starters.servicecall;

import com.elverel.dashboard.starters.WorkbookTemplate;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.content.IConnectionTypesService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for converting connection type canonical names to objects that
 * include the canonical name and the name that should be displayed to the user.
 */
public class WorkbookTemplateConnectionTypeBuilder {

  /**
   * Fallback locale code, tried when the tenant's locale has no display name.
   */
  private static final String ENGLISH_US_LANGUAGE = "en_US";
  private Logger m_logger = LoggerFactory.getLogger(WorkbookTemplateConnectionTypeBuilder.class);

  private final LocalizationInfo m_localizationInfo;
  private final IConnectionTypesService m_connectionTypesService;

  public WorkbookTemplateConnectionTypeBuilder(IConnectionTypesService connectionService, LocalizationInfo localizationInfo) {
    m_connectionTypesService = connectionService;
    m_localizationInfo = localizationInfo;
  }

  public WorkbookTemplate.ConnectionType build(String type) {
    return new WorkbookTemplate.ConnectionType(type, getDisplayName(type));
  }

  /**
   * A null settings object throws an unchecked exception, which the list builders catch per
   * element so the template is skipped.
   */
  private String getDisplayName(String type) {
    IConnectionTypesService.OAuthCredentialTypeInfo connectionSettings =
        m_connectionTypesService.getOAuthConnectionSettings(type);
    if(connectionSettings == null) {
      throw new CouldNotFindConnectionSettingsException(type);
    }
    return determineDisplayNameFromCredentialTypeInfo(connectionSettings, type);
  }

  private String determineDisplayNameFromCredentialTypeInfo(IConnectionTypesService.OAuthCredentialTypeInfo connectionSettings, String type) {
    if(connectionSettings.displayNameMaps == null) {
      // Not fatal: warn and fall back to the canonical name.
      m_logger.warn("No display names for " + type);
      return type;
    }
    // The lookup uses the locale code, while the warning below logs the language code.
    String displayName = connectionSettings.getDisplayName(m_localizationInfo.getLocaleCode());
    if(displayName != null) {
      return displayName;
    }

    m_logger.warn("Could not find display name for language " +
        m_localizationInfo.getLanguageCode() +
        " for " + type);
    // Example: if the tenant locale is fr_FR and has no entry, en_US is tried next. If that is
    // also missing, the canonical name such as "mysql" is returned unchanged.
    displayName = connectionSettings.getDisplayName(ENGLISH_US_LANGUAGE);
    if(displayName != null) {
      return displayName;
    }
    return type;
  }

  /**
   * Extends RuntimeException, so build and getDisplayName need no throws clause. It is an inner,
   * non-static class.
   */
  class CouldNotFindConnectionSettingsException extends RuntimeException {
    public CouldNotFindConnectionSettingsException(String type) {
      super("Could not find connection settings for " + type);
    }
  }
}
