/*
 * Lets an around advice resume the getAllGraphImageIds variant that takes one int, on a
 * FlowDaoJpa.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Every value is captured: the target at state slot 0, the int unboxed from slot 1 and the
 * JoinPoint at slot 2.
 */
public class FlowDaoJpa$AjcClosure141 extends AroundClosure { public FlowDaoJpa$AjcClosure141(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.getAllGraphImageIds_aroundBody140((FlowDaoJpa)state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (JoinPoint)state[2]); } }
