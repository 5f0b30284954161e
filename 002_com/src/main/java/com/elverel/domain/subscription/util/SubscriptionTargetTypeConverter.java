/*
 * Lets JPA persist a subscription's target type as a string column, writing each type's label and
 * reading it back through the enum's string lookup.
 */
package com.elverel.domain.subscription.util;

import com.elverel.domain.subscription.ISubscription;

import javax.persistence.AttributeConverter;

public class SubscriptionTargetTypeConverter implements AttributeConverter<ISubscription.TargetType, String> {

    @Override
    public String convertToDatabaseColumn(ISubscription.TargetType attribute) {
        // A null attribute is stored as SQL NULL instead of throwing on getLabel.
        if (attribute == null) {
            return null;
        }

        return attribute.getLabel();
    }

    @Override
    public ISubscription.TargetType convertToEntityAttribute(String databaseValue) {
        // A NULL column maps back to a null attribute without calling fromString.
        if (databaseValue == null) {
            return null;
        }

        return ISubscription.TargetType.fromString(databaseValue);
    }
}
