/*
 * Combines several recipient filters into one that accepts a recipient only when every filter
 * returned by the subclass's getFilters accepts it. Checking stops at the first rejection, which
 * is logged at debug level with the notification id, the recipient id and the rejecting filter's
 * class name.
 */
package com.elverel.domain.usernotifications.channels.filters;

import com.elverel.domain.user.IUser;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompositeRecipientFilter implements IRecipientFilter {
    /**
     * Built from getClass(), so log lines appear under the concrete subclass's name.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    protected abstract List<IRecipientFilter> getFilters();

    @Override
    public boolean accept(Channel channel, UserNotification userNotification, IUser recipient) {
        // allMatch on an empty filter list yields true, so a composite with no filters accepts
        // every recipient.
        return getFilters().stream()
                .allMatch(filter -> {
                    if (!filter.accept(channel, userNotification, recipient)) {
                        m_logger.debug(
                            "UserNotification {} for recipient {} rejected by {}",
                            userNotification.getLuid(),
                            recipient == null ? null : recipient.getId(),
                            filter.getClass().getSimpleName()
                        );

                        return false;
                    }

                    return true;
                });
    }
}
