/*
 * Lets around advice proceed into createRevisionMetadata_aroundBody54 with an activity, a
 * file-storing handler, a datasource and the join point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure55 extends AroundClosure {
    public PostPersistActivity$AjcClosure55(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Slot 1 must hold a DatasourceFileStoringHandler; the target is void, so run returns null
        // to the advice.
        PostPersistActivity.createRevisionMetadata_aroundBody54(
                (PostPersistActivity) this.state[0],
                (DatasourceFileStoringHandler) this.state[1],
                (Datasource) this.state[2],
                (JoinPoint) this.state[3]);

        return null;
    }
}
