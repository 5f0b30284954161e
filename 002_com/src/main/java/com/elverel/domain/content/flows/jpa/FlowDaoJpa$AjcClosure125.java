/*
 * Lets an around advice resume updateEmbedded on a FlowDaoJpa and return its int result as an
 * Object.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target at state slot 0, the two EncryptedAttribute values at slots 1 and 2, the Integer at
 * slot 3 and the JoinPoint at slot 4 are all captured. The int result is boxed via intObject.
 */
public class FlowDaoJpa$AjcClosure125 extends AroundClosure { public FlowDaoJpa$AjcClosure125(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return org.aspectj.runtime.internal.Conversions.intObject(FlowDaoJpa.updateEmbedded_aroundBody124((FlowDaoJpa)state[0], (com.elverel.domain.user.auth.EncryptedAttribute)state[1], (com.elverel.domain.user.auth.EncryptedAttribute)state[2], (java.lang.Integer)state[3], (JoinPoint)state[4])); } }
