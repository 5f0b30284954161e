/*
 * Holds four display flags where null means not set; makeRestrictiveViewOptions sets every flag to
 * false. Equality and hashing use all four flags, with null counted as its own value.
 */
package com.elverel.domain.publicservice.viewoption;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ViewOptions {
    public Boolean showShareOptions = null;
    public Boolean showWatermark = null;
    public Boolean allowDataAccess = null;
    public Boolean showByline = null;

    public static ViewOptions makeRestrictiveViewOptions() {
        ViewOptions viewOptions = new ViewOptions();
        viewOptions.showShareOptions = false;
        viewOptions.showWatermark = false;
        viewOptions.allowDataAccess = false;
        viewOptions.showByline = false;
        return viewOptions;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd, non-zero numbers; 33 and 137 both are.
        return new HashCodeBuilder(33,137).append(allowDataAccess).append(showShareOptions).append(showWatermark).append(showByline).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of a subclass never equals a plain
        // ViewOptions.
        if (getClass() != obj.getClass())
            return false;

        ViewOptions other = (ViewOptions)obj;
        return new EqualsBuilder()
            .append(allowDataAccess, other.allowDataAccess)
            .append(showShareOptions, other.showShareOptions)
            .append(showWatermark, other.showWatermark)
            .append(showByline, other.showByline)
            .isEquals();
    }
}
