package com.vallalor.contentmodel.model;

import com.vallalor.contentmodel.xmlparser.impl.parser.RemoteType;

/**
 * A column of a relation of a data source document: its name and its type in the remote database.
 */
public class Column {

    private final String m_name;
    private final RemoteType m_remoteType;

    public Column(String name, RemoteType remoteType) {
        m_name = name;
        m_remoteType = remoteType;
    }

    public String getName() {
        return m_name;
    }

    public RemoteType getRemoteType() {
        return m_remoteType;
    }
}
