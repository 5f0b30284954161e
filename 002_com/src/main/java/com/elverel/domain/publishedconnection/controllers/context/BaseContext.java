/*
 * Holds one protobuf request with the site it targets and the user acting on it, shared by every
 * request-specific subclass. The site is built once in the constructor from the actor attached to
 * the request, while getActor looks the actor up again on each call.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.google.protobuf.Message;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base context implementation
 */
public abstract class BaseContext<InputT extends Message> implements IContext<InputT> {
    private final InputT m_request;
    private final Site m_requestedSite;
    private IAuthenticatedUser m_user;

    @Autowired
    private IAuthenticationService m_authenticationService;

    protected BaseContext(final InputT request) {
        m_request = request;

        final ProtobufActor actor = ActorV1Context.get(request);
        // UUID.fromString throws IllegalArgumentException for a malformed site LUID, so a bad
        // actor makes construction fail.
        m_requestedSite = Site.newBuilder().withId(actor.getSiteId()).withLuid(UUID.fromString(actor.getSiteLuid())).build();
    }

    @Override
    public InputT getRequest() {
        return m_request;
    }

    @Override
    public ProtobufActor getActor() {
        return ActorV1Context.get(m_request);
    }

    @Override
    public Site getSite() {
        return m_requestedSite;
    }

    @Override
    public IAuthenticatedUser getAuthenticatedUser() {
        // Null until setAuthenticatedUser has been called.
        return m_user;
    }

    @Override
    public void setAuthenticatedUser(final IAuthenticatedUser user) {
        m_user = user;
    }
}
