/*
 * Closure that the transaction aspect calls to run the body of the find by site id and public key.
 */
package com.elverel.domain.content.migrations.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContentMigrationDaoJpa$AjcClosure3 extends AroundClosure {
 public ContentMigrationDaoJpa$AjcClosure3(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  ContentMigrationDaoJpa ajc$this = (ContentMigrationDaoJpa) args[0];
  // Slot 1 holds the boxed site id, which is unboxed here.
  return ContentMigrationDaoJpa.find_aroundBody2(ajc$this, Conversions.intValue(state[1]), (String) state[2]);
 }
}
