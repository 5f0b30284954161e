package com.elverel.domain.content.sharing.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.service.observers.IUserChangeMetadata;
import com.elverel.domain.user.service.observers.IUserChangesObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A change observer implementation to process user delete events for the sharing service. Share actions from users that are deleted
 * are updated.
 */
@Component
@UseDelayedInstantiationProxy(justification = "For an unresolvable circular reference for smtpEmailService in sharingService")
public class SharingUserEventObserver implements IUserChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(SharingUserEventObserver.class);

    /**
     * Set once by the constructor and not changed afterwards.
     */
    private ISharingService m_sharingService;

    /**
     * Initializes a new instance of {@link SharingUserEventObserver}.
     *
     * @param sharingService the sharingService to be used with this observer to update share actions from users that are deleted.
     */
    @Autowired
    public SharingUserEventObserver(ISharingService sharingService)
    {
        m_sharingService = sharingService;
    }

    /**
     * Handles DELETE only; every other action type is logged and ignored.
     */
    @Override
    public void notify(IUserChangeMetadata metadata)
    {
        m_logger.debug("Received user change event of type " + metadata.getActionType());

        // This switches on the action type, not a change event type, and a null value throws
        // NullPointerException.
        switch (metadata.getActionType())
        {
            case DELETE:
                // With no old user state there is nothing to update, so such a delete event is
                // silently skipped.
                if (metadata.getOldUserState().isPresent()) {
                    // The deleted user's share actions are updated rather than deleted; the old
                    // state is cast to IUser for the service call.
                    m_sharingService.updateSharedActionForDeletedUser((IUser) metadata.getOldUserState().get());
                }
                break;
            default:
                break;
        }
    }
}
