package com.elverel.domain.content.metrics.util;

import com.vallalor.grpc.context.v1.ProtobufActor;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper class to create a ProtobufActor object out of an IAuthenticatedUser for
 * the purpose of communicating with external Metrics services.
 */
@Component
public class MetricsEdgeActorFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsEdgeActorFactory.class);

    private ISessionService m_sessionService;

    @Autowired
    public MetricsEdgeActorFactory(ISessionService sessionService) {
        m_sessionService = sessionService;
    }

    /**
     * Maybe create a ProtobufActor backed by a new session from the sessionService,
     * used to communicate with external Metrics services.
     *
     * @param userId - The user ID associated with this session.
     * @return the actor, or empty if no session could be created for the user.
     */
    public Optional<ProtobufActor> maybeCreateActorWithSession(int userId) {
        // These are the three steps we need to do to get the actor:

        // 1. Create a session for the actor.
        Optional<ISession> maybeSession = maybeCreateSession(userId);
        // 2. Get the user corresponding to the above session we just created.
        // 3. Convert the IAuthenticatedUser into a ProtobufActor
        return maybeSession
                .map(m_sessionService::getAuthenticatedUserFromSession)
                .map(MetricsEdgeActorFactory::createActorFromAuthenticatedUser);
    }

    /**
     * Only MissingDataException becomes an empty result; any other exception from
     * createSessionForUser propagates to the caller.
     */
    private Optional<ISession> maybeCreateSession(int userId) {
        try {
            ISession session = m_sessionService.createSessionForUser(userId, false);
            LOGGER.info(String.format("Created a session for user ID %d to communicate with external Metrics services", userId));
            return Optional.of(session);
        } catch (MissingDataException e) {
            // Logged at info because a failure here only skips this notification.
            LOGGER.info(String.format("Error creating a session for user ID %d, skipping notification", userId), e);
            return Optional.empty();
        }
    }

    /**
     * The session id copied here ties the actor to the session just created. The user, site and
     * name come from that same authenticated user.
     */
    public static ProtobufActor createActorFromAuthenticatedUser(IAuthenticatedUser user) {
        return ProtobufActor.newBuilder()
                .setUserId(user.getUserId())
                .setSiteId(user.getSiteId())
                .setUsername(user.getName())
                .setSessionId(user.getSessionId())
                .build();
    }

}
