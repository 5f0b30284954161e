package com.elverel.cacheserver;

import com.google.common.base.Strings;
import com.elverel.commandline.Command;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.File;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Entry point for cacheserver
 */
public class CacheServerApp extends ControlServiceApp
{
    /**
     * Constructs a new instance of the cacheserver application using the supplied {@code ServiceEnvironment}.
     *
     * @param environment An object containing the service-specific environment configuration.
     */
    CacheServerApp(ServiceEnvironment environment)
    {
        // Exits once configuration is complete; the app factory in main uses this form.
        this(environment, true);
    }

    /**
     * Constructs a new instance of the cacheserver application using the supplied {@code ServiceEnvironment}.
     *
     * This version provides extra control over whether the service should exit when configuration is complete.
     *
     * @param environment An object containing the service-specific environment configuration.
     * @param exitOnConfigurationCompleted Whether to exit the service when configuration is complete.
     */
    public CacheServerApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
        super(environment, exitOnConfigurationCompleted);
    }

    /**
     * Constructs a new instance of the cacheserver application from the supplied {@code ServiceEnvironment}.
     *
     * This version provides extra control over whether permissions change and whether the service should exit when
     * configuration is complete.
     *
     * @param environment An object containing the service-specific environment configuration.
     * @param applyPermissions A flag initially indicating whether to apply the current install permissions to
     *                         configuration and generated files.
     * @param exitOnConfigurationCompleted Whether to exit the service when configuration is complete.
     */
    public CacheServerApp(ServiceEnvironment environment, boolean applyPermissions,
                             boolean exitOnConfigurationCompleted)
    {
        super(environment, applyPermissions, exitOnConfigurationCompleted);
    }

    /** Entry point for the cacheserver application when launched for configuration and command processing. */
    public static void main(String[] args)
    {
        // Each command run builds its app through this factory, so the environment it gets is the
        // one the command resolves.
        executeCommandWithApp(new ControlServiceAppFactory() {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment environment)
            {
                return new CacheServerApp(environment);
            }
        }, args);
    }

    /**
     * The cacheserver process is redis-server, run through the saved script rather than a JVM.
     */
    @Override
    protected boolean isJavaService()
    {
        // cacheserver is a Single executable, so return false to indicate this service is not a Java service.
        return false;
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception
    {
        // The deployer must run before the run script is saved. The script's first argument points
        // at the redis.conf that deploy renders into the config target directory.
        TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
        CacheServerConfigurationDeployer cacheServerConfigDeployer =
            new CacheServerConfigurationDeployer(tabServiceEnvironment);
        cacheServerConfigDeployer.deploy(isInstall);
        // Keeps the deployer's settings as this app's configuration.
        m_configSettings = cacheServerConfigDeployer.getAppConfig();

        CacheServerConfiguration cacheServerConfig = new CacheServerConfiguration(m_serviceEnvironment);
        cacheServerConfig.saveRunCommandScript();
    }

    // Clean up the dump RDB files of redis in the service directory when shutting down cacheserver.
    private void deleteRedisDumpFile()
    {
        ServiceEnvironment serviceEnvironment = m_serviceEnvironment;
        File dir = new File(serviceEnvironment.getServiceDir().toString());
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or cannot be read. In that case, and
        // when it is empty, there is nothing to delete.
        if (files == null || files.length <= 0)
        {
            return;
        }
        for (File file : files)
        {
            // Matches the names set through --dbfilename, e.g. redisdb_2.rdb for instance 2. The
            // dot before "rdb" matches any character. A failed delete is only logged, and the loop
            // goes on.
            if (!file.isDirectory() && file.getName().matches("redisdb_(.*).rdb"))
            {
                try
                {
                    if (file.delete()) {
                        s_logger.info("Successfully deleted redis dump file " + file.getName());
                    } else {
                        s_logger.error("Failed to delete redis dump file " + file.getName());
                    }
                }
                catch (Exception e)
                {
                    s_logger.error(String.format("Exception caught when deleting redis dump file %s. Exception: %s", file.getName(), e.getMessage()));
                }
            }
        }
    }

    @Override
    public Commands executingCommandClassHook()
    {
        return new Commands(this)
        {
            @Command(description = "Stops the service process")
            public void stop(String... args)
            {
                s_logger.info("Stopping cacheserver");
                IConfigurationSettings workgroupConfig = loadWorkgroupConfig();
                JedisPool pool = createJedisPool(workgroupConfig);
                String statusCode = "NO_STATUS_CODE";
                s_logger.debug("Calling Jedis shutdown");
                // Opens one connection to the local instance on its assigned port, using the
                // configured password.
                try (JedisPool shutdownPool = pool; Jedis conn = shutdownPool.getResource())
                {
                    statusCode = conn.shutdown();
                }

                // Redis closes the connection instead of replying when SHUTDOWN succeeds, so a
                // null reply counts as success. Any returned status is an error reply.
                if (statusCode == null) {
                    s_logger.info("Successfully shut down cacheserver via Jedis");
                } else {
                    s_logger.error("Cacheserver shutdown via Jedis failed with status code " + statusCode);
                }

                // Delete the redis dump file after the server has shut down.
                s_logger.debug("Calling deleteRedisDumpFile");
                // Runs only after shutdown, so a server still running cannot write the dump file
                // again.
                deleteRedisDumpFile();
            }
        };
    }

    private JedisPool createJedisPool(IConfigurationSettings config)
    {
        JedisPoolConfig jedisConfig = new JedisPoolConfig();
        int connectionTimeout =
            (int) (config.getLong("redis.connection_timeout_s") * 1000L);
        JedisPool pool;
        // An empty password setting becomes null, meaning no password.
        String password = Strings.emptyToNull(config.getString("redis.password"));
        // The same lookup as the run arguments, so stop reaches the port the server was started
        // on.
        int port = CacheServerConfiguration.getAssignedPort(m_serviceEnvironment, config);
        pool = new JedisPool(jedisConfig, "localhost", port, connectionTimeout, password);
        return pool;
    }
}
