/*
 * Carries an extract update request's params, user and language through the PublishingContext
 * base, plus its own post-processing context.
 */
package com.elverel.domain.publishing.extracts;

import com.vallalor.publishing.orchestration.api.PublishingContext;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext;
import com.elverel.domain.publishing.workbook.PublishingPostProcessingContext;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Holds the parsed {@link UpdateExtractParams} parameters for updating an extract in Tableau.
 */
public class UpdateExtractContext extends PublishingContext<UpdateExtractParams, IAuthenticatedUser, LanguageCode> {
  /**
   * Created with each context and returned as the same instance by every getter call, so all steps
   * handling one update share it.
   */
  private final IPublishingPostProcessingContext m_postProcessingContext = new PublishingPostProcessingContext();

  public UpdateExtractContext(UpdateExtractParams extractParams, IAuthenticatedUser authenticatedUser,
    LanguageCode languageCode) {
    super(extractParams, authenticatedUser, languageCode);
  }

  public IPublishingPostProcessingContext getPostProcessingContext() {
    return m_postProcessingContext;
  }
}
