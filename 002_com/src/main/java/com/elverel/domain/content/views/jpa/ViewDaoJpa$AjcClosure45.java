/*
 * Re-enters getImportableIds for around advice. It casts the DAO from args[0] and passes the join
 * point held in state[1], returning the body's result unchanged.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure45 extends AroundClosure {

public ViewDaoJpa$AjcClosure45(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getImportableIds_aroundBody44((ViewDaoJpa) args[0], (JoinPoint) state[1]);
}
}
