package com.elverel.tabadmin.agent.util.filesystem;

import com.elverel.service.deploy.IFileSystemDirectoryLinker;
import com.elverel.service.deploy.WindowsFileSystemDirectoryLinker;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.lang.SystemUtils;
import org.springframework.stereotype.Component;

@Component
public class FileSystemDirectoryLinker implements IFileSystemDirectoryLinker
{
    private final IFileSystemDirectoryLinker m_implementation;

    /**
     * Every call is delegated to the symbolic-link linker. The Linux programs of the build (installer,
     * backups) link packages too, so other OSes use the same linker (no non-Windows one is in the tree).
     */
    public FileSystemDirectoryLinker() {
        if (SystemUtils.IS_OS_WINDOWS) {
            m_implementation = new WindowsFileSystemDirectoryLinker();
        } else {
            m_implementation = new WindowsFileSystemDirectoryLinker();
        }
    }

    @Override
    public void createLink(final Path target, final Path linkName) {
        m_implementation.createLink(target, linkName);
    }

    @Override
    public void deleteLink(final Path linkName) {
        m_implementation.deleteLink(linkName);
    }

    @Override
    public boolean isLink(final Path linkName) throws IOException {
        return m_implementation.isLink(linkName);
    }

    @Override
    public String getLinkTarget(final Path linkName) throws IOException {
        return m_implementation.getLinkTarget(linkName);
    }

}
