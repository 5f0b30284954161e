package com.elverel.domain.content;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface used to fetch information on the server's WDC whitelist
 */
public interface IWebDataConnectorWhitelistService {
    /**
     * Checks given url against the WDC whitelist service to ensure its not blocked
     * @param url
     * @return true if not blocked or whitelist is disabled, false otherwise.
     */
    public boolean urlIsWhitelisted (String url);

    /**
     * Enumeration of possible modes for the WDC whitelist service
     */
    public enum WhitelistModeType {
        LOCAL("local"),
        FIXED("fixed"),
        INSECURE("insecure");

        private String m_name;
        /**
         * Filled in the static block below, which in an enum runs only after all constants are
         * constructed. For that reason the constructor cannot register into this map: it would
         * still be null at that point.
         */
        private static final Map<String, WhitelistModeType> STRING_TO_ENUM;
        static
        {
            STRING_TO_ENUM = new HashMap<String, WhitelistModeType>();
            for(WhitelistModeType e : values())
            {
                STRING_TO_ENUM.put(e.m_name, e);
            }
        }
        private WhitelistModeType(String name) {
            m_name = name;
        }
        @Override
        public String toString() {
            return m_name;
        }

        /**
         * A plain HashMap lookup on the lowercase names: "local" finds LOCAL, but "LOCAL", an
         * unknown string or null returns null rather than throwing.
         */
        public static WhitelistModeType fromString(String type){
            return STRING_TO_ENUM.get(type);
        }
    }
}
