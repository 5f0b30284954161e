/*
 * Re-enters invalidateCacheForAllViewsInProjects for around advice. The DAO comes from args[0],
 * and the Collection and join point come from state[1] and state[2]. The primitive int result is
 * boxed with intObject for run's Object return.
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure97 extends AroundClosure {

public ViewDaoJpa$AjcClosure97(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return Conversions.intObject(ViewDaoJpa.invalidateCacheForAllViewsInProjects_aroundBody96((ViewDaoJpa) args[0], (Collection) state[1], (JoinPoint) state[2]));
}
}
