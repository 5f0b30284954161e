/*
 * Immutable bundle of the settings for publishing a flow, as taken by IFlowService.publishFlow and
 * publishFlowFromDraft. Every field is final and set once in a constructor, and each getter only
 * returns its field. The shorter constructor fills in defaults and hands off to the full one.
 */
package com.elverel.domain.content.flows;

import javax.annotation.Nonnull;

public class PublishFlowParams {
  private final String m_filePath;
  private final Integer m_projectId;
  private final String m_name;
  private final String m_description;
  private final boolean m_allowOverwrite;
  private final String m_languageCode;
  private final String m_keychain;
  private final FlowKind m_flowKind;
  private final boolean m_hidden;

  public PublishFlowParams(
    @Nonnull String filePath,
    @Nonnull Integer projectId,
    @Nonnull String name,
    @Nonnull String description,
    @Nonnull boolean allowOverwrite,
    @Nonnull String languageCode,
    @Nonnull String keychain
  ) {
    // Passes isHidden as false and FlowKind.CLASSIC, so callers of this form always get a visible
    // classic flow; the full constructor takes isHidden before flowKind.
    this(filePath, projectId, name, description, allowOverwrite, languageCode, keychain, false,
      FlowKind.CLASSIC);
  }

  public PublishFlowParams(
    @Nonnull String filePath,
    @Nonnull Integer projectId,
    @Nonnull String name,
    @Nonnull String description,
    @Nonnull boolean allowOverwrite,
    @Nonnull String languageCode,
    @Nonnull String keychain,
    @Nonnull boolean isHidden,
    @Nonnull FlowKind flowKind
  ) {
    m_filePath = filePath;
    m_projectId = projectId;
    m_name = name;
    m_description = description;
    m_allowOverwrite = allowOverwrite;
    m_languageCode = languageCode;
    m_keychain = keychain;
    m_flowKind = flowKind;
    // The isHidden argument is stored here and read back through getHidden.
    m_hidden = isHidden;
  }

  public String getFilePath() {
    return m_filePath;
  }

  public Integer getProjectId() {
    return m_projectId;
  }

  public String getName() {
    return m_name;
  }

  public String getDescription() {
    return m_description;
  }

  public boolean getAllowOverwrite() {
    return m_allowOverwrite;
  }

  public String getLanguageCode() {
    return m_languageCode;
  }

  public String getKeychain() {return m_keychain;}

  public boolean getHidden() {
    return m_hidden;
  }

  public FlowKind getFlowKind() {
    return m_flowKind;
  }
}
