/*
 * Adds project name and id to a metric when a project is present; an empty Optional leaves the
 * metric unchanged.
 */
package com.elverel.domain.publishing.service.operation_builder.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.projects.IProject;

import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * Annotates metrics with the following properties:
 *   - project_name
 *   - project_id
 */
public class ProjectMetricAnnotator implements BiConsumer<Optional<IProject>, IMetric> {

  public ProjectMetricAnnotator() { }

  @Override
  public void accept(Optional<IProject> project, IMetric metric) {
    // The Optional itself must not be null; only its contents may be absent.
    project.ifPresent(realProject -> {
      metric.annotate("project_name", realProject.getName());
      metric.annotate("project_id", realProject.getId());
    });
  }
}
