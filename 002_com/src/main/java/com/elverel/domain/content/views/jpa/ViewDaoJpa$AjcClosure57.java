/*
 * Re-enters findBySiteIdAndWorkbookIds for around advice. The DAO comes from args[0], an int is
 * unboxed from state[1], the List comes from state[2], and the join point comes from state[3].
 */
package com.elverel.domain.content.views.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure57 extends AroundClosure {

public ViewDaoJpa$AjcClosure57(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findBySiteIdAndWorkbookIds_aroundBody56((ViewDaoJpa) args[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
}
}
