/*
 * Lets an around advice resume getAllGraphImageIds, with no arguments, on a FlowDaoJpa.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Both values come from captured state: the target at slot 0 and the JoinPoint at slot 1. Run's
 * own array is not read.
 */
public class FlowDaoJpa$AjcClosure133 extends AroundClosure { public FlowDaoJpa$AjcClosure133(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.getAllGraphImageIds_aroundBody132((FlowDaoJpa)state[0], (JoinPoint)state[1]); } }
