/*
 * Re-enters fetchStructureInfo for around advice. The DAO is cast from args[0], the Set and join
 * point are read from state[1] and state[2], and the result is returned unchanged.
 */
package com.elverel.domain.content.views.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure105 extends AroundClosure {

public ViewDaoJpa$AjcClosure105(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.fetchStructureInfo_aroundBody104((ViewDaoJpa) args[0], (Set) state[1], (JoinPoint) state[2]);
}
}
