/*
 * Lets an around advice resume findByProjectIdsPaged on a FlowDaoJpa through
 * findByProjectIdsPaged_aroundBody108.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * All six values come from captured state, the target included: an int at slot 1, the collection
 * at slot 2, ints at slots 3 and 4, and the JoinPoint at slot 5.
 */
public class FlowDaoJpa$AjcClosure109 extends AroundClosure { public FlowDaoJpa$AjcClosure109(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findByProjectIdsPaged_aroundBody108((FlowDaoJpa)state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (java.util.Collection)state[2], org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), (JoinPoint)state[5]); } }
