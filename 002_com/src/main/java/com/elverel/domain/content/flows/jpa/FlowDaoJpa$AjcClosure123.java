/*
 * Lets an around advice resume updateEmbedded on a FlowDaoJpa and return its int result as an
 * Object.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from run's slot 0. Two EncryptedAttribute values come from state slots 1 and 2,
 * then an Integer and the JoinPoint. The int result is boxed with intObject because run returns
 * Object.
 */
public class FlowDaoJpa$AjcClosure123 extends AroundClosure { public FlowDaoJpa$AjcClosure123(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return org.aspectj.runtime.internal.Conversions.intObject(FlowDaoJpa.updateEmbedded_aroundBody122((FlowDaoJpa)args[0], (com.elverel.domain.user.auth.EncryptedAttribute)state[1], (com.elverel.domain.user.auth.EncryptedAttribute)state[2], (java.lang.Integer)state[3], (JoinPoint)state[4])); } }
