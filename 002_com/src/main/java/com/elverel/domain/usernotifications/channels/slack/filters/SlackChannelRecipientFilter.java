/*
 * Composite recipient filter registered under the "slackChannel" qualifier. Its only member is the
 * filter qualified "slackRecipient", which it hands to CompositeRecipientFilter through
 * getFilters.
 */
package com.elverel.domain.usernotifications.channels.slack.filters;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.usernotifications.channels.filters.CompositeRecipientFilter;
import com.elverel.domain.usernotifications.channels.filters.IRecipientFilter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Qualifier("slackChannel")
class SlackChannelRecipientFilter extends CompositeRecipientFilter {

    private final List<IRecipientFilter> m_filters;

    @Autowired
    SlackChannelRecipientFilter(@Qualifier("slackRecipient") IRecipientFilter slackRecipientFilter) {
        // The immutable list is built once, so every getFilters call returns the same one-element
        // list and callers cannot alter it.
        m_filters = ImmutableList.of(slackRecipientFilter);
    }
    @Override
    protected List<IRecipientFilter> getFilters() {
        return m_filters;
    }
}
