/*
 * Lets the transaction logger's around advice resume ExtractDataDaoJpa.getAllResultsPaged: run
 * ignores its arguments, unpacks the stored DAO, id, page size and join point, and enters the
 * transactional step.
 */
package com.elverel.domain.extractdata.storage.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractDataDaoJpa$TrackedClosure extends AroundClosure {
    public ExtractDataDaoJpa$TrackedClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return ExtractDataDaoJpa.getAllResultsPagedTransactional((ExtractDataDaoJpa)state[0], Conversions.longValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
