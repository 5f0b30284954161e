package com.elverel.domain.linkedtasks;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Simple component allowing the LinkedTaskService to discover implementations of the
 * ILinkedTaskContentService interface to perform operations on LinkedTaskStepEntities.
 */
@Component
public class LinkedTaskContentServiceFactory {

  protected Logger m_logger = LoggerFactory.getLogger(LinkedTaskContentServiceFactory.class);

  private Map<ILinkedTaskStep.ContentType, ILinkedTaskContentService> m_contentTypeToServiceMap;

  /**
   * Spring injects every ILinkedTaskContentService bean here. The lookup map is built once and is
   * unmodifiable afterwards.
   */
  @Autowired
  public LinkedTaskContentServiceFactory(List<ILinkedTaskContentService> contentServices) {
    m_contentTypeToServiceMap = getContentTypeToServiceMap(contentServices);
  }


  /**
   * Receives a list of implementations of the ILinkedTaskContentService interface and maps each
   * implementation to the type of content that it handles.
   *
   * @param contentServices The list of ILinkedTaskContentService implementations.
   * @return Map of linked task content types to their respective ILinkedTaskContentService
   * implementations.
   */
  private Map<ILinkedTaskStep.ContentType, ILinkedTaskContentService> getContentTypeToServiceMap(
      List<ILinkedTaskContentService> contentServices) {

    // Collectors.toMap throws IllegalStateException on a duplicate key, so two services reporting
    // the same content type fail construction. Each service is logged before the collect runs.
    return Collections.unmodifiableMap(
      contentServices.stream()
        .map(service -> {
          m_logger.info("Discovered linked task content service: " + service.getHandledContentType().toString());
          return service;
        })
        .collect(
          Collectors.toMap(
            ILinkedTaskContentService::getHandledContentType,
            service -> service
          )
        )
    );
  }


  /**
   * Throws rather than returning null, so callers never get null for an unregistered type.
   */
  ILinkedTaskContentService getContentService(ILinkedTaskStep.ContentType contentType) {
    ILinkedTaskContentService service = m_contentTypeToServiceMap.get(contentType);
    if (service == null) {
      throw new RuntimeException("Unable to find linked task content service for type: " + contentType);
    }

    return service;
  }

  LinkedTaskFlowService getLinkedTaskFlowService() {
    ILinkedTaskContentService service = getContentService(ILinkedTaskStep.ContentType.Flow);
    // getContentService never returns null, so the throw below is reached only when a Flow service
    // of another class is registered.
    if (service != null && service instanceof LinkedTaskFlowService ) {
      return (LinkedTaskFlowService) service;
    }

    throw new RuntimeException("Unable to find linked task flow service.");
  }
}
