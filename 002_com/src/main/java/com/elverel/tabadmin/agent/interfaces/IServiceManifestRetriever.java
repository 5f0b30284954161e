package com.elverel.tabadmin.agent.interfaces;

import com.elverel.tabadmin.agent.services.ServiceManifestParams;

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
 * Interface for making sure service manifests are available locally.
 */
public interface IServiceManifestRetriever {
    /**
     * Prepares a service's manifest in a predefined location for processing.
     * @param params Contains all information about the manifest needed for retrieval.
     * @return Path to the retrieved manifest.
     */
    Path retrieve(ServiceManifestParams params);

    /**
     * Sets the next manifest retriever in the chain.
     * @param successor The next retriever in the chain.
     */
    void setSuccessor(IServiceManifestRetriever successor);

    /**
     * This resolves to a file inside the same directory that getManifestsRoot returns.
     */
    default Path getLocalPath(String installDir, ServiceManifestParams params) {
        return Paths.get(installDir, "manifests", params.getFilename());
    }

    default Path getManifestsRoot(String installDir) {
        return Paths.get(installDir, "manifests");
    }

    default List<ServiceManifestParams> getLocalManifests(String installDir) throws IOException {
        Path dir = getManifestsRoot(installDir);
        List<ServiceManifestParams> manifests = new ArrayList<>();
        // The name must end in ".json", and the first dot splits name from version.
        // "svc-a.1.0.json" gives "svc-a" and "1.0".
        Pattern pattern = Pattern.compile("([a-z0-9-]*)\\.([a-z0-9-_.]*)\\.json");

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            // Unlike packages, entries are not checked for being directories. Any matching name is
            // listed.
            for (Path entry : stream) {
                Matcher matcher = pattern.matcher(entry.getFileName().toString());
                if (matcher.matches()) {
                    manifests.add(new ServiceManifestParams(matcher.group(1), matcher.group(2)));
                }
            }
        }
        return manifests;
    }
}
