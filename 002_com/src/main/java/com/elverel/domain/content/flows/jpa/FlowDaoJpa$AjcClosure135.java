/*
 * Lets an around advice resume getAllGraphImageIdsWithSiteInfo, which takes no arguments, on a
 * FlowDaoJpa.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target is taken from run's slot 0, and only the JoinPoint is read from captured state, at
 * slot 1.
 */
public class FlowDaoJpa$AjcClosure135 extends AroundClosure { public FlowDaoJpa$AjcClosure135(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.getAllGraphImageIdsWithSiteInfo_aroundBody134((FlowDaoJpa)args[0], (JoinPoint)state[1]); } }
