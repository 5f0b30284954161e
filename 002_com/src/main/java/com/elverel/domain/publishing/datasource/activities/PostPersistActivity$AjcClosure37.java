/*
 * Lets around advice proceed into getId_aroundBody36 with an activity, a Datasource and the join
 * point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.datasources.entity.Datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure37 extends AroundClosure {
    public PostPersistActivity$AjcClosure37(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Returns the target's result unchanged as Object, with no boxing applied.
        return PostPersistActivity.getId_aroundBody36(
                (PostPersistActivity) this.state[0],
                (Datasource) this.state[1],
                (JoinPoint) this.state[2]);
    }
}
