/*
 * Validates a revision update by checking the published connection carried inside the request, not
 * any top-level fields.
 */
package com.elverel.domain.publishedconnection.validation;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.UpdatePublishedConnectionRevisionRequest;

import org.springframework.stereotype.Component;

@Component
public class UpdatePublishedConnectionRevisionRequestValidator implements
    IPublishedConnectionRequestValidator<UpdatePublishedConnectionRevisionRequest> {

  public Class<UpdatePublishedConnectionRevisionRequest> getInputType() {
    return UpdatePublishedConnectionRevisionRequest.class;
  }

  @Override
  public void validate(final UpdatePublishedConnectionRevisionRequest request) {
    // validatePConnRevision checks the revision id, then the actor's site against the connection's
    // parent site, then the connection and site ids.
    new ValidationRules<>(request)
        .validatePConnRevision(request.getPconn());
  }
}
