package com.elverel.domain.publishing.service.operation_builder.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.projects.IContainerParams;

import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * Annotates metrics with the following values:
 *   - container_type: the container type name
 *   - container_id: The luid of the personal space if it is a personal space, otherwise the numerical container id.
 */
public class ContainerParamsMetricAnnotator implements BiConsumer<Optional<IContainerParams>, IMetric> {

  /**
   * An empty Optional adds nothing, not even container_type. container_id holds a LUID for a
   * personal space and a numerical id otherwise, so consumers cannot rely on a single value type.
   */
  @Override
  public void accept(Optional<IContainerParams> containerParams, IMetric metric) {
    containerParams.ifPresent(realContainerParams -> {
      metric.annotate("container_type", realContainerParams.getContainerTypeName());
      if (realContainerParams.isContainerPersonalSpace()) {
        metric.annotate("container_id", realContainerParams.getContainerLuid());  // personal space: LUID
      } else {
        metric.annotate("container_id", realContainerParams.getNumericalContainerId());  // otherwise: numerical id
      }
    });
  }
}
