package com.elverel.sos.interfaces.type;

import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Collection;

/** A type that lists all its items with the site each belongs to, in one call. */
public interface ISupportsListAll {
    Collection<SosItemIdentifier> listAll();
}
