/*
 * Re-enters invalidateCacheForAllViewsInWorkbooks for around advice. The DAO comes from args[0],
 * and the collection and join point come from state[1] and state[2]. The int result is boxed with
 * intObject because run must return an Object.
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure101 extends AroundClosure {

public ViewDaoJpa$AjcClosure101(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return Conversions.intObject(ViewDaoJpa.invalidateCacheForAllViewsInWorkbooks_aroundBody100((ViewDaoJpa) args[0], (Collection) state[1], (JoinPoint) state[2]));
}
}
