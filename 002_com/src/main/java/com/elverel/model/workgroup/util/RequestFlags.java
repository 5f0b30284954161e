package com.elverel.model.workgroup.util;

import com.elverel.utils.Pair;

/**
 * Holds a set of request flags as bits of one long, where each Flag's value is its bit index.
 */
public final class RequestFlags {

    /**
     * All of the possible bit indices for the various request flags.
     */
    public static enum Flag {

        // Flag values must be less than 64, see getFloorAndCeilingBitRepresentation
        MATERIALIZED_VIEWS(0);

        Flag(int value) {
            // This check runs only when assertions are enabled; otherwise an out-of-range value is
            // stored as given.
            assert value >= 0 && value < 64;
            m_value = value;
        }

        public int value() {
            return m_value;
        }

        public static Flag flagForValue(int value) {
            for (Flag f : Flag.values()) {
                if (f.value() == value) {
                    return f;
                }
            }
            // Returns null for an unknown bit index, and setFlag ignores a null flag.
            return null;
        }

        private int m_value;
    }

    /** The actual bit representation as an integer. */
    private long m_internalRep = 0;

    public RequestFlags() {
        super();
    }

    /**
     * Set a particular flag from the set of values.
     * @param flag The flag to set.
     */
    public void setFlag(Flag flag) {
        if (flag != null) {
            m_internalRep |= (1L << flag.value());
        }
    }

    public Long getRepresentation() {
        return m_internalRep;
    }

    /**
     * Gets the floor and ceiling bit representation for an enum flag.
     * @param flag The flag to get the params for.
     * @return A pair containing the flag's floor and ceiling (For all the bigger bits)
     */
    public static Pair<Long, Long> getFloorAndCeilingBitRepresentation(Flag flag) {

        int value = flag == null ? -1 : flag.value();

        // guard against a missing flag or a bit index outside of a 64-bit long
        if (flag == null || value < 0 || value > 63) {
            // A null or out-of-range flag yields the pair (0, 0).
            return new Pair<Long, Long>(0L, 0L);
        }

        Long floor = 0L;

        if (value > 0) {
            // e.g. value 3 gives floor 7 (binary 111), every bit below the flag's bit.
            floor = (1L << value) - 1L; // 2^n - 1
        }

        // e.g. value 3 gives ceiling 16 (binary 10000), the first bit above the flag's bit.
        Long ceiling = 1L << (value + 1); // 2^(n+1)

        return new Pair<Long, Long>(floor, ceiling);
    }
}
