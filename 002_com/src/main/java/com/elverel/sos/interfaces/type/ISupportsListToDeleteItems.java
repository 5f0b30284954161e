package com.elverel.sos.interfaces.type;

import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Collection;

/** A type that lists the items that are no longer used and may be deleted, with their sites. */
public interface ISupportsListToDeleteItems {
    Collection<SosItemIdentifier> listToDeleteItems();
}
