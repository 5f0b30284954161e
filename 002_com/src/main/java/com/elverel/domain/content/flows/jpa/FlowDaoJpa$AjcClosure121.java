/*
 * Lets an around advice resume findByProjectIdAndName on a FlowDaoJpa through
 * findByProjectIdAndName_aroundBody120.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Every value comes from captured state: the target at slot 0, an Integer cast at slot 1 that may
 * be null, the String at slot 2 and the JoinPoint at slot 3.
 */
public class FlowDaoJpa$AjcClosure121 extends AroundClosure { public FlowDaoJpa$AjcClosure121(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findByProjectIdAndName_aroundBody120((FlowDaoJpa)state[0], (java.lang.Integer)state[1], (java.lang.String)state[2], (JoinPoint)state[3]); } }
