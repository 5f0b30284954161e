package com.elverel.service.deploy;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Makes and removes directory links, such as the links from a service directory to the packages
 * it runs from.
 */
public interface IFileSystemDirectoryLinker
{
    /** Creates linkName pointing at the directory target. */
    void createLink(Path target, Path linkName);

    /** Removes the link itself, never what it points at. */
    void deleteLink(Path linkName);

    boolean isLink(Path linkName) throws IOException;

    String getLinkTarget(Path linkName) throws IOException;
}
