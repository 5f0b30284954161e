/*
 * Holds the arguments of processDataConnections_aroundBody0 in the inherited AspectJ state array
 * so that around advice can proceed into that method later.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure1 extends AroundClosure {
    public PostPersistActivity$AjcClosure1(Object[] state) {
        super(state);
    }

    /**
     * Reads this.state, not the parameter, and casts slots 0 to 5 in a fixed order. A slot holding
     * the wrong type throws ClassCastException, and the void target leaves run returning null.
     */
    public Object run(Object[] state) {
        PostPersistActivity.processDataConnections_aroundBody0(
                (PostPersistActivity) this.state[0],
                (PostPersistActivity) this.state[1],
                (PublishDataSourceContext) this.state[2],
                (Datasource) this.state[3],
                (Optional) this.state[4],
                (JoinPoint) this.state[5]);

        return null;
    }
}
