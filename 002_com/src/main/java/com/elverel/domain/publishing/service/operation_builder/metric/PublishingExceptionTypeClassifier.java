package com.elverel.domain.publishing.service.operation_builder.metric;

import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * This class determines if a publishing exception - during a failure -  was due to
 * something that the client could resolve, or a system error
 * (it is used to annotate the failure counter with the appropriate exception type).
 */
class PublishingExceptionTypeClassifier implements Function<Exception, PublishingExceptionTypeClassifier.PublishingExceptionType> {

  /**
   * Written to the failure metric as errorType.
   */
  public enum PublishingExceptionType { ClientResolvable, SystemError }

  private final List<Class<?>> m_clientResolvableExceptions;

  public PublishingExceptionTypeClassifier() {
    m_clientResolvableExceptions = createClientResolvableExceptionsList();
  }

  @Override
  public PublishingExceptionType apply(Exception e) {
    if (isClientResolvableException(e)) {
      return PublishingExceptionType.ClientResolvable;
    } else {
      return PublishingExceptionType.SystemError;
    }
  }

  /**
   * The checks run in order: listed classes first, then IStatusException, then IErrorInfoSource.
   * If an exception implements both interfaces, its ServerStatusInfo alone decides the result.
   */
  private boolean isClientResolvableException(Exception providedException) {

    // Check against the list of well known client resolvable exceptions
    for (Class<?> exceptionClass : m_clientResolvableExceptions) {
      // Uses isAssignableFrom, so subclasses of listed exceptions also count as client resolvable,
      // unlike the exact-class error code lookup.
      if (exceptionClass.isAssignableFrom(providedException.getClass())) return true;
    }

    // If the exception implements IStatusException, then we can get a ServerStatusInfo
    // object and inspect its error source.
    if (providedException instanceof IStatusException) {

      ServerStatusInfo serverStatusInfo = ((IStatusException)providedException).getServerStatusInfo();

      // Only the Client, Content and DataSource sources count as client resolvable; every other
      // source counts as a system error.
      switch (serverStatusInfo.getTableauErrorSource()) {
        case Client:
        case Content:
        case DataSource: return true;
        default: return false;
      }

      // If the exception instead implements IErrorInfoSource, then it
      // can return an IErrorInfo object, whose error source we can read.
    } else if (providedException instanceof IErrorInfoSource) {

      IErrorInfo errorInfo = ((IErrorInfoSource)providedException).getErrorInfo();

      // A null IErrorInfo gives no error source, so the exception is treated as a system error.
      if (errorInfo != null) {
        switch (errorInfo.getErrorSource()) {
          case CLIENT:
          case CONTENT:
          case DATASOURCE:
            return true;
          default: break;
        }
      }

      return false;

    } else {
      // If we could not get error information from the exception, then
      // it is indeterminate: so, we'll assume that it is not resolvable by the client.
      return false;
    }

  }

  /**
   * Adding a class here makes it and all of its subclasses client resolvable.
   */
  private static List<Class<?>> createClientResolvableExceptionsList() {
    List<Class<?>> exceptions = new ArrayList<>();
    exceptions.add(ConcurrentUpdateException.class);
    exceptions.add(NotFoundException.class);
    exceptions.add(PermissionDeniedException.class);

    return exceptions;
  }

}
