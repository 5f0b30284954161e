/*
 * Empty final class with no members; identity provider iterators yield it.
 */
package com.elverel.domain.user;

public final class DomainInfo {}
