/*
 * Lets an around advice resume findIdsByProjectIds on a FlowDaoJpa through
 * findIdsByProjectIds_aroundBody104.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target is also taken from captured state, at slot 0. Slot 1 holds the collection, slots 2
 * and 3 are unboxed to int, and slot 4 is the JoinPoint.
 */
public class FlowDaoJpa$AjcClosure105 extends AroundClosure { public FlowDaoJpa$AjcClosure105(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findIdsByProjectIds_aroundBody104((FlowDaoJpa)state[0], (java.util.Collection)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), (JoinPoint)state[4]); } }
