/*
 * Wraps the site field-count rebuild so the transaction advice can execute it through run.
 */
package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class RankedDatasourceFieldRepository$AjcClosure1 extends AroundClosure {

    public RankedDatasourceFieldRepository$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 1 of the captured state holds the siteId placed there by updateFieldCountsForSite,
        // and the receiver comes from run's arguments.
        RankedDatasourceFieldRepository.updateFieldCountsForSite_aroundBody0(
                (RankedDatasourceFieldRepository)args[0],
                (Integer)state[1]);
        return null;
    }
}
