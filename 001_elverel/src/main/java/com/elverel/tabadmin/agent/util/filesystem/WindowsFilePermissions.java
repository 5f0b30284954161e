package com.elverel.tabadmin.agent.util.filesystem;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads WindowsFilePermissions.properties from the classpath, resolves both usernames to
 * principals, and merges ALLOW entries into each directory's ACL.
 */
public class WindowsFilePermissions implements IFilePermissions {

    private static final String FILEPATH = "WindowsFilePermissions.properties";
    private static Logger s_logger = LoggerFactory.getLogger(WindowsFilePermissions.class);

    @Override
    public void applyFilePermissions(ServiceEnvironment service, String installationUsername, String runasUsername) throws IOException
    {
        s_logger.debug("Start: applyFilePermissions for Service: " + service.getInstanceName());
        // Read in the Permissions configuration from the properties file
        ListMultimap<ServiceDirectoryType, UserPermissions> permissions = new FilePermissionsReader().readFilePermissions(FILEPATH);

        // Convert each AccountType to its UserPrincipal and build the ACL entries.
        ListMultimap<ServiceDirectoryType, AclEntry> aclPermissions = convertToAclPermissions(permissions, installationUsername, runasUsername);

        // Grant the access rights in the acl file
        applyFilePermissions(aclPermissions, service);
        s_logger.debug("End: applyFilePermissions for Service: " + service.getInstanceName());

    }

    protected ListMultimap<ServiceDirectoryType, AclEntry> convertToAclPermissions(final ListMultimap<ServiceDirectoryType, UserPermissions> permissions, String installationUsername, String runasUsername) throws IOException {

        ListMultimap<ServiceDirectoryType, AclEntry> aclPermissions = ArrayListMultimap.create();
        // Both names are looked up before any entry is built, so an unknown user fails the whole
        // call.
        Map<AccountType, UserPrincipal> userPrincipalMap = getUserPrincipals(installationUsername, runasUsername);

        // At the top level we have Map of ServiceDirectoryTypes, It maps to a list of permisions
        for (ServiceDirectoryType serviceDirectoryType : permissions.keySet()) {

            List<UserPermissions> userPermissionsList = permissions.get(serviceDirectoryType);

            for (UserPermissions currentUserPermissions : userPermissionsList) {
                switch(currentUserPermissions.getAccountType()) {
                case RUNAS_USER:

                    aclPermissions.put(serviceDirectoryType, buildAclEntryForUser(userPrincipalMap.get(AccountType.RUNAS_USER), currentUserPermissions));
                    break;

                case INSTALLATION_USER:

                    // if the runAs and installation users are the same then we skip over this permission set because
                    // it is handled when processing the RUNAS_USER type.
                    // The only exception is if the list only contains this one permission set, because in that
                    // case we must still handle it, otherwise we'd skip generating that permission set entirely
                    if (userPrincipalMap.get(AccountType.INSTALLATION_USER).equals(userPrincipalMap.get(AccountType.RUNAS_USER)) &&
                        userPermissionsList.size() != 1) {
                        break;
                    }

                    aclPermissions.put(serviceDirectoryType, buildAclEntryForUser(userPrincipalMap.get(AccountType.INSTALLATION_USER), currentUserPermissions));
                    break;

                // Unreachable with the two current constants. A new AccountType would be silently
                // ignored until a case is added.
                default:
                    // unknown type... do nothing for now.
                    break;

                }

            }

        }

        return aclPermissions;

    }

    protected Map<AccountType,UserPrincipal> getUserPrincipals(String installationUsername, String runasUsername) throws IOException {

        UserPrincipalLookupService upls = FileSystems.getDefault().getUserPrincipalLookupService();

        // lookupPrincipalByName throws UserPrincipalNotFoundException, an IOException, for an
        // unknown name.
        UserPrincipal installationUser = upls.lookupPrincipalByName(installationUsername);
        UserPrincipal runAsUser = upls.lookupPrincipalByName(runasUsername);

        Map<AccountType,UserPrincipal> userPrincipalMap = Maps.newHashMap();
        userPrincipalMap.put(AccountType.INSTALLATION_USER, installationUser);
        userPrincipalMap.put(AccountType.RUNAS_USER, runAsUser);

        return userPrincipalMap;

    }

    protected String getInstallationUser() {
        String domain = System.getenv("USERDOMAIN");
        String user = System.getenv("USERNAME");
        if (user == null) {
            user = System.getenv("USER");
        }

        if (domain != null) {
            user = domain + "\\" + user;
        }

        return user;
    }

    protected AclEntry buildAclEntryForUser(UserPrincipal principal, final UserPermissions userPermissions) {

        AclEntry.Builder builder = AclEntry.newBuilder();
        builder.setPrincipal(principal);
        // Generated entries are always ALLOW; DENY entries are never produced here.
        builder.setType(AclEntryType.ALLOW);

        // convert permissions string to an enum set
        EnumSet<AclEntryPermission> aclEntryPermissions = EnumSet.noneOf(AclEntryPermission.class);
        for (String aclEntryPermission : userPermissions.getPermissions()) {
            // The trimmed text must equal an AclEntryPermission constant name; otherwise valueOf
            // throws IllegalArgumentException.
            aclEntryPermissions.add(AclEntryPermission.valueOf(aclEntryPermission.trim()));
        }
        builder.setPermissions(aclEntryPermissions);

        // convert flag string to an enum set
        EnumSet<AclEntryFlag> aclEntryFlags = EnumSet.noneOf(AclEntryFlag.class);
        for (String aclEntryFlag : userPermissions.getFlags()) {
            // Flag names follow the same rule, matching AclEntryFlag constants such as
            // FILE_INHERIT.
            aclEntryFlags.add(AclEntryFlag.valueOf(aclEntryFlag.trim()));
        }
        builder.setFlags(aclEntryFlags);

        return builder.build();
    }

    /**
     * Applies the given ACL entries to each service directory
     */
    protected void applyFilePermissions(ListMultimap<ServiceDirectoryType, AclEntry> permissions, ServiceEnvironment service) throws IOException {

        // loop through each path we want to apply our permission to
        for (ServiceDirectoryType directory : permissions.keySet()) {

            Path file = getPath(service, directory);

            // fetch the Acl entry for this specific folder
            AclFileAttributeView aclAttr = Files.getFileAttributeView(file, AclFileAttributeView.class);

            // Only ALLOW and DENY entries are grouped by principal, so AUDIT and ALARM entries are
            // never merged or removed.
            ListMultimap<UserPrincipal, AclEntry> currentRules = ArrayListMultimap.create();

            // The returned list is modifiable. Edits to it take effect only when setAcl writes it
            // back at the end.
            List<AclEntry> aclEntryList = aclAttr.getAcl();
            for (AclEntry entry : aclEntryList) {

                UserPrincipal principal = entry.principal();

                if (entry.type() == AclEntryType.ALLOW) {
                    currentRules.put(principal, entry);
                } else if (entry.type() == AclEntryType.DENY) {
                    currentRules.put(principal, entry);
                }

            }


            // loop through each permission we want to process
            for (AclEntry entry : permissions.get(directory)) {

                UserPrincipal currentPrincipal = entry.principal();

                s_logger.info("Granting permissions for UserPrincipal: {} on Service Directory: {}", currentPrincipal, directory);
                s_logger.debug("Granting permissions: {} on Service Directory: {} ({})", entry, directory, file.toString());

                // Search for an existing rule for this user and merge it if we can.
                if (currentRules.containsKey(currentPrincipal)) {

                   List<AclEntry> currentPrincipalEntries = currentRules.get(currentPrincipal);

                   // Create a new Allow acl to hold all the permissions
                   AclEntry.Builder aclBuilder = AclEntry.newBuilder();
                   aclBuilder.setType(AclEntryType.ALLOW);
                   aclBuilder.setPrincipal(currentPrincipal);

                   EnumSet<AclEntryPermission> aclEntryPermissions;
                   // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence
                   // the explicit empty branch.
                   if (entry.permissions().isEmpty()) {
                       aclEntryPermissions = EnumSet.noneOf(AclEntryPermission.class);
                   } else {
                       aclEntryPermissions = EnumSet.copyOf(entry.permissions());
                   }

                   EnumSet<AclEntryFlag> aclEntryFlags;
                   // Same guard as for permissions: copyOf cannot infer the enum type from an
                   // empty collection.
                   if (entry.flags().isEmpty()) {
                       aclEntryFlags = EnumSet.noneOf(AclEntryFlag.class);
                   } else {
                       aclEntryFlags = EnumSet.copyOf(entry.flags());
                   }

                   // Loop through all existing acls for this user principal and copy
                   // the ALLOW permissions to the entry so that it contains all of them.
                   // All existing rules for this principal (ALLOW and DENY) are removed,
                   // leaving one combined rule for the user.
                   for (AclEntry currentEntry : currentPrincipalEntries) {

                       // If the current entry is an ALLOW then add its permissions and
                       // flags to the combined rule
                       if (currentEntry.type() == AclEntryType.ALLOW ) {
                           // DENY entries contribute nothing, so once merged the principal no
                           // longer has the access they denied.
                           aclEntryPermissions.addAll(currentEntry.permissions());
                           aclEntryFlags.addAll(currentEntry.flags());
                       }

                       // remove this rule from the list of rules
                       aclEntryList.remove(currentEntry);
                   }

                   // Set the new flags and permissions after we have finished looping
                   // through the list
                   aclBuilder.setFlags(aclEntryFlags);
                   aclBuilder.setPermissions(aclEntryPermissions);

                   // Allow rules are always inserted at the front of the acl list
                   // instead of the rear.
                   aclEntryList.add(0, aclBuilder.build());

                } else {
                    // prepend the rule to the front of the acl list.
                    aclEntryList.add(0, entry);
                }

            }

            // Apply all the new permissions at once and set the updated ACL list
            aclAttr.setAcl( aclEntryList );

        }

    }

    /**
     * Maps each directory type to the service's path. Adding a ServiceDirectoryType constant
     * without a case here makes it throw.
     */
    protected Path getPath(final ServiceEnvironment service, final ServiceDirectoryType directory) {

        switch(directory) {
        case APP:
            return service.getServiceDir();
        case CACHE:
            return service.getCacheDir();
        case CONFIGURATION:
            return service.getConfigDir();
        case CRASH_DUMP:
            return service.getCrashDumpDir();
        case DATA:
            return service.getDataDir();
        case LOG:
            return service.getLogDir();
        case TEMP:
            return service.getTempDir();
        default:
            throw new IllegalArgumentException("Unknown Directory: " + directory.toString());
        }

    }

}
