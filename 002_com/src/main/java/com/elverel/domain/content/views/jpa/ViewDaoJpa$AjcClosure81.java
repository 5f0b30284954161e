/*
 * Re-enters findByWorkbookIds for around advice. The DAO is cast from args[0], the Collection is
 * read from state[1], and the join point is read from state[2].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure81 extends AroundClosure {

public ViewDaoJpa$AjcClosure81(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByWorkbookIds_aroundBody80((ViewDaoJpa) args[0], (Collection) state[1], (JoinPoint) state[2]);
}
}
