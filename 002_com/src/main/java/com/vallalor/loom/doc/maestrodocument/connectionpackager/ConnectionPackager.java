package com.vallalor.loom.doc.maestrodocument.connectionpackager;

/**
 * Where a packaged flow document keeps the files its connections read.
 */
public class ConnectionPackager {

    public static final String DIRECTORY = "Data/Connections";

    /** The folder of those files in the document. */
    public String getDirectory() {
        return DIRECTORY;
    }
}
