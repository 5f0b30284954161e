/*
 * Holds a datasource name, a type and a nested pair of database attributes, all set at
 * construction and read through getters. Under Jackson, the Attributes getters are written as
 * "dbname" and "class".
 */
package com.elverel.api.clientxml.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

class DatasourceOAuthAttribute {
    private final String m_name;
    private final String m_type;
    private final Attributes m_attributes;

    /**
     * The exceptionType argument is stored as the type, and datasourceUrl is stored as the
     * attribute exposed as dbname.
     */
    DatasourceOAuthAttribute(String datasourceName, String exceptionType, String datasourceUrl, String dbClass) {
        this.m_name = datasourceName;
        this.m_type = exceptionType;
        this.m_attributes = new Attributes(datasourceUrl, dbClass);
    }

    public String getName() {
        return this.m_name;
    }

    public String getType() {
        return this.m_type;
    }

    public Attributes getAttributes() {
        return this.m_attributes;
    }

    /**
     * Attributes is a non-static inner class, so each instance belongs to an enclosing
     * DatasourceOAuthAttribute.
     */
    class Attributes {
        private final String m_dbName;
        private final String m_dbClass;

        Attributes(String dbName, String dbClass) {
            this.m_dbName = dbName;
            this.m_dbClass = dbClass;
        }

        @JsonProperty("dbname")
        public String getDbName() {
            return this.m_dbName;
        }

        @JsonProperty("class")
        public String getDbClass() {
            return this.m_dbClass;
        }
    }
}
