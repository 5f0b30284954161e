/*
 * Re-enters getForCacheUpdatedAt for around advice. The DAO comes from args[0], an int is unboxed
 * from state[1], and the join point comes from state[2].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure49 extends AroundClosure {

public ViewDaoJpa$AjcClosure49(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getForCacheUpdatedAt_aroundBody48((ViewDaoJpa) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
}
}
