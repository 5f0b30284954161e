/*
 * Re-enters getAllThumbnailIdsPaged for around advice with the DAO captured in state[0]. It
 * unboxes the two ints in state[1] and state[2] and passes the join point in state[3].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure39 extends AroundClosure {

public ViewDaoJpa$AjcClosure39(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getAllThumbnailIdsPaged_aroundBody38((ViewDaoJpa) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
}
}
