package com.elverel.domain.publishing.datasource.activities;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure for PostPersistActivity.getCode().
 */
public  class PostPersistActivity$AjcClosure63 extends AroundClosure {

  public PostPersistActivity$AjcClosure63(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Arguments passed to run are ignored, so only the values captured at construction reach the
    // body.
    return PostPersistActivity.getCode_aroundBody62(
        (PostPersistActivity)state[0],
        (LanguageCode) state[1],
        (JoinPoint) state[2]
    );
  }
}
