/*
 * Adds the language and the locale of a LanguageCode to each metric; the constructor registers
 * LanguageCode as the handled type.
 */
package com.elverel.domain.publishing.service.operation_builder.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.orchestration.api.MetricAnnotator;
import com.elverel.core.localization.LanguageCode;

public class LanguageCodeMetricAnnotator extends MetricAnnotator<LanguageCode> {

  public LanguageCodeMetricAnnotator() {
    super(LanguageCode.class);
  }

  @Override
  public void accept(LanguageCode languageCode, IMetric metric) {
    // Both values are annotated separately, so metrics can be grouped by language alone or by full
    // locale.
    metric.annotate("language", languageCode.getLanguage());
    metric.annotate("locale", languageCode.getLocale());
  }

}
