/*
 * Lets an around advice resume getAllThumbnailIds, with no arguments, on a FlowDaoJpa.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target is read from run's slot 0. The only captured value used is the JoinPoint at state
 * slot 1.
 */
public class FlowDaoJpa$AjcClosure147 extends AroundClosure { public FlowDaoJpa$AjcClosure147(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.getAllThumbnailIds_aroundBody146((FlowDaoJpa)args[0], (JoinPoint)state[1]); } }
