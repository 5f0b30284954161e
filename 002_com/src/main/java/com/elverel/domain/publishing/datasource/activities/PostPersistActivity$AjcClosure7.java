package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure for PostPersistActivity.processDatasourceFile().
 */
public class PostPersistActivity$AjcClosure7 extends AroundClosure {

  public PostPersistActivity$AjcClosure7(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 0 and 1 are both cast to PostPersistActivity, so the state array needs two entries of
    // that type ahead of the metric.
    PostPersistActivity.processDatasourceFile_aroundBody6(
        (PostPersistActivity)state[0],
        (PostPersistActivity)state[1],
        (IMetric) state[2],
        (PublishDataSourceContext) state[3],
        (Datasource) state[4],
        (JoinPoint) state[5]
    );
    return null;
  }
}
