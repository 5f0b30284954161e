/*
 * Turns an exception into an optional error code string. The exact runtime class is looked up
 * first, so subclasses of a mapped class miss the table. Failing that, any PublishingException or
 * subclass yields its own error code. For example, a StorageQuotaException gives the internal code
 * of DATA_SOURCE_EXCEEDS_SIZE_QUOTA, while an exception that is neither mapped nor a
 * PublishingException gives empty.
 */
package com.elverel.domain.publishing.service.operation_builder.metric;

import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.exception.StorageQuotaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Returns an error code for a publishing failure: first from a lookup keyed on the exact
 * exception class, otherwise from the error code of a PublishingException.
 */
public class PublishingExceptionErrorCodeExtractor implements Function<Exception, Optional<String>> {

  static class ErrorCodeLookup {

    private final Map<Class<?>, String> m_map = new HashMap<>();

    public ErrorCodeLookup() {

      m_map.put(
          PublishingConnectionCheckException.class,
          PublishingErrorCode.DATA_SOURCE_FAILED_TO_CONNECT.getInternalCode()
      );
      m_map.put(
          PublishingOverwriteException.class,
          PublishingErrorCode.DATA_SOURCE_ALREADY_EXISTS.getInternalCode()
      );
      m_map.put(
          StorageQuotaException.class,
          PublishingErrorCode.DATA_SOURCE_EXCEEDS_SIZE_QUOTA.getInternalCode()
      );

    }

    Optional<String> getErrorCode(Exception exception) {
      // A class missing from the map returns null, which ofNullable turns into empty.
      return Optional.ofNullable(m_map.get(exception.getClass()));
    }
  }

  private final ErrorCodeLookup m_errorCodeLookup = new ErrorCodeLookup();

  @Override
  public Optional<String> apply(Exception providedException) {

    Optional<String> errorCode = m_errorCodeLookup.getErrorCode(providedException);

    // A table hit wins, so a mapped class gets its table code even if it also carries its own
    // error code.
    if (errorCode.isPresent()) return errorCode;

    return tryToExtractFromException(providedException);
  }

  private Optional<String> tryToExtractFromException(Exception providedException) {
    try {
      // Rethrowing and catching acts as a type test that also matches PublishingException
      // subclasses; catching Exception covers everything else.
      throw providedException;
    } catch (PublishingException e) {
      // Objects.toString turns a null error code into the string "null", so the result is still
      // present.
      return Optional.of(Objects.toString(e.getErrorCode()));
    } catch (Exception e) {
      return Optional.empty();
    }
  }

}
