/*
 * Lets an around advice resume findIdsByProjectIds on a FlowDaoJpa through
 * findIdsByProjectIds_aroundBody102.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target is whatever object sits in slot 0 of run's array, not the captured one. The
 * collection, two ints unboxed from slots 2 and 3, and the JoinPoint come from state.
 */
public class FlowDaoJpa$AjcClosure103 extends AroundClosure { public FlowDaoJpa$AjcClosure103(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findIdsByProjectIds_aroundBody102((FlowDaoJpa)args[0], (java.util.Collection)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), (JoinPoint)state[4]); } }
