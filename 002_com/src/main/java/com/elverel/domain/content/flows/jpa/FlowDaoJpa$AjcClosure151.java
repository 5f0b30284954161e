/*
 * Lets an around advice resume getAllThumbnailIdsWithSiteInfo, which takes no arguments, on a
 * FlowDaoJpa.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from run's slot 0. Only the JoinPoint is read from captured state, at slot 1.
 */
public class FlowDaoJpa$AjcClosure151 extends AroundClosure { public FlowDaoJpa$AjcClosure151(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.getAllThumbnailIdsWithSiteInfo_aroundBody150((FlowDaoJpa)args[0], (JoinPoint)state[1]); } }
