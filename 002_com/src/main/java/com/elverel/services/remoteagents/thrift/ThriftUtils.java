package com.elverel.services.remoteagents.thrift;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for Thrift.
 */
public final class ThriftUtils {
  private static final Logger LOGGER = LoggerFactory.getLogger(ThriftUtils.class);
  
  /** ISO 8601 date-time format with millisecond precision, in GMT. */
  public static final SimpleDateFormat ISO8601_FORMAT;
  
  private ThriftUtils() { }
  
  static {
    // The pattern has no zone suffix, so GMT is implied rather than printed. For example, 0 ms
    // formats as 1970-01-01T00:00:00.000.
    ISO8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    ISO8601_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
  }
  
  /** Create a service request info. */
  public static ServiceRequestInfo createRequestInfo() {
    return new ServiceRequestInfo().setMessageInfo(createMessageInfo());
  }
  
  /** Create a service response info. */
  public static ServiceResponseInfo createResponseInfo() {
    return new ServiceResponseInfo().setMessageInfo(createMessageInfo());
  }
  
  /** Create a service message info with a new id, the current time and the local host address. */
  public static ServiceMessageInfo createMessageInfo() {
    // Each call produces a new random id. The host is empty if the local address cannot be
    // resolved.
    return new ServiceMessageInfo()
        .setId(UUID.randomUUID().toString())
        .setTimeStampMilliseconds(System.currentTimeMillis())
        .setHostAddress(getLocalIpAddress());
  }
  
  /** Append common request information to the specified builder. */
  public static void appendInfo(StringBuilder builder, ServiceRequestInfo requestInfo) {
    if (requestInfo == null) {
      builder.append(" (Request info not set)");
      return;
    }
    
    appendInfo(builder, requestInfo.getMessageInfo());
    
    // A zero or negative timeout is left out.
    if (requestInfo.getTimeoutSeconds() > 0) {
      appendInfo(builder, "timeout(s)", Double.toString(requestInfo.getTimeoutSeconds()));
    }
  }
  
  /** Append common exception and response information to the specified builder. */
  public static void appendInfo(StringBuilder builder, ServiceException exception) {
    if (exception == null) {
      builder.append(" (Exception not set)");
      return;
    }
    
    ServiceResponseInfo responseInfo = exception.getResponseInfo();
    // Without response info, the exception details are still appended, and the missing response
    // info is reported in place of the response details.
    
    // exception
    if (exception.getErrorCategory() != null) {
      appendInfo(builder, "category", exception.getErrorCategory().toString());
    }
    // Output order is category, errorId, domainErrorCode, then response details, with the message
    // last. A zero domain code is omitted.
    if (exception.getErrorId() != null && !exception.getErrorId().isEmpty()) {
      appendInfo(builder, "errorId", exception.getErrorId());
    }
    if (exception.getDomainErrorCode() != 0) {
      appendInfo(builder, "domainErrorCode", Integer.toString(exception.getDomainErrorCode()));
    }
    
    // response
    appendInfo(builder, responseInfo);
    
    // exception
    if (exception.getErrorMessage() != null && !exception.getErrorMessage().isEmpty()) {
      appendInfo(builder, "message", exception.getErrorMessage());
    }
  }
  
  /** Append common response information to the specified builder. */
  public static void appendInfo(StringBuilder builder, ServiceResponseInfo responseInfo) {
    if (responseInfo == null) {
      builder.append(" (Response info not set)");
      return;
    }
    
    appendInfo(builder, responseInfo.getMessageInfo());
    
    if (responseInfo.getBackOffDelaySeconds() > 0) {
      appendInfo(builder, "backOff(s)", Double.toString(responseInfo.getBackOffDelaySeconds()));
    }
  }
  
  /** Retrieve standard error id. */
  @SuppressWarnings("rawtypes")
  public static String getErrorId(Enum error) {
    // For example, constant FOO of enum Bar gives "Bar.FOO", using the constant's toString.
    return error == null ? null : error.getClass().getSimpleName() + "." + error.toString();
  }
  
  /** Append common message information to the specified builder. */
  private static void appendInfo(StringBuilder builder, ServiceMessageInfo messageInfo) {
    if (messageInfo == null) {
      builder.append(" (Message info not set)");
      return;
    }
    
    if (messageInfo.getId() != null && !messageInfo.getId().isEmpty()) {
      appendInfo(builder, "id", messageInfo.getId());
    }
    
    if (messageInfo.getHostAddress() != null && !messageInfo.getHostAddress().isEmpty()) {
      appendInfo(builder, "host", messageInfo.getHostAddress());
    }
    
    // A zero or negative timestamp is treated as unset and not printed.
    if (messageInfo.getTimeStampMilliseconds() > 0) {
      String timeStamp;
      synchronized (ISO8601_FORMAT) {
        timeStamp = ISO8601_FORMAT.format(new Date(messageInfo.getTimeStampMilliseconds()));
      }
      appendInfo(builder, "timeStamp", timeStamp);
    }
  }
  
  /** Append standard format (<space><name><=><value>) */
  private static void appendInfo(StringBuilder result, String name, String value) {
    // These checks run only when assertions are enabled.
    assert result != null;
    assert !isNullOrEmpty(name);
    
    // Null or empty values are dropped, so no bare "name=" appears.
    if (isNullOrEmpty(value)) {
      return;
    }
    
    result.append(' ');
    result.append(name);
    result.append('=');
    result.append(value);
  }
  
  /** Shared logic for check null or empty. */
  private static boolean isNullOrEmpty(String id) {
    return  id == null || id.isEmpty();
  }
  
  /** Retrieve local host ip address. */
  private static String getLocalIpAddress() {
    try {
      InetAddress localHost = Inet4Address.getLocalHost();
      return localHost.getHostAddress();
    } catch (UnknownHostException e) {
      LOGGER.error("Unable to retrieve local host address", e);
      // An empty host is later omitted by appendInfo, not printed.
      return "";
    }
  }
}
