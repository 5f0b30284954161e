/*
 * Defines the recipient kinds, each with an integer value and a name, plus a static lookup from
 * the constant's name to the constant.
 */
package com.elverel.domain.content.sharing;

import java.util.HashMap;
import java.util.Map;

public enum ShareContentRecipientType {
    USER(0, "USER"),
    GROUP(1, "GROUP");

    private int m_recipientTypeValue;
    private String m_recipientTypeName;

    /**
     * Filled once from values(), keyed by the constant name that toString returns.
     * getShareContentRecipientType("GROUP") returns GROUP, while "group" or an unknown name
     * returns null.
     */
    private static final Map<String, ShareContentRecipientType> STRING_TO_ENUM = new HashMap<>();
    static {
        for (ShareContentRecipientType recipientType : values()) {
            STRING_TO_ENUM.put(recipientType.toString(), recipientType);
        }
    }

    ShareContentRecipientType(int recipientTypeValue, String recipientTypeName) {
        m_recipientTypeValue = recipientTypeValue;
        m_recipientTypeName = recipientTypeName;
    }
    
    public int getValue() {
        return m_recipientTypeValue;
    }

    public static ShareContentRecipientType getShareContentRecipientType(String name) {
        return STRING_TO_ENUM.get(name);
    }
}
