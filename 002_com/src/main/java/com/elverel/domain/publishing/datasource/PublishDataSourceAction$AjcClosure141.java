/*
 * Proceeds to the void flush_aroundBody140 for around advice, passing the persistence context DAO
 * from state slot 1.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.core.basedao.IPersistenceContextDao;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure141 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure141(Object[] args) {
        super(args);
    }

    public Object run(Object[] _args) {
        java.lang.Object[] _state = this.state;
        PublishDataSourceAction.flush_aroundBody140(((PublishDataSourceAction)_state[0]), ((IPersistenceContextDao)_state[1]), ((org.aspectj.lang.JoinPoint)_state[2]));
        // Returns null because the body yields no value for the advice.
        return null;
    }
}
