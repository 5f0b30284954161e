/*
 * Lets an around advice resume findBySiteIdAndId on a FlowDaoJpa by calling
 * findBySiteIdAndId_aroundBody10.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target is read from state slot 0, and both ids are unboxed to int from slots 1 and 2. The
 * JoinPoint at slot 3 is passed last. Nothing is read from run's own array.
 */
public class FlowDaoJpa$AjcClosure11 extends AroundClosure { public FlowDaoJpa$AjcClosure11(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findBySiteIdAndId_aroundBody10((FlowDaoJpa)state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), (JoinPoint)state[3]); } }
