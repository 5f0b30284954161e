/*
 * Lets the transaction logger's around advice resume the paged result read for ExtractDataType:
 * run ignores its arguments, unpacks the stored state as type, DAO, start id, page size and join
 * point, and calls the body.
 */
package com.elverel.domain.extractdata.storage;

import com.elverel.domain.extractdata.storage.jpa.ExtractDataDaoJpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractDataType$GetAllResultsPagedClosure extends AroundClosure {
    public ExtractDataType$GetAllResultsPagedClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return ExtractDataType.getAllResultsPagedBody((ExtractDataType)state[0], (ExtractDataDaoJpa)state[1], Conversions.longValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    }
}
