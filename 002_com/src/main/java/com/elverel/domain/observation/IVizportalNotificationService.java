/*
 * Declares publishing of topic events with their parameters, either plainly or across sites for an
 * authenticated user.
 */
package com.elverel.domain.observation;

import com.elverel.domain.user.IAuthenticatedUser;

public interface IVizportalNotificationService
{
    void publish( Topic topic, IVizportalNotificationEventParams eventParams );

    void publishCrossSite( IAuthenticatedUser authUser, Topic topic, IVizportalNotificationEventParams eventParams );
}
