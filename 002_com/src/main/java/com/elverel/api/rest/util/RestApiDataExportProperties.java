/*
 * Holds the parsed settings of a data-export request: export type, format, an optional maxAge and
 * a show-command string built from visual filters. The resolver checks query text with the static
 * isSupported methods, which compare case-insensitively against each enum constant's string, then
 * builds this object and sets the show commands afterwards.
 */
package com.elverel.api.rest.util;

public class RestApiDataExportProperties {

  public static enum RestApiDataExportType {
    /**
     * DEFAULT has the same text as SUMMARY, so toString cannot tell the two apart, and a text
     * match on "summary" succeeds on either one.
     */
    SUMMARY("SUMMARY"), DEFAULT("SUMMARY");

    private String m_type;

    private RestApiDataExportType(final String type) {
      m_type = type;
    }

    @Override
    public String toString() {
      return m_type;
    }
  }

  public static enum RestApiDataExportFormat {
    CSV("CSV"), DEFAULT("CSV");

    private String m_format;

    private RestApiDataExportFormat(final String format) {
      m_format = format;
    }

    @Override
    public String toString() {
      return m_format;
    }
  }

  private RestApiDataExportType m_dataExportType;
  private RestApiDataExportFormat m_dataExportFormat;
  private Integer m_maxAge;
  /**
   * Starts empty rather than null because hasShowCommands calls length on it directly.
   */
  private String m_showCommands = "";

  public RestApiDataExportProperties(final RestApiDataExportType det, final RestApiDataExportFormat def,
      final Integer maxAge) {
    m_dataExportType = det;
    m_dataExportFormat = def;
    m_maxAge = maxAge;
  }

  /**
   * Loops over every constant, DEFAULT included; since equalsIgnoreCase(null) is false, a null
   * argument returns false.
   */
  public static boolean isSupportedExportType(final String dataExportTypeParam) {
    for (final RestApiDataExportType det : RestApiDataExportType.values()) {
      if (det.toString().equalsIgnoreCase(dataExportTypeParam)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isSupportedExportFormat(final String dataExportFormatParam) {
    for (final RestApiDataExportFormat det : RestApiDataExportFormat.values()) {
      if (det.toString().equalsIgnoreCase(dataExportFormatParam)) {
        return true;
      }
    }
    return false;
  }

  public RestApiDataExportType getDataExportType() {
    return m_dataExportType;
  }

  public void setDataExportType(final RestApiDataExportType exportType) {
    m_dataExportType = exportType;
  }

  public RestApiDataExportFormat getDataExportFormat() {
    return m_dataExportFormat;
  }

  public void setDataExportFormat(final RestApiDataExportFormat exportFormat) {
    m_dataExportFormat = exportFormat;
  }

  public final String getShowCommandString() {
    return m_showCommands;
  }

  public final void setShowCommandString(final String s) {
    m_showCommands = s;
  }

  public final boolean hasShowCommands() {
    return m_showCommands.length() != 0;
  }

  public Integer getMaxAge() {
    return m_maxAge;
  }
}
