/*
 * Sends each published-connection change to the message bus in up to two forms, under a gRPC
 * context that carries the acting user. publish resolves the site LUID, obtains that context, and
 * inside it asks MessageBusConverter for the messages. The change notice goes through
 * MessageBusClient only for ACTIVE revisions, while the PublishRequest goes through the generated
 * IMessageBusService client on each call that reaches it. Failures while publishing are logged and
 * not rethrown.
 */
package com.elverel.domain.content.publishedconnections.messagebus;

import com.google.common.base.Strings;
import com.google.protobuf.Any;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.vallalor.messagebus.service.v1.PublishRequest;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import io.grpc.Context;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishedConnectionMessageBusPublisher {
    protected Logger m_logger = LoggerFactory.getLogger(getClass());
    protected static final String VIRTUAL_CONNECTION_CHANGE_EVENTS = "virtual-connection-change-events";
    private final IMessageBusService m_messageBusService;
    private final ISiteService m_siteService;
    private final MessageBusConverter m_messageBusConverter;
    private final MessageBusClient m_messageBusClient;

    @Autowired
    public PublishedConnectionMessageBusPublisher(ProxyClientFactory clientFactory, ISiteService siteService,
            MessageBusConverter messageBusConverter) {
        // The proxy implementation is generated from the annotated interface, and the
        // MessageBusClient instance is obtained under this class's name.
        m_messageBusService = clientFactory.createClient(IMessageBusService.class);
        m_siteService = siteService;
        m_messageBusConverter = messageBusConverter;
        m_messageBusClient = MessageBusClient.getInstance(PublishedConnectionMessageBusPublisher.class.getName());
    }

    public void publish(IAuthenticatedUser user, UUID pconnLuid, UUID revisionLuid,
            RevisionType revisionType, PublishedConnectionEventType eventType) {
        // The site lookup and the log text are built outside the try, so an exception from getSite
        // or getLuid reaches the caller instead of being logged here.
        ISite site = m_siteService.getSite(user.getSiteId());
        String siteLuid = site.getLuid();
        String eventLogInfo = String.format("{eventType: %s, pconnLuid: %s}", eventType, pconnLuid);
        try {
            Context context = getCurrentAuthContext(user);
            // Context.call runs the lambda with this context current, so the actor is in effect
            // for both message bus calls. It declares Exception, which the catch below handles.
            context.call(() -> {
                // A null revision LUID is passed on as a null string rather than being converted.
                String revisionLuidStr = revisionLuid == null ? null : revisionLuid.toString();
                // Publish change type message (only to change-events if it's the active revision)
                if (revisionType == RevisionType.ACTIVE) {
                    Any request = m_messageBusConverter.buildChangeTypeProto(siteLuid, pconnLuid.toString(),
                            revisionLuidStr, eventType);
                    m_messageBusClient.publish(VIRTUAL_CONNECTION_CHANGE_EVENTS, request);
                }

                // Publish the Published Connection event message
                PublishRequest pconnRequest = m_messageBusConverter.buildPublishRequestProto(siteLuid,
                        pconnLuid.toString(), revisionLuidStr, eventType);
                // The PublishResponse is not inspected: any return without an exception counts as
                // success, and the lambda's SUCCESS value is not used by the caller.
                m_messageBusService.publish(pconnRequest);
                return PublishResponseCode.SUCCESS;
            });
        } catch (Exception e) {
            // Returning here skips the success log, so a call that gets past the site lookup
            // writes one of the two log lines.
            m_logger.error(String.format("Exception received from publishing published connection event %s", eventLogInfo), e);
            return;
        }
        m_logger.info("Published event {} successfully", eventLogInfo);
    }

    /**
     * Reuses the current gRPC context when ActorV1Context.get returns an actor. Otherwise it
     * builds a ProtobufActor from the user's ids, name and session and returns the context that
     * ActorV1Context.with yields for it.
     */
    private Context getCurrentAuthContext(IAuthenticatedUser authUser) {
        if (ActorV1Context.get() == null) {
            ProtobufActor.Builder actorBuilder = ProtobufActor.newBuilder()
                    .setUserId(authUser.getUserId())
                    .setSiteId(authUser.getSiteId());
            // Fall back to a default username when the user has none
            String name = authUser.getName();
            actorBuilder.setUsername(Strings.isNullOrEmpty(name) ? "PublishedConnection-DefaultUsername" : name);
            // The session id is set only when it is non-empty, and the field stays unset
            // otherwise.
            if (!Strings.isNullOrEmpty(authUser.getSessionId())) {
                actorBuilder.setSessionId(authUser.getSessionId());
            }
            return ActorV1Context.with(actorBuilder.build());
        }
        return Context.current();
    }
}
