/*
 * Lets an around advice resume findByProjectIdsPaged on a FlowDaoJpa, passing the values in the
 * body method's parameter order.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from slot 0 of run's array. From state come an int at slot 1, the collection at
 * slot 2, two more ints at slots 3 and 4, and the JoinPoint at slot 5.
 */
public class FlowDaoJpa$AjcClosure107 extends AroundClosure { public FlowDaoJpa$AjcClosure107(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findByProjectIdsPaged_aroundBody106((FlowDaoJpa)args[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (java.util.Collection)state[2], org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), (JoinPoint)state[5]); } }
