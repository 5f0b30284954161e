/*
 * Resumes the site-count query for the transaction aspect, reading the DAO from its arguments and
 * the filter and admin flag from state, then boxing the long count as an Object.
 */
package com.elverel.domain.site.jpa;

import com.elverel.domain.FilterParams;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteDaoJpa$AjcClosure3 extends AroundClosure {
    public SiteDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        return Conversions.longObject(
            SiteDaoJpa.getSiteCountByParamsBody(
                (SiteDaoJpa) args[0], (FilterParams) (this.state[1]), Conversions.booleanValue(this.state[2])));
    }
}
