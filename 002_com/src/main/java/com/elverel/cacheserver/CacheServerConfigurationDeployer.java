/*
 * Extends the generic configuration deployment for cacheserver. Besides the base templates, it
 * renders redis.conf.ftl into redis.conf in the config target directory. deploy runs the base step
 * first and then prepares the instance's directories: it creates the data and log directories,
 * then either creates the temp directory or deletes leftover fork files from it, and finally calls
 * configureFirewallSettings. An exception at any step stops the steps after it.
 */
package com.elverel.cacheserver;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The custom configuration deployer for the cacheserver.
 */
public class CacheServerConfigurationDeployer extends ServiceConfigurationDeployer
{
    private static Logger s_logger = LoggerFactory.getLogger(CacheServerConfigurationDeployer.class);
    /**
     * The pattern must match the whole file name, because matches() is used rather than find().
     * For example, RedisQFork_1234.dat matches, since .* absorbs everything between the prefix and
     * the final dat.
     */
    private static final Pattern CACHE_TEMP_FILE_PATTERN =
        Pattern.compile("RedisQFork.*dat");
    private static final String REDIS_CONF_FILE_NAME = "redis.conf";

    public CacheServerConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment)
    {
        super(tabServiceEnvironment);
    }

    @Override
    public void deploy(boolean isInstall) throws Exception
    {
        super.deploy(isInstall);
        initializeCacheServerProcessSpecificDirectories();
        configureFirewallSettings();
    }

    @Override
    protected Map<Path, Path> getConfigTemplateAndTargetPaths()
    {
        // The base map is extended rather than replaced, so the base templates are still deployed
        // alongside redis.conf.
        Map<Path, Path> configTemplatesAndTargets = super.getConfigTemplateAndTargetPaths();
        TabServiceEnvironment env = getTabServiceEnvironment();
        Path serviceTemplatesDir = env.getConfigTemplatesSourceDir();
        Path configTargetDir = env.getConfigTargetDir();
        configTemplatesAndTargets.put(serviceTemplatesDir.resolve("redis.conf.ftl"),
            configTargetDir.resolve(REDIS_CONF_FILE_NAME));

        return configTemplatesAndTargets;
    }

    private static void clearCacheTemp(Path tempDirectory)
    {
        File[] files = tempDirectory.toFile().listFiles((File dir, String name) -> {
            return CACHE_TEMP_FILE_PATTERN.matcher(name).matches();
        });
        for (File file : files)
        {
            try
            {
                file.delete();
            }
            catch (Exception e)
            {
                s_logger.warn("Could not delete cache temp file.", e);
            }
        }
    }

    /**
     * Initializes the data, log, and temp directories for the cacheserver process.
     */
    private void initializeCacheServerProcessSpecificDirectories() throws IOException
    {
        ServiceEnvironment env = getTabServiceEnvironment();

        Files.createDirectories(env.getDataDir());
        Files.createDirectories(env.getLogDir());

        Path tempDirectory = env.getTempDir();
        // An existing temp directory is not recreated. Only the files matching the fork pattern
        // are removed, so any other files in it are kept.
        if (!Files.exists(tempDirectory))
            Files.createDirectories(tempDirectory);
        else
        {
            clearCacheTemp(tempDirectory);
        }
    }
}
