/*
 * Re-enters invalidateCacheForAllViewsInProjects for around advice using the DAO captured in
 * state[0]. The Collection and join point are read from state[1] and state[2], and the int result
 * is boxed as an Integer.
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure99 extends AroundClosure {

public ViewDaoJpa$AjcClosure99(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return Conversions.intObject(ViewDaoJpa.invalidateCacheForAllViewsInProjects_aroundBody98((ViewDaoJpa) state[0], (Collection) state[1], (JoinPoint) state[2]));
}
}
