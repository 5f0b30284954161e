/*
 * Validates a revision get request, where the published connection id may be left out by sending
 * "-" but the revision id must always parse as a UUID.
 */
package com.elverel.domain.publishedconnection.validation;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ValidationCode;

import org.springframework.stereotype.Component;

@Component
public class GetPublishedConnectionRevisionRequestValidator implements
    IPublishedConnectionRequestValidator<GetPublishedConnectionRevisionRequest> {

  public Class<GetPublishedConnectionRevisionRequest> getInputType() {
    return GetPublishedConnectionRevisionRequest.class;
  }

  @Override
  public void validate(final GetPublishedConnectionRevisionRequest request) {
    // Using validateLuidIfExists lets a connection id of "-" pass untouched, while any other value
    // must still be a valid UUID.
    new ValidationRules<>(request)
        .validateActorSitePermissions(request.getParentSiteLuid())
        .validateLuidIfExists("PConn", request.getPconnLuid(), ValidationCode.INVALID_PCONN_LUID)
        .validateLuid("Revision", request.getRevisionLuid(), ValidationCode.INVALID_REVISION_LUID);
  }
}
