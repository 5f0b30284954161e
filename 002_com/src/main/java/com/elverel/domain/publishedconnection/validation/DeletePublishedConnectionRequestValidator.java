/*
 * Validates a delete request: the actor must belong to the named parent site, and the published
 * connection id must parse as a UUID.
 */
package com.elverel.domain.publishedconnection.validation;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ValidationCode;

import org.springframework.stereotype.Component;

@Component
public class DeletePublishedConnectionRequestValidator implements
    IPublishedConnectionRequestValidator<DeletePublishedConnectionRequest> {

  public Class<DeletePublishedConnectionRequest> getInputType() {
    return DeletePublishedConnectionRequest.class;
  }

  @Override
  public void validate(final DeletePublishedConnectionRequest request) {
    // The site check runs first, so a request for another site fails with permission denied before
    // the connection id is parsed.
    new ValidationRules<>(request)
        .validateActorSitePermissions(request.getParentSiteLuid())
        .validateLuid("PConn", request.getPconnLuid(), ValidationCode.INVALID_PCONN_LUID);
  }
}
