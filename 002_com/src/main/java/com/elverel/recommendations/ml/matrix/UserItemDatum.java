/*
 * Holds one user-item interaction with an integer value. Equality and hashing cover all three
 * fields, so two datums match only when user, item and value all agree.
 */
package com.elverel.recommendations.ml.matrix;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UserItemDatum {
    final int m_userId;
    final String m_itemId;
    /**
     * UserItemDataset sums this value when the same user-item pair appears more than once.
     */
    final int m_value;

    public UserItemDatum(int userId, String itemId, int value) {
        m_userId = userId;
        m_itemId = itemId;
        m_value = value;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(31, 41)
                .append(m_userId)
                .append(m_itemId)
                .append(m_value)
                .toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserItemDatum)) {
            return false;
        }
        UserItemDatum other = (UserItemDatum) o;

        return new EqualsBuilder()
                .append(m_userId, other.m_userId)
                .append(m_itemId, other.m_itemId)
                .append(m_value, other.m_value)
                .isEquals();
    }
}
