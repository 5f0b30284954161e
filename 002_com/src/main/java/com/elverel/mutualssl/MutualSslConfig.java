/*
 * Registers a MutualSslCertValidator bean only when MutualSslEnabledCondition matches, so the CA
 * certificate check runs as the context starts, and a validator exception aborts startup.
 */
package com.elverel.mutualssl;

import com.vallalor.core.config.IAppConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

@Configuration
public class MutualSslConfig {

    private static final String SSL_CLIENT_CERT_ENABLED = "ssl.client_certificate_login.required";

    // Matches only in the vizportal process when client certificate login is required.
    public static class MutualSslEnabledCondition implements Condition {

        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {

            Environment environment = context.getEnvironment();

            // The empty default keeps a missing process_type from causing a null dereference, and
            // the match ignores case.
            boolean isVizportal = environment.getProperty("process_type", "").equalsIgnoreCase("vizportal");

            // Calling equals on the literal makes an unset property yield false, and unlike the
            // process check this is case-sensitive, so "TRUE" does not enable it.
            boolean isClientCertificateEnabled = "true".equals(environment.getProperty(SSL_CLIENT_CERT_ENABLED));

            return isVizportal && isClientCertificateEnabled;
        }
    }

    @Bean
    @Conditional(MutualSslEnabledCondition.class)
    public MutualSslCertValidator mutualSslCertValidator(@Autowired IAppConfig appConfig) throws Exception
    {
        // Spring injects appConfig, and the constructor runs the validation, so this returns only
        // if validation raised no exception.
        return new MutualSslCertValidator(appConfig);
    }
}
