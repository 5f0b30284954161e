// Part of the stand-in for the preflight-check library (preflight-check-*.jar), which no served
// package provides: the "permissions" check.
package com.elverel.pfc.framework;

import com.elverel.pfc.interfaces.PreflightCheckBase;
import com.elverel.pfc.shared.Check;
import com.elverel.pfc.shared.PreflightCheckParameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the folders named by "installdir" and "datadir": each must be a folder that this process
 * can read and write (fails otherwise). When "runasuser" names the account the services run as, that
 * account must exist (fails otherwise) and should own the folder or be granted write access to it
 * by name; when neither holds, the check warns, since the account may still get access through a
 * group, which the check cannot resolve.
 */
class PermissionsCheck extends PreflightCheckBase {

    private static final String[] FOLDER_PARAMETERS = {"installdir", "datadir"};

    PermissionsCheck() {
        super(Check.permissions.name());
    }

    @Override
    public Result run(PreflightCheckParameters parameters, ICallback callback) throws IOException {
        boolean verbose = isVerbose(parameters);
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        String runAsUser = parameters.get("runasuser");
        for (String parameter : FOLDER_PARAMETERS) {
            String folder = parameters.get(parameter);
            if (folder == null || folder.trim().isEmpty()) {
                continue;
            }
            Path path = Paths.get(folder.trim());
            if (!Files.isDirectory(path)) {
                errors.add("The folder " + path + " (" + parameter + ") does not exist.");
                continue;
            }
            if (!Files.isReadable(path) || !Files.isWritable(path)) {
                errors.add("The folder " + path + " (" + parameter + ") cannot be read and written.");
                continue;
            }
            if (runAsUser != null && !runAsUser.trim().isEmpty()) {
                UserPrincipal principal;
                try {
                    principal = path.getFileSystem().getUserPrincipalLookupService()
                        .lookupPrincipalByName(runAsUser.trim());
                } catch (UserPrincipalNotFoundException e) {
                    errors.add("The run-as account " + runAsUser + " does not exist.");
                    break;
                } catch (UnsupportedOperationException e) {
                    principal = null;
                }
                if (principal != null && !grantsWrite(path, principal)) {
                    warnings.add("The run-as account " + runAsUser + " neither owns " + path
                        + " nor is granted write access to it by name.");
                }
            }
            if (verbose) {
                callback.verbose(getName(), "Checked " + path + " (" + parameter + ").");
            }
        }
        errors.forEach(error -> callback.error(getName(), error));
        warnings.forEach(warning -> callback.error(getName(), warning));
        if (!errors.isEmpty()) {
            callback.errorRollup(getName(), errors.size() + " folder permission problem(s) found.");
            return Result.FAILED;
        }
        if (!warnings.isEmpty()) {
            return Result.WARNED;
        }
        callback.success(getName(), "The folders of the server can be used.");
        return Result.PASSED;
    }

    private static boolean grantsWrite(Path path, UserPrincipal principal) throws IOException {
        if (principal.equals(Files.getOwner(path))) {
            return true;
        }
        AclFileAttributeView acl = Files.getFileAttributeView(path, AclFileAttributeView.class);
        if (acl != null) {
            for (AclEntry entry : acl.getAcl()) {
                if (entry.principal().equals(principal) && entry.type() == AclEntryType.ALLOW
                    && entry.permissions().contains(AclEntryPermission.WRITE_DATA)) {
                    return true;
                }
            }
            return false;
        }
        PosixFileAttributeView posix = Files.getFileAttributeView(path, PosixFileAttributeView.class);
        return posix != null && posix.readAttributes().permissions().contains(PosixFilePermission.OTHERS_WRITE);
    }
}
