/*
 * Closure that the transaction aspect calls to delete manifest entries that expired before the
 * date in state slot 1.
 */
package com.elverel.domain.content.migrations.jpa;

import java.util.Date;

import org.aspectj.runtime.internal.AroundClosure;

public class ContentMigrationManifestEntryDaoJpa$AjcClosure3 extends AroundClosure {
 public ContentMigrationManifestEntryDaoJpa$AjcClosure3(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  ContentMigrationManifestEntryDaoJpa.deleteExpiredManifestEntries_aroundBody2((ContentMigrationManifestEntryDaoJpa) args[0], (Date) state[1]);
  // The body is void, so null goes back to the aspect.
  return null;
 }
}
