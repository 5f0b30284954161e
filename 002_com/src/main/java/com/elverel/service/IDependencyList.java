package com.elverel.service;

import java.util.List;

/**
 * The archive files (jars) a web application module runs with, by file name.
 */
public interface IDependencyList
{
    List<String> getDependencies();

    /** The name of the module the archives make up, e.g. "war-vizql". */
    String getModuleName();
}
