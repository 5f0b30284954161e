/*
 * Closure that the transaction aspect calls to run the manifest delete for the site UUID in state
 * slot 1; it returns null because the body is void.
 */
package com.elverel.domain.content.migrations.jpa;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContentMigrationManifestEntryDaoJpa$AjcClosure5 extends AroundClosure {
 public ContentMigrationManifestEntryDaoJpa$AjcClosure5(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  ContentMigrationManifestEntryDaoJpa.deleteBySite_aroundBody4((ContentMigrationManifestEntryDaoJpa) args[0], (UUID) state[1]);
  return null;
 }
}
