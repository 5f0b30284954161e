/*
 * Null-tolerant converters from search-result values to domain types; every method here maps a
 * null input to null instead of throwing.
 */
package com.elverel.search.mapper;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import java.time.OffsetDateTime;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class MapperUtil {

    public static Date convert(OffsetDateTime offsetDateTime){
        if(offsetDateTime == null) return null;
        return Date.from(offsetDateTime.toInstant());
    }

    public static Integer convert(Long lng){
        if(lng == null) return null;
        // Narrows with intValue, so values outside int range wrap: 2147483648 becomes -2147483648.
        return lng.intValue();
    }

    public static Integer valueToInteger(String integerValue){
        if(StringUtils.isBlank(integerValue)) return null;

        try{
            // Blank and unparsable text both give null, so "42" gives 42 while "4.2" or " 7" give
            // null.
            return Integer.valueOf(integerValue);
        }
        catch (NumberFormatException ex){
            return null;
        }
    }

    public static ExtractEncryptionState convertToExtractEncryptionState(Long encryptionValue) {
        if(encryptionValue == null) {
            return null;
        }
        return ExtractEncryptionState.fromValue(encryptionValue.intValue());
    }
}
