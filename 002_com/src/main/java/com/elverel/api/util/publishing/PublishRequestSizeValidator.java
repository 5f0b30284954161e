/*
 * Rejects a publish request whose declared body length is over a configured byte cap by throwing
 * FileTooLargeException with a localized message. The constructor reads the feature flag and the
 * cap once, so both stay fixed for the life of the bean. validateRequestSize logs the length on
 * every call and then asks isWithinLimit. When the check fails, getErrorMessage picks either the
 * unknown-size text or the exceeded text.
 */
package com.elverel.api.util.publishing;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.FileTooLargeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.servlet.ServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishRequestSizeValidator {

  private static final String REQUEST_SIZE_EXCEEDED = "errors.publishing.request_size_exceeded";
  private static final String REQUEST_SIZE_UNKNOWN = "errors.publishing.request_size_unknown";
  /**
   * Config key for the byte cap; a value of zero or less turns the limit off, because
   * isWithinLimit then passes every request.
   */
  protected static final String PUBLISH_MAX_REQUEST_SIZE_BYTES = "publish.max_request_size_bytes";
  protected static final String LIMIT_REQUEST_SIZE_FF = "features.LimitPublishingRequestSize";

  private final Logger m_logger = LoggerFactory.getLogger(PublishRequestSizeValidator.class);
  /**
   * Read once at construction, so a later change to the flag is not seen by this instance.
   */
  private final boolean m_isFeatureFlagOn;
  private final ILocalizedStrings m_localizedStrings;
  private final long m_maxRequestSizeBytes;

  @Autowired
  public PublishRequestSizeValidator(final IAppConfig appConfig, final IFeatureActivationService featureActivationService,
          final ILocalizedStrings localizedStrings) {
    m_isFeatureFlagOn = featureActivationService.isFeatureActive(LIMIT_REQUEST_SIZE_FF);
    m_localizedStrings = localizedStrings;
    m_maxRequestSizeBytes = appConfig.getLong(PUBLISH_MAX_REQUEST_SIZE_BYTES);
  }

  /*
   * Validates the size of the publishing request if the relevant feature flag is turned on.
   */
  public void validateRequestSize(final ServletRequest request, final LanguageCode languageCode,
          final String fileUploadId) {
    // The servlet API reports -1 here when the client sent no content length.
    final long requestLengthBytes = request.getContentLengthLong();

    m_logger.info("Publish request body size: {} bytes | File Upload ID: {}", requestLengthBytes, fileUploadId);

    // When the flag is off, nothing is checked at all, and the message is only built once a
    // request is being rejected.
    if (m_isFeatureFlagOn && !isWithinLimit(requestLengthBytes)) {
      throw new FileTooLargeException(CommonErrorCode.FILE_SIZE_TOO_LARGE,
              getErrorMessage(languageCode, requestLengthBytes),
              new ServerStatusInfo(new TableauErrorCode(1771622693),
                      TableauErrorSource.Client,
                      TableauStatusCode.INVALID_ARGUMENT));
    }
  }

  private String getErrorMessage(final LanguageCode languageCode, final long requestLengthBytes) {
    // A length of -1 fails isWithinLimit whenever a positive cap is set, so it gets its own
    // message instead of a negative overage.
    if (requestLengthBytes == -1) {
      return m_localizedStrings.get(REQUEST_SIZE_UNKNOWN, languageCode);
    }
    else {
      // The last argument is the overage: a 1,500-byte body against a 1,000-byte cap gives 500.
      return m_localizedStrings.get(REQUEST_SIZE_EXCEEDED, languageCode, requestLengthBytes,
              requestLengthBytes - m_maxRequestSizeBytes);
    }
  }

  private boolean isWithinLimit(final long requestLengthBytes) {
    // With a cap of 1000, a length of 1000 passes while 1001 and -1 fail; a cap of 0 lets
    // everything through.
    return (m_maxRequestSizeBytes <= 0) ||
            (requestLengthBytes >= 0 && requestLengthBytes <= m_maxRequestSizeBytes);
  }
}
