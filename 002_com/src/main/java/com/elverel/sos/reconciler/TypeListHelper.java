package com.elverel.sos.reconciler;

import com.elverel.sos.Type;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsListPaged;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedMap;

/**
 * Lists the items of a type with their sites, page by page. Types that list everything at once
 * give one page; types that list in pages are asked page after page until a page is empty.
 */
public class TypeListHelper {
    private final Type m_type;
    private final int m_pageSize;

    public TypeListHelper(Type type, int pageSize) {
        Preconditions.checkArgument(type != null, "type is null");
        Preconditions.checkArgument(pageSize > 0, "pageSize <= 0");
        m_type = type;
        m_pageSize = pageSize;
    }

    /** Whether the type lists its items with their sites. */
    public boolean isV2Type() {
        return m_type instanceof ISupportsListAll || m_type instanceof ISupportsListPaged;
    }

    public Iterator<Collection<SosItemIdentifier>> getV2Iterator() {
        Preconditions.checkState(isV2Type(), m_type + " does not list items with their sites");
        if (m_type instanceof ISupportsListAll) {
            Collection<SosItemIdentifier> all = ((ISupportsListAll) m_type).listAll();
            return Collections.singletonList(all != null ? all : Collections.<SosItemIdentifier>emptyList()).iterator();
        }
        return new PagedIterator((ISupportsListPaged) m_type, m_pageSize);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class PagedIterator implements Iterator<Collection<SosItemIdentifier>> {
        private final ISupportsListPaged m_paged;
        private final int m_pageSize;
        private Comparable m_start;
        private SortedMap<Comparable, SosItemIdentifier> m_next;
        private boolean m_done;

        PagedIterator(ISupportsListPaged paged, int pageSize) {
            m_paged = paged;
            m_pageSize = pageSize;
            m_start = paged.getInitialIndex();
        }

        @Override
        public boolean hasNext() {
            if (m_next == null && !m_done) {
                SortedMap<Comparable, SosItemIdentifier> page = m_paged.listPaged(m_start, m_pageSize);
                // a page that repeats its start key is cut to the keys after it, so the paging
                // always moves on
                if (page != null && m_start != null && !page.isEmpty() && page.firstKey().compareTo(m_start) <= 0) {
                    java.util.TreeMap<Comparable, SosItemIdentifier> rest = new java.util.TreeMap<>(page);
                    rest.headMap(m_start, true).clear();
                    page = rest;
                }
                if (page == null || page.isEmpty()) {
                    m_done = true;
                } else {
                    m_next = page;
                    m_start = page.lastKey();
                }
            }
            return m_next != null;
        }

        @Override
        public Collection<SosItemIdentifier> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Collection<SosItemIdentifier> page = m_next.values();
            m_next = null;
            return page;
        }
    }
}
