/*
 * Re-enters the one-int overload of getAllThumbnailIds for around advice. The DAO is cast from
 * args[0], the int is unboxed from state[1], and the join point is taken from state[2].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure41 extends AroundClosure {

public ViewDaoJpa$AjcClosure41(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getAllThumbnailIds_aroundBody40((ViewDaoJpa) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
}
}
