/*
 * Re-enters findByThumbnailId for around advice. The DAO is cast from args[0], the String id comes
 * from state[1] and the join point from state[2].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure25 extends AroundClosure {

public ViewDaoJpa$AjcClosure25(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByThumbnailId_aroundBody24((ViewDaoJpa) args[0], (String) state[1], (JoinPoint) state[2]);
}
}
