/*
 * Carries the site's commenting switches: whether commenting is enabled and whether mentions in
 * comments are enabled. Jackson can build it from JSON properties named commentingEnabled and
 * commentingMentionsEnabled.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteCommentingSettingsViewModel
{
    /**
     * Boxed Booleans, so a property missing from the JSON, or the no-argument constructor, leaves
     * the value null rather than false.
     */
    private Boolean m_commentingEnabled;
    private Boolean m_commentingMentionsEnabled;

    public SiteCommentingSettingsViewModel()
    {

    }

    @JsonCreator
    public SiteCommentingSettingsViewModel(@JsonProperty("commentingEnabled") Boolean commentingEnabled,
                                           @JsonProperty("commentingMentionsEnabled") Boolean commentingMentionsEnabled)
    {
        m_commentingEnabled = commentingEnabled;
        m_commentingMentionsEnabled = commentingMentionsEnabled;
    }

    public Boolean isCommentingEnabled()
    {
        return m_commentingEnabled;
    }

    public Boolean isCommentingMentionsEnabled()
    {
        return m_commentingMentionsEnabled;
    }
}
