/*
 * Validates a get request: the actor must belong to the named parent site, and the published
 * connection id must parse as a UUID.
 */
package com.elverel.domain.publishedconnection.validation;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ValidationCode;

import org.springframework.stereotype.Component;

@Component
public class GetPublishedConnectionRequestValidator implements
    IPublishedConnectionRequestValidator<GetPublishedConnectionRequest> {

  public Class<GetPublishedConnectionRequest> getInputType() {
    return GetPublishedConnectionRequest.class;
  }

  @Override
  public void validate(final GetPublishedConnectionRequest request) {
    // A site mismatch throws permission denied; a malformed connection id throws
    // OperationArgumentInvalidException with INVALID_PCONN_LUID.
    new ValidationRules<>(request)
        .validateActorSitePermissions(request.getParentSiteLuid())
        .validateLuid("PConn", request.getPconnLuid(), ValidationCode.INVALID_PCONN_LUID);
  }
}
