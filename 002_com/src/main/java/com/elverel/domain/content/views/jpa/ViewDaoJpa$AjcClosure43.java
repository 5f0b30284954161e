/*
 * Re-enters the one-int overload of getAllThumbnailIds for around advice. The DAO is read from
 * state[0], the int is unboxed from state[1], and the join point is taken from state[2].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure43 extends AroundClosure {

public ViewDaoJpa$AjcClosure43(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getAllThumbnailIds_aroundBody42((ViewDaoJpa) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
}
}
