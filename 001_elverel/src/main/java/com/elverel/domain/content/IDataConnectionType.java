/*
 * Names one data connection type, as listed by getDataConnectionTypes.
 */
package com.elverel.domain.content;

public interface IDataConnectionType {

    public String getDataConnectionTypeName();

}
