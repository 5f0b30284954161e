/*
 * Supplies a new metric each time create is called.
 */
package com.elverel.domain.fileupload;

import com.vallalor.publishing.metrics.contracts.IMetric;

public interface IFileUploadServiceMetricSource {

    IMetric create();

}
