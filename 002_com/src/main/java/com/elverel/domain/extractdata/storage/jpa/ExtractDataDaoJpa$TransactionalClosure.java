/*
 * Lets the transaction aspect's around advice run the paged query body: run takes the DAO from the
 * first argument the advice passes and the id, page size and join point from the stored state.
 */
package com.elverel.domain.extractdata.storage.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractDataDaoJpa$TransactionalClosure extends AroundClosure {
    public ExtractDataDaoJpa$TransactionalClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return ExtractDataDaoJpa.getAllResultsPagedBody((ExtractDataDaoJpa)args[0], Conversions.longValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
