/*
 * Lets an around advice resume findIdsByLuids on a FlowDaoJpa by calling its static body method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Every value comes from captured state: the target at slot 0, an int unboxed from slot 1, the
 * List at slot 2 and the JoinPoint at slot 3. The array passed to run is not read.
 */
public class FlowDaoJpa$AjcClosure101 extends AroundClosure { public FlowDaoJpa$AjcClosure101(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findIdsByLuids_aroundBody100((FlowDaoJpa)state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (java.util.List)state[2], (JoinPoint)state[3]); } }
