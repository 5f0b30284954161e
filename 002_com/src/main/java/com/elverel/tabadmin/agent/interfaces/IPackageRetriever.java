package com.elverel.tabadmin.agent.interfaces;

import com.elverel.service.Package;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interface for components responsible for retrieving package for a TableauService.
 */
public interface IPackageRetriever {
    /**
     * Prepares a service's pkg for processing.
     * @param pkg Contains all information about the pkg required to process it.
     * @return Path to the output directory containing the pkg.
     * @throws Exception Couldn't prepare the pkg.
     */
    Path retrieve(Package pkg) throws Exception;

    /**
     * Sets the next package retriever in the chain.
     * @param successor The next retriever in the chain.
     */
    void setSuccessor(IPackageRetriever successor);

    /**
     * Returns the absolute path of the packages directory.
     * @param installDir The install directory of the Agent.
     * @return The absolute path to the packages directory as a Path object.
     */
    static Path getPackagesRoot(String installDir) {
        // For example, install dir "agent" gives "agent/packages".
        return Paths.get(installDir, "packages");
    }

    /**
     * Returns the absolute path of the retriever's package.
     * @param installDir The install directory of the Agent.
     * @param pkg The package to retrieve
     * @return The absolute path to the package's directory as a Path object.
     */
    static Path getLocalPath(String installDir, Package pkg) {
        return getPackagesRoot(installDir).resolve(pkg.getNameAndVersion());
    }

    /**
     * Get a list of all locally loaded packages
     * @param installDir The install directory of the Agent
     * @return List of package objects that match a package name/version pattern
     * @throws IOException If the packages directory cannot be read.
     */
    static List<Package> getLocalPackages(String installDir) throws IOException {
        Path dir = getPackagesRoot(installDir);
        List<Package> packages = new ArrayList<>();
        // The name group cannot contain dots, so the split happens at the first dot.
        // "foo-bar.1.2-3" gives name "foo-bar" and version "1.2-3". Names with upper-case letters
        // or no dot do not match and are skipped.
        Pattern pattern = Pattern.compile("([a-z0-9-]*)\\.([a-z0-9-_.]*)");

        // This throws if the packages directory does not exist.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path entry : stream) {
                // Plain files in the packages directory are ignored, even if their names match.
                if (entry.toFile().isDirectory()) {
                    Matcher matcher = pattern.matcher(entry.getFileName().toString());
                    if(matcher.matches()) {
                        Package.Builder builder = new Package.Builder(matcher.group(1), matcher.group(2));
                        packages.add(builder.build());
                    }
                }
            }
        }
        return packages;
    }
}
