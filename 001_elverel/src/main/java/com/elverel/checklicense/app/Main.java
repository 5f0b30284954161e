/*
 * Loads a Spring context from a classpath XML file and fetches the server license helper bean. It
 * asks that helper to check the license, passing a retry limit of 60, and turns the answer into
 * the process exit code.
 */
package com.elverel.checklicense.app;

import com.elverel.domain.licensing.IServerLicenseHelper;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {

    public static final int EXIT_CODE_NOT_LICENSED = 98765;
    public static final int EXIT_CODE_IS_LICENSED = 0;

    private static final int MAXIMUM_LICENSING_RETRIES = 60;

    /**
     * Exits with EXIT_CODE_IS_LICENSED when the server is licensed,
     * otherwise with EXIT_CODE_NOT_LICENSED.
     */
    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = null;
        int exitValue = EXIT_CODE_NOT_LICENSED;
        try {
            context = new ClassPathXmlApplicationContext("META-INF/check-license-config.xml");
            IServerLicenseHelper serverLicenseHelper =
                (IServerLicenseHelper) context.getBean("serverLicenseHelper");
            exitValue = checkLicense(serverLicenseHelper);
        }
        finally {
            // The context stays null if its constructor throws, so close runs only on a context
            // that was built, and it runs before System.exit.
            if (context != null) {
                context.close();
            }
        }
        System.exit(exitValue);
    }

    protected static int checkLicense(IServerLicenseHelper serverLicenseHelper) {
        Boolean isLicensed = serverLicenseHelper.checkLicenseWithRetry(MAXIMUM_LICENSING_RETRIES);
        // True maps to exit code 0; false maps to EXIT_CODE_NOT_LICENSED.
        return isLicensed ? EXIT_CODE_IS_LICENSED : EXIT_CODE_NOT_LICENSED;
    }
}
