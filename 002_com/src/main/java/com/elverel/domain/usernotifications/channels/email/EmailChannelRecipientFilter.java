/*
 * Recipient filter for the email channel, registered under the emailChannel qualifier. It places
 * one filter, the bean qualified emailAddress, into CompositeRecipientFilter, which gets its list
 * from getFilters.
 */
package com.elverel.domain.usernotifications.channels.email;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.usernotifications.channels.filters.CompositeRecipientFilter;
import com.elverel.domain.usernotifications.channels.filters.IRecipientFilter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Qualifier("emailChannel")
class EmailChannelRecipientFilter extends CompositeRecipientFilter {

    private final List<IRecipientFilter> m_filters;

    @Autowired
    EmailChannelRecipientFilter(@Qualifier("emailAddress") IRecipientFilter emailAddressFilter) {
        // Fixed one-element list; Guava's ImmutableList.of throws on a null filter.
        m_filters = ImmutableList.of(emailAddressFilter);
    }

    @Override
    protected List<IRecipientFilter> getFilters() {
        return m_filters;
    }
}
