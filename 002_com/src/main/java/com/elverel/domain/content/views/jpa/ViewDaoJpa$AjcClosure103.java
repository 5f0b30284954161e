/*
 * Re-enters invalidateCacheForAllViewsInWorkbooks for around advice using the DAO captured in
 * state[0] rather than args. The collection and join point also come from state, and the int
 * result is boxed as an Integer for run's Object return.
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure103 extends AroundClosure {

public ViewDaoJpa$AjcClosure103(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return Conversions.intObject(ViewDaoJpa.invalidateCacheForAllViewsInWorkbooks_aroundBody102((ViewDaoJpa) state[0], (Collection) state[1], (JoinPoint) state[2]));
}
}
