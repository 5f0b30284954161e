/*
 * Re-enters findDefaultIndexedViewsByWorkbookIds for around advice. The DAO comes from args[0],
 * the Collection from state[1] and the join point from state[2].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure93 extends AroundClosure {

public ViewDaoJpa$AjcClosure93(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findDefaultIndexedViewsByWorkbookIds_aroundBody92((ViewDaoJpa) args[0], (Collection) state[1], (JoinPoint) state[2]);
}
}
