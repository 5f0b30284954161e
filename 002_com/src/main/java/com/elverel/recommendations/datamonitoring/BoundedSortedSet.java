package com.elverel.recommendations.datamonitoring;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * A TreeSet with a maximum number of elements, which retains only the first N elements, according to the comparator.
 */
public class BoundedSortedSet<T> extends TreeSet<T> {

    private final int m_maxSize;

    /**
     * The comparator must be non-null, because add calls comparator().compare once the set is
     * full. With a negative maxSize every add throws.
     */
    public BoundedSortedSet(int maxSize, Comparator<T> comparator)
    {
        super(comparator);
        m_maxSize = maxSize;
    }

    @Override
    public boolean add(T e) {
        // Keeps the smallest maxSize elements in comparator order. An element equal to the current
        // last is rejected when the set is full, because compare returns 0.
        int size = size();

        if (m_maxSize == 0) {
            // If maxSize is 0, you can't fit anything in the set
            return false;
        }
        else if (size < m_maxSize) {
            // Plenty of room - just add the element.
            return super.add(e);
        } else if (size == m_maxSize) {
            // The set is full.  See if the new element can replace the last element.
            if (comparator().compare(e, last()) < 0 && !contains(e)) {
                // New element is less than the last element, so we can cull the last element and add this one in.
                pollLast();
                return super.add(e);
            } else {
                // Element will not fit into the set - ignore it.
                return false;
            }
        } else {
            throw new RuntimeException(String.format("BoundedSortedSet is bound to a maximum of %d elements, but contains %d.", m_maxSize, size));
        }

    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        // Example: maxSize 5 and size 3. A collection of 2 goes straight in. A collection of 3 is
        // offered one by one, evicting larger elements. Duplicates in c still count toward
        // c.size(), so this fast path is skipped more often than needed but never overfills the
        // set.
        if (c.size() <= (m_maxSize - size())) {
            // All of the elements will fit.  Just do it.
            return super.addAll(c);
        } else {
            // Add one-by-one and check the bounds.
            boolean setChanged = false;
            for (T e: c) {
                // add is called before || so every element is offered, even after the set has
                // already changed.
                setChanged = add(e) || setChanged;
            }

            return setChanged;
        }
    }
}
