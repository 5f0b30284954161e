/*
 * Lets around advice proceed into start_aroundBody46, passing an activity, a metric, a String and
 * the join point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure47 extends AroundClosure {
    public PostPersistActivity$AjcClosure47(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Slot 2 must hold a String or null, and the target's result is returned unchanged as
        // Object.
        return PostPersistActivity.start_aroundBody46(
                (PostPersistActivity) this.state[0],
                (IMetric) this.state[1],
                (String) this.state[2],
                (JoinPoint) this.state[3]);
    }
}
