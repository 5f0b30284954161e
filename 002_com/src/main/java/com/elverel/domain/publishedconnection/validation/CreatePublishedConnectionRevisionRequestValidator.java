/*
 * Validates a create-revision request by checking only that the caller's actor belongs to the
 * parent site the request names.
 */
package com.elverel.domain.publishedconnection.validation;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.CreatePublishedConnectionRevisionRequest;

import org.springframework.stereotype.Component;

@Component
public class CreatePublishedConnectionRevisionRequestValidator implements
    IPublishedConnectionRequestValidator<CreatePublishedConnectionRevisionRequest> {

  /**
   * Reports the protobuf request class that this validator handles.
   */
  public Class<CreatePublishedConnectionRevisionRequest> getInputType() {
    return CreatePublishedConnectionRevisionRequest.class;
  }

  @Override
  public void validate(final CreatePublishedConnectionRevisionRequest request) {
    // A parent site LUID that differs from the actor's site LUID throws
    // OperationPermissionDeniedException; no id format is checked here.
    new ValidationRules<>(request)
        .validateActorSitePermissions(request.getParentSiteLuid());
  }
}
