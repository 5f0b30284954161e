package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure for PostPersistActivity.processRevisionHistory().
 */
public class PostPersistActivity$AjcClosure73 extends AroundClosure {

  public PostPersistActivity$AjcClosure73(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Each cast throws ClassCastException if a slot holds the wrong type, so the state order must
    // match this parameter list.
    PostPersistActivity.processRevisionHistory_aroundBody72(
        (PostPersistActivity)state[0],
        (IMetric) state[1],
        (PublishDataSourceContext) state[2],
        (Datasource) state[3],
        (Optional) state[4],
        (JoinPoint) state[5]
    );
    return null;
  }
}
