/*
 * Re-enters the no-argument getAllThumbnailIds for around advice. The DAO is cast from args[0],
 * and the join point is read from state[1].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure33 extends AroundClosure {

public ViewDaoJpa$AjcClosure33(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getAllThumbnailIds_aroundBody32((ViewDaoJpa) args[0], (JoinPoint) state[1]);
}
}
