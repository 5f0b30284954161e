/*
 * Static helpers that query the running process and the user database through a JNR POSIX handle.
 */
package com.elverel.service;

import com.sun.jna.Platform;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipalNotFoundException;

import jnr.posix.POSIX;
import jnr.posix.POSIXFactory;
import jnr.posix.Passwd;

public final class LinuxPosixUtils
{
    /**
     * Created only on Linux; elsewhere it is null, so each method here requires Linux.
     */
    private static final POSIX S_POSIX = Platform.isLinux() ? POSIXFactory.getPOSIX() : null;

    private LinuxPosixUtils()
    {
    }

    public static String uidToUsername(int uid) throws UserPrincipalNotFoundException
    {
        final Passwd passwd = S_POSIX.getpwuid(uid);
        if (passwd == null)
        {
            throw new UserPrincipalNotFoundException("Username not found for uid: " + uid);
        }
        return passwd.getLoginName();
    }

    public static int getEUID()
    {
        return S_POSIX.geteuid();
    }

    public static String getExecPath() throws IOException
    {
        // Reads the /proc/<pid>/exe link of the current process, which gives the path of the
        // running executable.
        final Path selfpath = Paths.get("/proc", String.valueOf(S_POSIX.getpid()), "exe");
        return S_POSIX.readlink(selfpath.toString());
    }
}
