/*
 * Builds a ThreadContextPopulator for an incoming protobuf request, filling in the request id from
 * the logging context and, when the request carries an actor, that actor's session id and site
 * name.
 */
package com.elverel.domain.publishedconnection.monitoring;

import com.google.protobuf.Message;
import com.vallalor.datacomposition.monitoring.ThreadContextPopulator;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;

import org.slf4j.MDC;
import org.springframework.stereotype.Component;

/**
 * Factory class that will generate a {@link ThreadContextPopulator} from
 * a {@link Message} instance
 */
@Component
public class ThreadContextPopulatorFactory {

  public ThreadContextPopulator createFrom(final Message request) {
    // MDC.get returns null when no "requestId" entry has been set on the current thread, so the
    // populator can start with no request id.
    final ThreadContextPopulator populator =
        ThreadContextPopulator.getNewPopulator().withRequestId(MDC.get("requestId"));

    final ProtobufActor actor = ActorV1Context.get(request);

    // Without an actor only the request id is set.
    if (actor != null) {
      populator.withWorkgroupSessionId(actor.getSessionId());

      // The site LUID is prefixed, so a LUID "abc" becomes the site name "sites/abc".
      populator.withSiteName("sites/" + actor.getSiteLuid());
    }

    return populator;
  }
}
