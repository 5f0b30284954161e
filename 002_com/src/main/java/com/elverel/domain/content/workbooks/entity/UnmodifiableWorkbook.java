/*
 * Builds a read-only snapshot of another Workbook. Six setters (id, display tabs, name, repository
 * URL, views and show-toolbar) are overridden to throw UnsupportedOperationException, and the
 * other inherited setters are left as they are.
 */
package com.elverel.domain.content.workbooks.entity;

import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.List;

/**
 * Read-only copy of a workbook; every supported setter throws.
 */
public class UnmodifiableWorkbook extends Workbook {
  /**
   * Writes the protected fields directly because the overridden setters would throw. Only these
   * eight fields are copied and the rest keep their defaults. The views list is the same reference
   * that the source's getViews returned.
   */
  public UnmodifiableWorkbook(final Workbook other) {
    m_displayTabs = other.getDisplayTabs();
    m_name = other.getName();
    m_repositoryUrl = other.getRepositoryUrl();
    m_views = other.getViews();
    m_showToolbar = other.getShowToolbar();
    m_id = other.getId();

    final EncryptedAttribute otherEmbeddedAndAssetKey = other.getEmbeddedAndAssetKey();
    m_embedded = otherEmbeddedAndAssetKey.getEncryptedText();
    m_assetKeyId = otherEmbeddedAndAssetKey.getAssetKeyId();
  }

  @Override
  public void setId(final Integer id) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setDisplayTabs(final Boolean setDisplayTabs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setName(final String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setRepositoryUrl(final String repositoryUrl) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setViews(final List<View> views) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setShowToolbar(final Boolean showToolbar) {
    throw new UnsupportedOperationException();
  }
}
