/*
 * Resolves a site's commenting and mention flags in two steps: validateAndSanitize fills any null
 * flag, then saveSetting writes the flags to the site. A null flag is taken from the existing
 * site, or defaults to true for a new site. saveSetting forces both flags off unless the site's
 * user visibility is FULL. saveSetting and the getters unbox the flags, so validateAndSanitize
 * must run first or a null flag throws.
 */
package com.elverel.domain.site.settings;

import com.elverel.domain.site.UserVisibility;
import com.elverel.domain.site.entity.Site;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CommentingSiteSetting implements ISiteSetting
{
  private static final Logger LOGGER = LoggerFactory.getLogger(CommentingSiteSetting.class);
  private static final boolean DEFAULT_SETTING = true;

  private Boolean m_commentingEnabled;
  private Boolean m_commentingMentionsEnabled;

  CommentingSiteSetting(Boolean commentingEnabled, Boolean commentingMentionsEnabled)
  {
    m_commentingEnabled = commentingEnabled;
    m_commentingMentionsEnabled = commentingMentionsEnabled;
  }

  @Override
  public void validateAndSanitize(@Nonnull Site site, boolean isExistingSite)
  {
    // For an existing site, a missing request value keeps the site's current flag; a request that
    // sets only mentions leaves commenting as it is stored.
    if (isExistingSite)
    {
      m_commentingEnabled = Optional.ofNullable(m_commentingEnabled).orElse(site.isCommentingEnabled());
      m_commentingMentionsEnabled = Optional.ofNullable(m_commentingMentionsEnabled).orElse(site.isCommentingMentionsEnabled());
    }
    else
    {
      m_commentingEnabled = Optional.ofNullable(m_commentingEnabled).orElse(DEFAULT_SETTING);
      m_commentingMentionsEnabled = Optional.ofNullable(m_commentingMentionsEnabled).orElse(DEFAULT_SETTING);
    }
  }

  @Override
  public void saveSetting(@Nonnull Site site)
  {
    site.setCommentingEnabled(m_commentingEnabled && site.getUserVisibility() == UserVisibility.FULL);
    // Mentions depend on commenting: when commenting is false, mentions are saved false even if
    // they were requested true.
    site.setCommentingMentionsEnabled(m_commentingEnabled && m_commentingMentionsEnabled  && site.getUserVisibility() == UserVisibility.FULL);
    if (site.getUserVisibility() != UserVisibility.FULL)
    {
      LOGGER.debug("Setting isCommentingEnabled and isCommentingMentionsEnabled " +
              "are disabled when UserVisibility is {}", site.getUserVisibility().toString());
    }
  }

  public boolean getCommentingEnabled()
  {
      return m_commentingEnabled;
  }
  public boolean getCommentingMentionsEnabled()
  {
      return m_commentingMentionsEnabled;
  }
}
