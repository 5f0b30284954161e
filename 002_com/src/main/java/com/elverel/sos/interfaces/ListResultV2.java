package com.elverel.sos.interfaces;

import java.util.Collections;
import java.util.List;

/**
 * One page of the items a provider holds for a type. Providers that page subclass it to carry
 * where the next page starts; an empty page ends the listing.
 */
public class ListResultV2 {
    private final List<SosItemIdentifier> m_items;

    public ListResultV2(List<SosItemIdentifier> items) {
        m_items = items != null ? items : Collections.emptyList();
    }

    public List<SosItemIdentifier> getItems() {
        return m_items;
    }

    public boolean isEmpty() {
        return m_items.isEmpty();
    }
}
