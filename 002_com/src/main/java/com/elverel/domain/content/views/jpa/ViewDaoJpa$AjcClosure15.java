/*
 * Re-enters findBySiteIdAndIds for around advice with the DAO captured in state[0]. It unboxes
 * state[1] to int and passes the collection in state[2] and the join point in state[3].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure15 extends AroundClosure {

public ViewDaoJpa$AjcClosure15(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findBySiteIdAndIds_aroundBody14((ViewDaoJpa) state[0], Conversions.intValue(state[1]), (Collection) state[2], (JoinPoint) state[3]);
}
}
