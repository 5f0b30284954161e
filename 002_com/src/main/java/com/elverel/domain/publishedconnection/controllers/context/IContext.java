/*
 * Defines what a request context exposes: the request, its actor and site, and a mutable
 * authenticated user slot, as implemented by BaseContext.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.grpc.context.v1.ProtobufActor;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Generic context
 */
public interface IContext<InputT> {
    ProtobufActor getActor();

    Site getSite();

    InputT getRequest();

    IAuthenticatedUser getAuthenticatedUser();

    void setAuthenticatedUser(final IAuthenticatedUser user);
}
