package com.elverel.catalog.type;

import com.apollographql.apollo.api.ScalarType;

/**
 * Custom scalars of the metadata API schema that the queries read.
 */
public enum CustomType implements ScalarType {
  ID {
    @Override
    public String typeName() {
      return "ID";
    }

    @Override
    public String className() {
      return "java.lang.String";
    }
  },

  DATETIME {
    @Override
    public String typeName() {
      return "DateTime";
    }

    @Override
    public String className() {
      return "java.lang.Object";
    }
  }
}
