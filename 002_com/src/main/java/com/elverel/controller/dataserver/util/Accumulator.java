package com.elverel.controller.dataserver.util;

import java.util.Iterator;

/**
 * Simple versatile counter class that allows you to set a start value and
 * continuously increment values through an iterator. Example:
 * 
 * <pre>
 * <code>
 * long myStartValue = 1L;
 * Iterator<Long> counter = new Accumulator(myStartValue);
 * for (TeamMember member : teamMembers) {
 *     member.setNumber(counter.next());
 * }
 * </code>
 * </pre>
 * 
 * The counter starts over at zero when it reaches the maximum long value.
 */
public class Accumulator implements Iterator<Long> {
    /**
     * Protected, so subclasses may set it; next() resets a negative value to zero.
     */
    protected long m_counter;

    public Accumulator() {
        this(0);
    }

    /**
     * @param startValue
     *            - value to start your accumulation from.
     * @throws IllegalArgumentException
     *             - if the {@code startValue < 0}
     *             */
	public Accumulator(final long startValue) {
        if (startValue < 0) {
            throw new IllegalArgumentException(
                    "startValue must be greater than or equal to zero");
        }
        m_counter = startValue;
    }

    /**
     * Always true
     * 
     * @return {@code true}
     * 
     */
    public boolean hasNext() {
        // The sequence never ends, so a loop over it needs its own exit.
        return true;
    }

    /**
     * If the current counter reaches the maximum long value, then the counter
     * resets and starts over.
     * 
     * @return the next number in the accumulating sequence.
     */
    public Long next() {
        // Long.MAX_VALUE is never returned: after MAX_VALUE - 1 the next value is 0.
        if (m_counter >= Long.MAX_VALUE || m_counter < 0L) {
            m_counter = 0L;
        }
        // Returns the current value, then advances; a start of 5 yields 5, 6, 7.
        return m_counter++;
    }
}
