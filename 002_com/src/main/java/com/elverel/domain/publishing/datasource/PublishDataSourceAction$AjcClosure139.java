/*
 * Proceeds to the void persist_aroundBody138 for around advice with the datasource DAO and a
 * Serializable from state.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.datasources.dao.IDatasourceDao;

import java.io.Serializable;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure139 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure139(Object[] args) {
        super(args);
    }

    public Object run(Object[] _args) {
        java.lang.Object[] _state = this.state;
        // Slot 2 is cast only to Serializable, so any serializable value passes this cast; run
        // returns null afterwards.
        PublishDataSourceAction.persist_aroundBody138(((PublishDataSourceAction)_state[0]), ((IDatasourceDao)_state[1]), ((Serializable)_state[2]), ((org.aspectj.lang.JoinPoint)_state[3]));
        return null;
    }
}
