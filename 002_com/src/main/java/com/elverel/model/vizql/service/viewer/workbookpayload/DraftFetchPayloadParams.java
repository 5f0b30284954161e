/*
 * Fetch params for a draft workbook in an authoring context. Construction fails unless isAuthoring
 * is true, isAuthoring reports true, and requests to force the newest revision are ignored. Asking
 * whether a draft may be loaded throws. The class also carries per-session feature flag overrides,
 * which are read for the auto-save flag.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.elverel.model.vizql.service.viewer.FeatureFlagSessionOverrides;

import java.util.Map;
import java.util.Optional;

public class DraftFetchPayloadParams extends AbstractFetchPayloadParams
{
  public static final String WORKBOOK_AUTHORING_AUTO_SAVE_FF = "WebAuthoringAutoSaveEnabled";
  private FeatureFlagSessionOverrides m_sessionFeatureFlags = new FeatureFlagSessionOverrides();
  public final String parentWorkbookLuid;

  public DraftFetchPayloadParams(String publishedContentLuid, boolean isAuthoring)
  {
    if (!isAuthoring)
    {
      throw new IllegalArgumentException("Could not create draft params for non-authoring context");
    }
    parentWorkbookLuid = publishedContentLuid;
  }

  @Override
  public boolean mayAttemptToLoadDraftWorkbook()
  {
    throw new UnsupportedOperationException(
        "Unsupported Reflection: Draft params must only be created in a draft-safe context.");
  }

  @Override
  public void setLoadNewestRevision(final boolean forceLoadLatestPublished)
  {
  }

  @Override
  public boolean isAuthoring()
  {
    return true;
  }

  @Override
  public void setVqlSessionFeatureFlags(FeatureFlagSessionOverrides sessionFeatureFlags)
  {
    m_sessionFeatureFlags = sessionFeatureFlags;
  }
  
  /**
   * Reports the override only when the key is present, so an explicit false comes back as
   * Optional.of(false) while no override gives Optional.empty().
   */
  public Optional<Boolean> workbookAuthoringAutoSaveFeatureFlagOverride()
  {
    Map<String, Boolean> featureFlagOverrides = m_sessionFeatureFlags.getAllOverrides();
    if (featureFlagOverrides.containsKey(WORKBOOK_AUTHORING_AUTO_SAVE_FF))
    {
      return Optional.of(featureFlagOverrides.get(WORKBOOK_AUTHORING_AUTO_SAVE_FF));
    }
    return Optional.empty();
  }
}
