/*
 * Lets around advice proceed into getExplicitPermissionsData_aroundBody26, which takes publish
 * params rather than the whole context.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure27 extends AroundClosure {
    public PostPersistActivity$AjcClosure27(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Slot 1 must hold a PublishDatasourceParams, and the result is passed back unchanged.
        return PostPersistActivity.getExplicitPermissionsData_aroundBody26(
                (PostPersistActivity) this.state[0],
                (PublishDatasourceParams) this.state[1],
                (JoinPoint) this.state[2]);
    }
}
