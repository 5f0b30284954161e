/*
 * Resumes the view URL body by casting the runner, view, customized view and join point from
 * state, and returns the body's result.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure27 extends AroundClosure {
    public DataAlertRunner$AjcClosure27(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // All four slots are reference casts, so a slot of the wrong type fails with
        // ClassCastException before the body runs.
        return DataAlertRunner.getViewUrl_aroundBody26((DataAlertRunner) state[0], (IView) state[1], (ICustomizedView) state[2], (JoinPoint) state[3]);
    }
}
