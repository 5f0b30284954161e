package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure for PostPersistActivity.processExtractEncryption().
 */
public class PostPersistActivity$AjcClosure9 extends AroundClosure {

  public PostPersistActivity$AjcClosure9(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The args given to run are not used, and slots 0 to 6 are read, so the state array must hold
    // at least seven entries.
    PostPersistActivity.processExtractEncryption_aroundBody8(
        (PostPersistActivity)state[0],
        (PostPersistActivity)state[1],
        (IMetric) state[2],
        (PublishDataSourceContext) state[3],
        (Datasource) state[4],
        (Optional) state[5],
        (JoinPoint) state[6]
    );
    return null;
  }
}
