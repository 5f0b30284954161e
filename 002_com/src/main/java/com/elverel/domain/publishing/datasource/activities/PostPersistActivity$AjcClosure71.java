package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IStoppable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure for the IStoppable.stop() call in PostPersistActivity.
 */
public class PostPersistActivity$AjcClosure71 extends AroundClosure {

  public PostPersistActivity$AjcClosure71(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    PostPersistActivity.stop_aroundBody70(
        (PostPersistActivity)state[0],
        (IStoppable) state[1],
        (JoinPoint) state[2]
    );
    // stop returns nothing, so run yields null.
    return null;
  }
}
