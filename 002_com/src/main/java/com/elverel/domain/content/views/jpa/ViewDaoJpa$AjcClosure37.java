/*
 * Re-enters getAllThumbnailIdsPaged for around advice. The DAO comes from args[0], two paging ints
 * are unboxed from state[1] and state[2], and the join point comes from state[3].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure37 extends AroundClosure {

public ViewDaoJpa$AjcClosure37(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getAllThumbnailIdsPaged_aroundBody36((ViewDaoJpa) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
}
}
