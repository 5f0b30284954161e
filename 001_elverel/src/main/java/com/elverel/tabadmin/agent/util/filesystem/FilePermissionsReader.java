/*
 * Parses a classpath properties resource into permission sets grouped by directory.
 * readFilePermissions loads the resource and hands it to readProperties. readProperties reads the
 * comma-space list of directories, then each directory's list of account types. For each pair it
 * calls processUser, which reads that pair's permission and flag lists. Results go into a multimap
 * keyed by directory, with one UserPermissions per listed account type, in the order listed.
 */
package com.elverel.tabadmin.agent.util.filesystem;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.NullArgumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePermissionsReader {

    private static Logger s_logger = LoggerFactory.getLogger(FilePermissionsReader.class);

    public ListMultimap<ServiceDirectoryType, UserPermissions> readFilePermissions(final String propFileName) {

        if (propFileName == null) {
            throw new NullArgumentException("propFileName was null");
        }

        Properties prop = new Properties();

        // getResourceAsStream returns null for a missing resource. Properties.load then throws
        // NullPointerException, which the catch turns, like an IOException, into the "not found"
        // error.
        try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream(propFileName))
        {

            // Load the data into the properties object
            prop.load(inputStream);

            // Get the directory values
            s_logger.info("Reading File Permissions from " + propFileName);
            ListMultimap<ServiceDirectoryType, UserPermissions> extractedPermissions = readProperties(prop);
            s_logger.info("Finished Reading File Permissions from " + propFileName);

            return extractedPermissions;

        } catch (IOException | NullPointerException e) {
            throw new IllegalArgumentException("property file '" + propFileName + "' not found in the classpath");
        }
    }

    protected ListMultimap<ServiceDirectoryType, UserPermissions> readProperties(final Properties prop) {

        // Sanity check
        if (prop == null) {
            throw new IllegalArgumentException("Properties file is null");
        }

        // Load the properties from the file
        String servicePropertiesString = prop.getProperty("FilePermissions.Directories");
        if (servicePropertiesString == null) {
            throw new IllegalArgumentException("property file has not FilePermissions.Directories");
        }

        String[] servicePropertyStrings;
        // Splitting an empty string yields one empty token, which valueOf would reject. An empty
        // value therefore means no directories, and the method returns an empty multimap.
        if (servicePropertiesString.equals("")) {
            // handle the case where we want an empty map.
            servicePropertyStrings = new String[0];
        } else {
            // The separator is exactly a comma plus one space, so "APP,LOG" stays one token and
            // fails valueOf.
            servicePropertyStrings = servicePropertiesString.split(", ");
        }

        // Read the value for the properties we configured.
        ListMultimap<ServiceDirectoryType, UserPermissions> serviceProperties = ArrayListMultimap.create();

        for (String serviceLevelSecurity : servicePropertyStrings) {

            // An unknown name makes valueOf throw IllegalArgumentException, which is not caught
            // here. A directory listed twice is processed twice, so its entries repeat.
            ServiceDirectoryType folder = ServiceDirectoryType.valueOf(serviceLevelSecurity);


            // For example, token LOG reads the key FilePermissions.LOG.AccountTypes.
            String permissionClassesString = prop.getProperty("FilePermissions." + serviceLevelSecurity + ".AccountTypes");
            if (permissionClassesString == null) {
                throw new IllegalArgumentException("property file missing FilePermissions." + serviceLevelSecurity + ".AccountTypes");
            }

            String[] permissionClasses;
            if (permissionClassesString.equals("")) {
                // handle the case where we want an empty list.
                permissionClasses = new String[0];
            } else {
                permissionClasses = permissionClassesString.split(", ");
            }

            for (String permissionClass : permissionClasses) {
                AccountType accountType = AccountType.valueOf(permissionClass);
                // ArrayListMultimap keeps duplicate values, so each listed account type adds one
                // entry, even when it is repeated.
                serviceProperties.put(folder, processUser(accountType, folder, prop));
            }

        }

        return serviceProperties;
    }

    /**
     * Both keys must exist even when their values are empty. For example, folder DATA with
     * RUNAS_USER reads FilePermissions.DATA.RUNAS_USER.Permissions and
     * FilePermissions.DATA.RUNAS_USER.Flags.
     */
    protected UserPermissions processUser(final AccountType accountType, final ServiceDirectoryType folder, final Properties prop) {

        String propKeyPermission = "FilePermissions." + folder + "." + accountType + ".Permissions";
        String permissionString = prop.getProperty(propKeyPermission);
        if (permissionString == null) {
            throw new IllegalArgumentException("property file is missing " + propKeyPermission);
        }

        String propKeyFlags = "FilePermissions." + folder + "." + accountType + ".Flags";
        String flagString = prop.getProperty(propKeyFlags);
        if (flagString == null) {
            throw new IllegalArgumentException("property file is missing " + propKeyFlags);
        }


        List<String> permissions;
        if(permissionString.equals("")) {
            // handle the case where we want an empty list
            permissions = Collections.emptyList();
        } else {
            // Tokens are neither trimmed nor checked here. WindowsFilePermissions trims each one
            // before turning it into an ACL enum value, where an unknown name fails.
            permissions = Arrays.asList(permissionString.split(", "));
        }

        List<String> flags;
        if (flagString.equals("")) {
            // handle the case where we want an empty list.
            flags = Collections.emptyList();
        } else {
            flags = Arrays.asList(flagString.split(", "));
        }

        // The constructor copies both lists, so the fixed-size Arrays.asList views and the shared
        // empty lists are never stored.
        UserPermissions userPermissions = new UserPermissions(accountType, permissions, flags);

        return userPermissions;
    }

}
