/*
 * Closure that the transaction aspect calls to delete one migration, given a site UUID and a
 * migration id.
 */
package com.elverel.domain.content.migrations.jpa;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContentMigrationDaoJpa$AjcClosure9 extends AroundClosure {
 public ContentMigrationDaoJpa$AjcClosure9(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  // Slot 2 holds the migration id as an Integer, which is unboxed back to int.
  ContentMigrationDaoJpa.deleteBySiteAndMigrationId_aroundBody8((ContentMigrationDaoJpa) args[0], (UUID) state[1], Conversions.intValue(state[2]));
  return null;
 }
}
