/*
 * Builds the application's SSLContext bean, guarded by the sslcontext.enabled configuration key,
 * by filling easy-ssl properties from app configuration and handing them to EasySslHelper. The CA
 * certificates, certificate and key can each be given either inline as PEM text or as file paths.
 * Inline text wins when both are set. The helper methods turn each setting into Spring Resources,
 * either in-memory bytes or file system paths, and parse an optional refresh interval.
 */
package com.elverel.core.ssl.config;

import com.github.dtreskunov.easyssl.EasySslHelper;
import com.github.dtreskunov.easyssl.EasySslProperties;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.convert.DurationStyle;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

/**
 * Builds a custom {@link SSLContext} with {@code easy-ssl}, reading certificates and keys either
 * from PEM contents in the app configuration or from files named there.
 */
@Configuration
@ConditionalOnAppConfiguration(key = "sslcontext.enabled")
public class SslContextConfig {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(SslContextConfig.class);

    /**
     * Splits on a comma plus any whitespace after it, while whitespace before a comma stays, so
     * "a.pem ,b.pem" yields "a.pem " and "b.pem".
     */
    private static final Pattern COMMA_SEPARATED = Pattern.compile(",\\s*");

    /**
     * Construct a custom {@link SSLContext}.
     * 
     * @throws Exception 
     */
    @Bean(name = "sslContext")
    public SSLContext sslContext(IAppConfig app) throws Exception {
        S_LOGGER.info("Initializing custom SSLContext");

        EasySslProperties configuration = new EasySslProperties();
        // Only the CA certificate setting accepts a list; the certificate and key each resolve to
        // a single resource.
        configuration.setCaCertificate(getResources(app, 
            "sslcontext.cacert.files", 
            "sslcontext.cacert.pems"));
        configuration.setCertificate(getResource(app,
            "sslcontext.cert.file",
            "sslcontext.cert.pem"));
        configuration.setKey(getResource(app,
            "sslcontext.key.file", 
            "sslcontext.key.pem"));
        // The key password has no file alternative and is passed through as read.
        configuration.setKeyPassword(app.getString("sslcontext.key.password"));
        configuration.setRefreshInterval(getDuration(app, "sslcontext.refresh_interval"));
        // All properties are set before the helper is built from them.
        EasySslHelper easySslHelper = new EasySslHelper(configuration);

        return easySslHelper.getSSLContext();
    }
    
    // PEM contents take precedence over file names when both keys are set.
    private static List<Resource> getResources(IAppConfig app, String fileNamesKey, String contentsKey) {
        String contents = app.getString(contentsKey);
        if (StringUtils.hasLength(contents)) {
            S_LOGGER.info("Reading entries from config key {}", contentsKey);
            // Every comma in the inline text starts a new entry, and each entry becomes its own
            // UTF-8 in-memory resource.
            return Arrays.asList(COMMA_SEPARATED.split(contents)).stream()
                .map(entry -> new ByteArrayResource(entry.getBytes(StandardCharsets.UTF_8)))
                .collect(Collectors.toList());
        } else {
            // For example "ca1.pem, ca2.pem" gives two file resources, "ca1.pem" and "ca2.pem".
            List<String> fileNames = Arrays.asList(COMMA_SEPARATED.split(app.getString(fileNamesKey)));
            S_LOGGER.info("Reading files {} (specified in config key {})", fileNames, fileNamesKey);
            return fileNames.stream()
                .map(fileName -> new FileSystemResource(fileName))
                .collect(Collectors.toList());
        }
    }
    
    private static Resource getResource(IAppConfig app, String fileNameKey, String contentsKey) {
        String contents = app.getString(contentsKey);
        if (StringUtils.hasLength(contents)) {
            S_LOGGER.info("Reading from config key {}", contentsKey);
            return new ByteArrayResource(contents.getBytes(StandardCharsets.UTF_8));
        } else {
            String fileName = app.getString(fileNameKey);
            S_LOGGER.info("Reading file {} (specified in config key {})", fileName, fileNameKey);
            // Creating the resource does not open the file, so a wrong path only fails when
            // easy-ssl reads it.
            return new FileSystemResource(fileName);
        }
    }
    
    // Returns null when the key is unset or empty.
    private static Duration getDuration(IAppConfig app, String durationKey) {
        String contents = app.getString(durationKey);
        if (StringUtils.hasLength(contents)) {
            // Uses Spring Boot's simple style, so "30s" is 30 seconds, while a bare "500" is 500
            // milliseconds.
            return DurationStyle.SIMPLE.parse(contents);
        } else {
            // The null is passed straight to setRefreshInterval.
            return null;
        }
    }
}
