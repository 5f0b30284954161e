/*
 * Opens the cluster's TSM web page in the desktop browser after installation and, on Windows, also
 * drops a TSM.URL desktop shortcut to the default page. The URL is built from the SSL scheme, the
 * controller host (configured or local hostname) and the controller port, followed by a fragment
 * path chosen by Page. A primary node reads the port from the controller's application.properties,
 * and other nodes take it from the installer configuration. Shortcut problems and browser launch
 * failures are only logged, but failing to build the page URL aborts with an InstallerException.
 */
package com.elverel.installer.operations;

import com.google.common.base.Preconditions;
import com.sun.jna.Platform;
import com.elverel.certificates.SSLUtils;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.cli.Console;
import com.elverel.tabadmin.util.CryptoPropertiesFile;

import java.awt.Desktop;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchTsmPageOperation extends Operation<Void>
{
    /**
     * Each value maps to a fragment path in getUrlPath: Default to "/#/" and Configuration to
     * "/#/configuration/topology".
     */
    public enum Page
    {
        Default,
        Configuration
    }
    
    private static final Logger LOGGER = LoggerFactory.getLogger( LaunchTsmPageOperation.class );
    /**
     * Resolved once in the constructor, so an unsupported Page fails at construction rather than
     * at perform.
     */
    private final String m_pageUrlPath;
    private final boolean m_primary;

    public LaunchTsmPageOperation(InstallerConfiguration configuration, Page page, boolean primary)
    {
        super(configuration);
        m_pageUrlPath = LaunchTsmPageOperation.getUrlPath(page);
        m_primary = primary;
    }
    
    @Override
    public void perform()
    {
        if (m_configuration.getSuppressTsm())
        {
            LOGGER.info("TSM is suppressed, not launching page or creating desktop shortcut.");
            return;
        }

        if (!Desktop.isDesktopSupported())
        {
            LOGGER.warn("Desktop is not supported, not launching TSM or creating shortcut.");
            return;
        }

        // The shortcut is written before the BROWSE check, so it still appears when the browser
        // cannot be launched.
        createDesktopShortcut();

        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE))
        {
            LOGGER.warn("Desktop browsing is not supported, not launching TSM.");
            return;
        }
        
        browseToPage(desktop);
    }

    void createDesktopShortcut()
    {
        if (!Platform.isWindows())
        {
            return;
        }
        // The desktop folder is assumed to be directly under USERPROFILE; if it is elsewhere,
        // no shortcut is created.
        String filename = System.getenv("userprofile") + "/Desktop/TSM.URL";
        String url;
        try
        {
            // The shortcut always targets the Default page, whatever page this operation opens.
            url = formatURL(getControllerHost(), getUrlPath(Page.Default)).toString();
        }
        catch (IOException e)
        {
            LOGGER.warn("Failed to create desktop shortcut", e);
            return;
        }
        try
        {
            // Any old shortcut is deleted first. If that fails, no new file is written.
            Files.deleteIfExists(Paths.get(filename));
        }
        catch (IOException e)
        {
            LOGGER.warn("Failed to delete desktop shortcut", e);
            return;
        }
        // Writes the Windows Internet Shortcut format: an [InternetShortcut] section with a single
        // URL entry.
        try (FileWriter fw = new FileWriter(filename))
        {
            fw.write("[InternetShortcut]\n");
            fw.write("URL=" + url + "\n");
        }
        catch (IOException e)
        {
            LOGGER.warn("Failed to create desktop shortcut", e);
        }
    }

    void browseToPage(Desktop desktop)
    {
        URL url;
        try
        {
            url = formatURL(getControllerHost(), m_pageUrlPath);
        }
        catch (IOException e)
        {
            LOGGER.error("Failed to launch TSM page", e);
            // A URL that cannot be built (unknown local host, unreadable controller properties) is
            // fatal to the installer.
            throw new InstallerException("Failed to launch TSM page.", e)
                    .setMessageKey("installer.launch_tsm_page.failed");
        }
        
        LOGGER.info("Launching TSM page {}", url.toString());

        try
        {
            desktop.browse(url.toURI());
        }
        catch (IOException | URISyntaxException e)
        {
            // A browse failure is not fatal: the URL is printed to the console for the user to
            // open by hand.
            LOGGER.warn("Failed to launch TSM page at {}", url.toString(), e);
            Console.infoLoc("installer.launch_tsm_page.failed.with_known_url", url.toString());
        }
    }
    
    private URL formatURL(String host, String pagePath) throws MalformedURLException, IOException
    {
        URL url = null;
        url = new URL(SSLUtils.getScheme(), host, getControllerPort(), pagePath);
        
        return url;
    }
    
    private int getControllerPort() throws IOException
    {
        if (m_primary)
        {
            final ServiceEnvironment serviceEnv = getServiceEnvironment( "tabadmincontroller", 0 );
            final Path propertiesPath = serviceEnv.getConfigDir().resolve( "application.properties" );
            
            Properties properties = null;
            properties  = CryptoPropertiesFile.loadApplicationProperties( propertiesPath );
            // On the primary node the port comes from the controller's tabadmincontroller.port
            // property. A missing or non-numeric value throws NumberFormatException.
            return Integer.parseInt( properties.getProperty("tabadmincontroller.port") );
        }
        
        // Non-primary nodes use the configured controller port.
        return m_configuration.getControllerPort().get();
    }
    
    private String getControllerHost() throws UnknownHostException
    {
        String host = m_configuration.getControllerHost();
        // Falls back to this machine's hostname when no controller host is configured.
        if (host == null)
            host = InetAddress.getLocalHost().getHostName();
        
        return host;
    }
    
    private static String getUrlPath(Page page)
    {
        Preconditions.checkNotNull(page);
        StringBuilder path = new StringBuilder();
        path.append("/#");
        
        switch (page)
        {
            case Default:
                path.append("/");
                break;
            case Configuration:
                path.append("/configuration/topology");
                break;
            default:
                // Reached only for a Page value without a case above.
                throw new UnsupportedOperationException("Unsupported TSM page: " + page.toString());
          
        }
        
        return path.toString();
    }
}
