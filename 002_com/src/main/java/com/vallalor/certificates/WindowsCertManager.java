package com.vallalor.certificates;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The certificate manager on Windows: the private truststore is in the user's application data
 * folder ("%APPDATA%\tsm\trusted-certificates.p12").
 */
public class WindowsCertManager extends CertManager {

    public WindowsCertManager() {
        super(getPrivateKeystorePath());
    }

    public static Path getPrivateKeystorePath() {
        String appData = System.getenv("APPDATA");
        Path base = appData != null && !appData.isEmpty() ? Paths.get(appData) : Paths.get(System.getProperty("user.home"));
        return base.resolve("tsm").resolve(STORE_FILE_NAME);
    }
}
