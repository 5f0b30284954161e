/*
 * Describes a failed flow run as an immutable set of error fields: message, error source, status
 * code, error code, service name, error type and exception class name. Instances come from two
 * places. fromTableauRuntimeException reads the fields off a thrown exception and its server
 * status info. The nested Builder starts every field at a default and lets callers override any of
 * them.
 */
package com.elverel.domain.content.flows.metadata;

import com.google.common.base.Strings;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.annotation.Nonnull;

public final class FlowRunErrorInfo {
  private final String m_message;
  private final TableauErrorSource m_errorSource;
  private final TableauStatusCode m_statusCode;
  private final String m_serviceName;
  private final String m_flowRunErrorType;
  private final TableauErrorCode m_errorCode;
  private final String m_exceptionClassName;

  private FlowRunErrorInfo(String message, TableauErrorSource errorSource, TableauStatusCode statusCode,
                           TableauErrorCode errorCode, String serviceName, String flowRunErrorType, String exceptionClassName) {
    m_message = message;
    m_errorSource = errorSource;
    m_statusCode = statusCode;
    m_errorCode = errorCode;
    m_serviceName = serviceName;
    m_flowRunErrorType = flowRunErrorType;
    m_exceptionClassName = exceptionClassName;
  }

  /**
   * Null message and service name become empty strings; error source, status code and error code
   * pass through exactly as the status info returns them.
   */
  public static FlowRunErrorInfo fromTableauRuntimeException(TableauRuntimeException e) {
    // The status info is used without a null check, so the exception must carry one.
    ServerStatusInfo serverStatusInfo = e.getServerStatusInfo();

    // The error type and class name start as "Error" and the exception's simple class name, and
    // are replaced from the aux attributes only when that map exists; for example, a FooException
    // with no aux attributes yields "Error" and "FooException".
    String flowRunErrorType = "Error", exceptionClassName = e.getClass().getSimpleName();
    if (serverStatusInfo.getAuxAttrs() != null) {
      // Both values are cast to String, so a non-string value under either key throws
      // ClassCastException.
      flowRunErrorType = (String) serverStatusInfo.getAuxAttrs().getOrDefault("FlowRunErrorType", "Error");
      exceptionClassName = (String) serverStatusInfo.getAuxAttrs().getOrDefault("FlowRunErrorExceptionClass", e.getClass().getSimpleName());
    }

    return new FlowRunErrorInfo(
      Strings.nullToEmpty(e.getMessage()),
      serverStatusInfo.getTableauErrorSource(),
      serverStatusInfo.getTableauStatusCode(),
      serverStatusInfo.getTableauErrorCode(),
      Strings.nullToEmpty(serverStatusInfo.getServiceName()),
      flowRunErrorType,
      exceptionClassName);
  }

  public String getMessage() {
    return m_message;
  }

  public TableauErrorSource getErrorSource() {
    return m_errorSource;
  }

  public TableauStatusCode getStatusCode() {
    return m_statusCode;
  }

  public TableauErrorCode getErrorCode() {
    return m_errorCode;
  }

  public String getServiceName() {
    return m_serviceName;
  }

  public String getFlowRunErrorType() {
    return m_flowRunErrorType;
  }

  public String getExceptionClassName() {
    return m_exceptionClassName;
  }

  /**
   * The defaults let a caller build a usable error with no setters: empty message and class name,
   * NeedsClassification source, UNKNOWN status, service name "RunFlowWorker", type "Error" and a
   * fixed default error code.
   */
  public static class Builder {
    private String m_message = "";
    private TableauErrorSource m_errorSource = TableauErrorSource.NeedsClassification;
    private TableauStatusCode m_statusCode = TableauStatusCode.UNKNOWN;
    private String m_serviceName = "RunFlowWorker";
    private String m_flowRunErrorType = "Error";
    private TableauErrorCode m_errorCode = new TableauErrorCode(-182764300);
    private String m_exceptionClassName = "";

    public Builder setMessage(@Nonnull String message) {
      m_message = message;
      return this;
    }

    public Builder setErrorSource(@Nonnull TableauErrorSource errorSource) {
      m_errorSource = errorSource;
      return this;
    }

    public Builder setStatusCode(@Nonnull TableauStatusCode statusCode) {
      m_statusCode = statusCode;
      return this;
    }

    public Builder setServiceName(@Nonnull String serviceName) {
      m_serviceName = serviceName;
      return this;
    }

    public Builder setFlowRunErrorType(@Nonnull String flowRunErrorType) {
      m_flowRunErrorType = flowRunErrorType;
      return this;
    }

    public Builder setErrorCode(@Nonnull TableauErrorCode errorCode) {
      m_errorCode = errorCode;
      return this;
    }

    public Builder setExceptionClassName(@Nonnull String exceptionClassName) {
      m_exceptionClassName = exceptionClassName;
      return this;
    }

    public FlowRunErrorInfo build() {
      return new FlowRunErrorInfo(
        m_message,
        m_errorSource,
        m_statusCode,
        m_errorCode,
        m_serviceName,
        m_flowRunErrorType,
        m_exceptionClassName);
    }
  }
}
