/*
 * Implements the directory linker with NIO symbolic links. Creating a link first makes any missing
 * parent folders, and deleting one touches only a symbolic link. IOExceptions from creating or
 * deleting are rethrown unchecked with the paths named, while the two queries pass them on
 * checked.
 */
package com.elverel.service.deploy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Directory links made as file system symbolic links. The link's parent folders are created
 * when missing.
 */
public class WindowsFileSystemDirectoryLinker implements IFileSystemDirectoryLinker
{
    @Override
    public void createLink(final Path target, final Path linkName)
    {
        try
        {
            // A bare file name has no parent, so there is no folder to create first.
            if (linkName.getParent() != null)
            {
                Files.createDirectories(linkName.getParent());
            }
            Files.createSymbolicLink(linkName, target);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Unable to link " + linkName + " to " + target, e);
        }
    }

    @Override
    public void deleteLink(final Path linkName)
    {
        try
        {
            // A path that is missing or not a symbolic link, such as a real directory, is left
            // alone without error.
            if (Files.isSymbolicLink(linkName))
            {
                Files.delete(linkName);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Unable to delete link " + linkName, e);
        }
    }

    @Override
    public boolean isLink(final Path linkName) throws IOException
    {
        return Files.isSymbolicLink(linkName);
    }

    @Override
    public String getLinkTarget(final Path linkName) throws IOException
    {
        return Files.readSymbolicLink(linkName).toString();
    }
}
