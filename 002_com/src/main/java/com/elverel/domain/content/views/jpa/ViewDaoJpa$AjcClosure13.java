/*
 * Re-enters findBySiteIdAndIds for around advice. The DAO is cast from args[0], an int is unboxed
 * from state[1], and the id collection and join point are read from state[2] and state[3].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure13 extends AroundClosure {

public ViewDaoJpa$AjcClosure13(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findBySiteIdAndIds_aroundBody12((ViewDaoJpa) args[0], Conversions.intValue(state[1]), (Collection) state[2], (JoinPoint) state[3]);
}
}
