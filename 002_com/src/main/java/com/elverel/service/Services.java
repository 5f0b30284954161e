package com.elverel.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.WinError;
import com.elverel.jna.win32.Kernel32Ext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Service-related utility methods.
 *
 */
public final class Services {

    /**
     * Cannot be instantiated.
     */
    private Services() {
        // Throwing here also blocks instances created through reflection, not just ordinary
        // callers.
        throw new IllegalStateException("Cannot initialize an environment of the static class.");
    }
    
    /**
     * Returns the path to a service's manifest JSON file.
     * 
     * @param serviceDirectory The service's directory.
     * @return The path to the service's manifest JSON file.
     */
    public static Path getServiceManifestPath(Path serviceDirectory) {
        // The path is only resolved; nothing checks that the file exists.
        return serviceDirectory.resolve("manifest.json");
    }
    
    /**
     * Returns the path to the environment manifest JSON file.
     * @param servicesRoot The repository directory.
     * @return The path to the environment manifest JSON file.
     */
    public static Path getEnvironmentManifestPath(Path servicesRoot) {
        return servicesRoot.resolve("environment.json");
    }
    
    /**
     * Gets the directory name of a package, the name for the service and the version number.
     * 
     * @param packageName the microservice name, e.g. node-dem.
     * @param packageVersion the microservice version number, e.g. 1.0.0.145.
     * @return The directory name of a package, e.g. node-dem.1.0.0.145.
     */
    public static String getPackageDirectoryName(String packageName, String packageVersion) {
        ServiceValidators.validatePackageName(packageName);
        ServiceValidators.validateVersionString(packageVersion);
        
        return packageName + "." + packageVersion;
    }
    
    /**
     * Generates an appropriate command line for the given action.
     *
     * @param environment The service environment.
     * @param action The action to execute, this is the value of the entry in the manifest as well.
     * @return The commandline.
     */
    public static String getActionCommandLine(final ServiceEnvironment environment, String action) {
        // The same substitution map is built again on every call, so changes to the environment or
        // to application.properties show up the next time this runs.
        Preconditions.checkNotNull(environment, "Environment cannot be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(action), "Action cannot be null or empty.");
        
        // Keys written as APP_PROPS_PREFIX plus a property key, e.g. ${appprops+some.key}, are
        // looked up in the application.properties file in the config dir. All other keys come from
        // the base map.
        Supplier<Map<String, String>> appProps = getAppPropertiesSupplier(environment);
        
        Map<String, String> baseSubstitutionMap = getBaseSubstitutionMap(environment);
        Map<String, String> substitutionMap = new PrefixedCombinedMap(baseSubstitutionMap, APP_PROPS_PREFIX, PrefixedCombinedMap.memoize(appProps));
        
        // Substitution here is lenient: an unknown ${key} stays in the text instead of failing, so
        // the check below has to find what is left.
        CommandLine parsedCommandLine = CommandLine.parse(action, substitutionMap);
        
        // We want to make sure that substitutions were made. If the command line does not have any
        // substitution code of a base key remaining, then all substitutions were successfully made.
        Set<String> unresolvedSubstitutions = getSubstitutions(
            Lists.asList(parsedCommandLine.getExecutable(), parsedCommandLine.getArguments()),
            getSubstitutionKeys(baseSubstitutionMap));
        
        if (!unresolvedSubstitutions.isEmpty()) {
            throw new UnresolvedSubstitutionsException(
                unresolvedSubstitutions, 
                environment.getBaseName(), 
                action);
        }
        
        // Fix the executable to contain double quotes to deal with whitespace
        // The exec command line is built manually here.
        StringBuilder commandLineBuilder = new StringBuilder();
        // Only the executable is quoted, so a path such as C:\Program Files\app.exe stays one
        // token. Arguments are appended as CommandLine returned them, separated by single spaces.
        commandLineBuilder.append('"');
        commandLineBuilder.append(parsedCommandLine.getExecutable());
        commandLineBuilder.append('"');
        
        for (String argument : parsedCommandLine.getArguments()) {
            commandLineBuilder.append(' ');
            commandLineBuilder.append(argument);
        }
        
        return commandLineBuilder.toString();
    }
    
    /**
     * Gets a map containing all application properties.
     *
     * @param environment The environment
     * @return The map of application properties with their values
     */
    private static Supplier<Map<String, String>> getAppPropertiesSupplier(ServiceEnvironment environment) {
        // Parse out the properties from the properties file in the config dir
        // These are of the format APP_PROPS_PREFIX<propertykey>=<propertyvalue>
        return PrefixedCombinedMap.loadProperties(environment.getConfigDir().resolve(APPLICATION_PROPERTIES).toFile());
    }
    
    /**
     * Generates a string where all potential substitutions are replaced.
     *
     * @param environment The service environment.
     * @param input The input value, and this is the value of the entry in the manifest as well.
     * @return The string with all potential substitutions replaced.
     */
    public static String resolveStringSubstitutions(final ServiceEnvironment environment, String input) {
        Preconditions.checkNotNull(environment, "Environment cannot be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(input), "String cannot be null or empty.");
        
        Supplier<Map<String, String>> appProps = getAppPropertiesSupplier(environment);
        
        Map<String, String> baseSubstitutionMap = getBaseSubstitutionMap(environment);
        // This follows getActionCommandLine. The lenient substitution below leaves unknown ${key}
        // text in place rather than throwing, and the check after it relies on that.
        Map<String, String> substitutionMap = new PrefixedCombinedMap(baseSubstitutionMap, APP_PROPS_PREFIX, PrefixedCombinedMap.memoize(appProps));
        
        // Make our substitutions
        StringBuffer stringBuffer = StringUtils.stringSubstitution(input, substitutionMap, true);
        String resolvedString = stringBuffer.toString();
        
        // Check to make sure that substitutions were made. 
        Set<String> unresolvedSubstitutions = getSubstitutions(
            Collections.singletonList(resolvedString),
            getSubstitutionKeys(baseSubstitutionMap));
        
        if (!unresolvedSubstitutions.isEmpty()) {
            throw new UnresolvedSubstitutionsException(
                unresolvedSubstitutions, 
                environment.getBaseName(), 
                input);
        }
        
        // The result may still contain ${...} text for keys that are not in the base map.
        return resolvedString;
    }

    /**
     * A struct-like exception class that has fields for immediately relevant information, for reporting or logging.
     */
    public static class UnresolvedSubstitutionsException extends RuntimeException {
        /**
         * The set is stored as given, so callers of getUnresolved see the same instance.
         */
        private final Set<String> m_unresolved;
        
        /**
         * @param notSubstituted Substitution keys that were not made
         * @param service Name of the BaseName of the environment/service
         * @param action The action command line used in the substitutions
         */
        public UnresolvedSubstitutionsException(final Set<String> notSubstituted, final String service, final String action) {
            // The message names the application.properties file because a missing file is one way
            // substitutions can stay unresolved.
            super("Not all substitutions were made for the command line for service " + service + ", action " + action + 
                ", application.properties file may not have been generated yet. " +
                "Not substituted: " + notSubstituted);
            m_unresolved = notSubstituted;
        }
        
        /**
         * Get the substitutions that were unresolved, ie. remained in the string.
         *
         * @return The unresolved properties
         */
        public Set<String> getUnresolved() {
            return m_unresolved;
        }
    }

    /**
     * This returns each base key whose literal ${key} still appears in any entry. A key found in
     * several entries is reported once, e.g. ["${log.dir}/a", "${log.dir}"] gives {log.dir}. The
     * cost is entries times keys.
     */
    @VisibleForTesting
    static Set<String> getSubstitutions(List<String> commandLine, Set<String> baseSubstitutionMapKeys) {        
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        
        for (String argument : commandLine) {
            for (String key : baseSubstitutionMapKeys) {
                if (argument.contains("${" + key + "}")) {
                    builder.add(key);
                }
            }
        }

        return builder.build();
    }
    
    /**
     * This takes an immutable copy of the key set, so later changes to the map do not affect it.
     */
    static Set<String> getSubstitutionKeys(Map<String, String> baseSubstitutionMap) {
        return ImmutableSet.<String>builder().addAll(baseSubstitutionMap.keySet()).build();
    }
    
    /**
     * A property key is written with this prefix, e.g. ${appprops+key}.
     */
    public static final String APP_PROPS_PREFIX = "appprops+";
    public static final String APPLICATION_PROPERTIES = "application.properties";
    
    /**
     * Each call returns a new, mutable map. The instance id is put in as a decimal string, and
     * exe.ext is empty off Windows. For example, ${root}/bin/app${exe.ext} ends in app.exe on
     * Windows and in app elsewhere.
     */
    public static Map<String, String> getBaseSubstitutionMap(final ServiceEnvironment environment) {
        Preconditions.checkNotNull(environment, "Environment cannot be null");
        
        Map<String, String> baseSubstitutionMap = new HashMap<>();
        baseSubstitutionMap.put("root", environment.getServiceDir().toString());
        baseSubstitutionMap.put("data.dir", environment.getDataDir().toString());
        baseSubstitutionMap.put("log.dir", environment.getLogDir().toString());
        baseSubstitutionMap.put("crashdump.dir", environment.getCrashDumpDir().toString());
        baseSubstitutionMap.put("temp.dir", environment.getTempDir().toString());
        baseSubstitutionMap.put("instanceid", Integer.toString(environment.getInstanceId()));
        baseSubstitutionMap.put("basename", environment.getBaseName());
        baseSubstitutionMap.put("exe.ext", getExecutableFileExtension());
        baseSubstitutionMap.put("cmd.ext", getCmdFileExtension());
        baseSubstitutionMap.put("config.dir", environment.getConfigDir().toString());
        // This uses the parent of the service dir. A service dir with no parent makes getParent()
        // return null, and toString then throws NullPointerException.
        baseSubstitutionMap.put("services.root.dir", environment.getServiceDir().getParent().toString());
        
        return baseSubstitutionMap;
    }
    
    /**
     * Resolve the microservices in the environment.
     *
     * @param environment The environment
     * @param microservices The map of microservice names to their paths
     * @return The resolved map
     */
    public static Map<String, String> resolveMicroservicesInEnvironment(final ServiceEnvironment environment, final Map<String, String> microservices) {
        // Only values are substituted, never keys. StrSubstitutor leaves unknown variables
        // unchanged. A null value makes Collectors.toMap throw NullPointerException.
        Map<String, String> baseSubstitutionMap = getBaseSubstitutionMap(environment);
        StrSubstitutor sub = new StrSubstitutor(baseSubstitutionMap);
        return microservices.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> sub.replace(e.getValue())));
    }
    
    /**
     * Maps the context names of the microservices to the microservice names.
     *
     * @param environment The environment
     * @return The context names in the environment mapped to their microservice names
     */
    public static Map<String, String> getMicroserviceContextNames(final ServiceEnvironment environment) {
        Map<String, String> microservices = resolveMicroservicesInEnvironment(environment, environment.getManifest().getMicroservices());
        Map<String, MicroserviceOptions> microserviceOptions = environment.getManifest().getMicroserviceOptions();
        
        // Context names become keys. If two microservices give the same context name,
        // Collectors.toMap throws IllegalStateException.
        return microservices.entrySet().stream()
            .collect(Collectors.toMap(e -> getContextName(e.getValue(), microserviceOptions.get(e.getKey())), Map.Entry::getKey));
    }
    
    /**
     * @param service The microservice path
     * @param options The microservice options
     * @return Gets the name of the corresponding context for the microservice
     */
    private static String getContextName(String service, MicroserviceOptions options) {
        // A null options object or a null urlprefix both fall back to the file base name.
        String urlprefix = options != null ? options.getUrlprefix() : null;
        if (urlprefix != null) {
            return urlprefix;
        }
        
        // This drops the directories and the last extension, e.g. ".../foo-service.war" gives
        // "foo-service".
        return FilenameUtils.getBaseName(service);
    }
    
    /**
     * Gets the command file extension based on the platform.
     * 
     * @return The file extension.
     */
    public static String getCmdFileExtension() {
        return Platform.isWindows() ? ".cmd" : ".sh";
    }
    
    /**
     * Get the directory where process's unix-sockets should be stored on Unix.
     *
     * @return path to unix-sockets dir.
     */
    private static String linuxRunDirectory() {
        // The directory is checked on every call. When /run/tableau is not a directory, /tmp is
        // used.
        final String runDir = "/run/tableau";
        final Path runDirPath = Paths.get(runDir);
        if (Files.isDirectory(runDirPath)) {
            return runDir;
        } else {
            return "/tmp";
        }
    }

    /**
     * Checks if the pipe exists.
     *
     * @param pipeName The pipe name
     * @return True if the pipe exists, false otherwise
     */
    public static boolean pipeExists(String pipeName) {
        
        // The default is true. On Windows, only a failed wait that reports ERROR_FILE_NOT_FOUND
        // counts as absent, so a busy pipe or a timeout still reports true.
        boolean exists = true;
        
        if (Platform.isWindows()) {
            // The 1 ms wait keeps the probe short. Because of short-circuiting, the last error is
            // read only right after a failed call, before any other native call can overwrite it.
            if (!Kernel32Ext.INSTANCE.WaitNamedPipe(pipeName, 1) && Native.getLastError() == WinError.ERROR_FILE_NOT_FOUND) {
                exists = false;
            }
        }
        else {
            Path path = Paths.get(pipeName);
            // Off Windows the name is a filesystem path, as built by formatPipeName.
            exists = Files.exists(path);
        }
        
        return exists;
    }

    /**
     * For serviceName "foo" this gives \\.\pipe\foo-status on Windows. Elsewhere it gives
     * /run/tableau/foo-status, or /tmp/foo-status when /run/tableau is not a directory.
     */
    public static String formatPipeName(String serviceName) {
        Preconditions.checkNotNull(serviceName);

        String pipeName;

        if(Platform.isWindows()) {
            pipeName = String.format("\\\\.\\pipe\\%s-status", serviceName);
        }
        else {
            pipeName =  String.format("%s/%s-status", linuxRunDirectory(), serviceName);
        }

        return pipeName;
    }

    /**
     * This uses the same naming scheme as formatPipeName. The port is not checked; a null port
     * yields the text "null" in the name.
     */
    public static String getPasswordLessLoginTransportName(String port) {
        String name;

        if(Platform.isWindows()) {
            name = String.format("\\\\.\\pipe\\tab-controller-login-%s", port);
        } else {
            name = String.format("%s/tab-controller-login-%s", linuxRunDirectory(), port);
        }

        return name;
    }
    
    /**
     * Gets the executable file extension based on the platform.
     * <p>
     * If the OS is not Windows, return an empty string.
     * 
     * @return The file extension.
     */
    public static String getExecutableFileExtension() {
        // The empty string off Windows lets ${exe.ext} be appended to a name on every platform.
        return Platform.isWindows() ? ".exe" : "";
    }
}
