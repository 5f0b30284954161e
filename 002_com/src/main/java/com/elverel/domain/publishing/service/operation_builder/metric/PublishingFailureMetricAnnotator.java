package com.elverel.domain.publishing.service.operation_builder.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.orchestration.api.MetricAnnotator;

import java.util.Optional;

/**
 * Metric Annotations:
 *   - errorCode: The error code extracted from the exception. If there is no such error code,
 *         this annotation is not added.
 *   - errorType: Whether the failure is client resolvable or a system error.
 */
public class PublishingFailureMetricAnnotator extends MetricAnnotator<Exception> {

  private final PublishingExceptionTypeClassifier m_exceptionTypeClassifier;
  private final PublishingExceptionErrorCodeExtractor m_errorCodeExtractor;

  /**
   * The Exception class token makes this annotator accept any exception.
   */
  public PublishingFailureMetricAnnotator() {
    super(Exception.class);
    m_exceptionTypeClassifier = new PublishingExceptionTypeClassifier();
    m_errorCodeExtractor = new PublishingExceptionErrorCodeExtractor();
  }

  /**
   * Always marks the exception and adds errorType. errorCode is added only when the extractor
   * returns a value.
   */
  @Override
  public void accept(Exception exception, IMetric metric) {
    metric.markException(exception, "Publish Failure Status");
    annotateWithErrorCode(exception, metric);
    annotateWithErrorCategory(exception, metric);
  }

  private void annotateWithErrorCategory(Exception exception, IMetric metric) {
    metric.annotate("errorType", m_exceptionTypeClassifier.apply(exception));
  }

  private void annotateWithErrorCode(Exception exception, IMetric metric) {
    Optional<String> optionalErrorCode = m_errorCodeExtractor.apply(exception);

    optionalErrorCode.ifPresent(
        code -> metric.annotate("errorCode", code)
    );
  }

}
