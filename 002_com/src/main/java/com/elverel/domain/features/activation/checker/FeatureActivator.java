/*
 * Combines up to three checkers and an optional parent activator into one yes/no answer for a
 * named flag. isFeatureActive(SiteHandle, boolean) does the only real evaluation; the other
 * overloads pass a null handle, a false default, or both. It runs the site-setting check, then the
 * flag check, then the parent, and stops at the first false. Each checker's result goes into one
 * trace message. All fields are set once from a Builder and are not changed afterwards.
 */
package com.elverel.domain.features.activation.checker;

import com.elverel.domain.features.activation.SiteHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains the flag checkers that are utilized to determine if a given feature should be considered active.
 * Think of it as a composite checker that holds them together: that is, the FeatureActivator
 * defines the rules around in what order we run them and what to do with the result.
 */
public final class FeatureActivator implements IActivationChecker
{
    /**
     * Any of these checkers may be null. A null site-setting checker counts as passed, and null
     * flag checkers change which path isFlagEnabled takes.
     */
    private IActivationChecker m_featureFlagChecker;
    private IActivationChecker m_siteSettingChecker;
    private IActivationChecker m_launchDarklyChecker;
    private FeatureActivator m_parentFeatureActivator;
    private String m_featureFlagName;

    private final Logger m_logger = LoggerFactory.getLogger(FeatureActivator.class);

    private FeatureActivator()
    {
    }

    private FeatureActivator(Builder builder)
    {
        m_featureFlagChecker = builder.m_featureFlagChecker;
        m_siteSettingChecker = builder.m_siteSettingChecker;
        m_launchDarklyChecker = builder.m_launchDarklyChecker;
        m_parentFeatureActivator = builder.m_parentFeatureActivator;
        m_featureFlagName = builder.m_featureFlagName;
    }

    //collects the checker results and writes them as one trace message; does nothing unless trace is enabled
    private class LogMessageBuilder
    {
        private StringBuilder m_stringBuilder;

        LogMessageBuilder()
        {
            // The buffer exists only if trace logging is on when this builder is created;
            // otherwise append and output do nothing.
            if (m_logger.isTraceEnabled())
            {
                m_stringBuilder = new StringBuilder();
            }
        }

        void append(String s)
        {
            if (m_stringBuilder != null)
            {
                m_stringBuilder.append(s);
            }
        }

        void output(boolean flagValue)
        {
            if (m_stringBuilder != null)
            {
                m_stringBuilder.append(String.format("Resolved Value: %s; ", flagValue));
                m_logger.trace(m_stringBuilder.toString());
            }
        }
    }

    @Override
    public boolean isFeatureActive()
    {
        return isFeatureActive(false);
    }

    @Override
    public boolean isFeatureActive(boolean defaultValue)
    {
        // A null handle means there is no site; each shown checker then gives its own answer
        // without a site.
        return isFeatureActive(null, defaultValue);
    }

    @Override
    public boolean isFeatureActive(SiteHandle siteHandle)
    {
        return isFeatureActive(siteHandle, false);
    }

    @Override
    public boolean isFeatureActive(SiteHandle siteHandle, boolean defaultValue)
    {
        LogMessageBuilder logMessageBuilder = new LogMessageBuilder();
        logMessageBuilder.append(String.format("Feature Flag: %s; ", m_featureFlagName));

        // Order matters: each step returns on false, so later checkers and the parent are not
        // called. For example, a site with the setting off returns false without asking AppConfig
        // or LaunchDarkly.
        if (!isSiteSettingEnabled(defaultValue, logMessageBuilder, siteHandle))
        {
            logMessageBuilder.output(false);
            return false;
        }

        if (!isFlagEnabled(defaultValue, logMessageBuilder, siteHandle))
        {
            logMessageBuilder.output(false);
            return false;
        }

        if (!isParentFlagEnabled(defaultValue, logMessageBuilder, siteHandle))
        {
            logMessageBuilder.output(false);
            return false;
        }

        logMessageBuilder.output(true);
        return true;
    }

    @Override
    public boolean isKnown()
    {
        // Only the AppConfig and LaunchDarkly checkers count here; the site-setting checker and
        // the parent are ignored.
        return (m_featureFlagChecker != null && m_featureFlagChecker.isKnown())
            || (m_launchDarklyChecker != null && m_launchDarklyChecker.isKnown());
    }

    private boolean isParentFlagEnabled(boolean defaultValue, LogMessageBuilder logMessageBuilder, SiteHandle siteHandle)
    {
        if (m_parentFeatureActivator == null)
        {
            // With no parent, this step passes.
            return true;
        }

        logMessageBuilder.append(String.format("Parent Flag: %s; ", m_parentFeatureActivator.getFeatureFlagName()));
        // The parent is evaluated in full, including its own site setting and its own parent, with
        // the same handle and default, so a chain of parents is walked recursively.
        return m_parentFeatureActivator.isFeatureActive(siteHandle, defaultValue);
    }

    private boolean isSiteSettingEnabled(boolean defaultValue, LogMessageBuilder logMessageBuilder, SiteHandle siteHandle)
    {
        boolean siteSettingCheckerValue = true;

        if(m_siteSettingChecker != null)
        {
            siteSettingCheckerValue = callChecker(defaultValue, m_siteSettingChecker, logMessageBuilder, siteHandle);
        }

        return siteSettingCheckerValue;
    }

    private String getFeatureFlagName()
    {
        return m_featureFlagName;
    }

    private boolean isFlagEnabled(boolean defaultValue, LogMessageBuilder logMessageBuilder, SiteHandle siteHandle)
    {
        // With both checkers, AppConfig can veto LaunchDarkly. With only one, that checker decides
        // alone. With neither, the caller's default is the answer.
        if(m_launchDarklyChecker != null && m_featureFlagChecker != null)
        {
            return comprehensiveFlagCheck(defaultValue, logMessageBuilder, siteHandle);
        }
        else if(m_launchDarklyChecker != null)
        {
            return callChecker(defaultValue, m_launchDarklyChecker, logMessageBuilder, siteHandle);
        }
        else if(m_featureFlagChecker != null)
        {
            return callChecker(defaultValue, m_featureFlagChecker, logMessageBuilder, siteHandle);
        }
        else
        {
            return defaultValue;
        }
    }

    //if AppConfig knows the flag and says FALSE, return false; if it says TRUE, LD decides with true as its default.
    //if AppConfig does not know the flag, LD decides with the given default.
    private boolean comprehensiveFlagCheck(boolean defaultValue, LogMessageBuilder logMessageBuilder, SiteHandle siteHandle)
    {
        // The caller's default reaches AppConfig only when the key is known. AppConfig's value
        // then becomes LaunchDarkly's default: for example, a caller default of false and an
        // AppConfig value of true give LaunchDarkly a default of true.
        boolean isKnownToAppConfig = m_featureFlagChecker.isKnown();
        if(isKnownToAppConfig)
        {
            boolean appConfigValue = callChecker(defaultValue, m_featureFlagChecker, logMessageBuilder, siteHandle);
            return appConfigValue && callChecker(appConfigValue, m_launchDarklyChecker, logMessageBuilder, siteHandle);
        }
        else
        {
            return callChecker(defaultValue, m_launchDarklyChecker, logMessageBuilder, siteHandle);
        }
    }

    private boolean callChecker(boolean defaultValue, IActivationChecker activationChecker, LogMessageBuilder logMessageBuilder, SiteHandle siteHandle)
    {
        boolean flagValue = activationChecker.isFeatureActive(siteHandle, defaultValue);
        // The checker's simple class name labels its value in the trace, for example
        // "LaunchDarklyChecker: true; ".
        logMessageBuilder.append(String.format("%s: %s; ", activationChecker.getClass().getSimpleName(), flagValue));
        return flagValue;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Holds the parts until build copies them into a new activator. Parts that were never set stay
     * null, and build checks none of them. An empty builder therefore yields an activator that
     * always returns the caller's default: the site setting passes, there are no flag checkers and
     * there is no parent.
     */
    public static final class Builder
    {
        private IActivationChecker m_featureFlagChecker;
        private IActivationChecker m_siteSettingChecker;
        private IActivationChecker m_launchDarklyChecker;
        private FeatureActivator m_parentFeatureActivator;
        private String m_featureFlagName;

        public Builder setFeatureFlagName(String featureFlagName)
        {
            m_featureFlagName = featureFlagName;
            return this;
        }

        public Builder setFeatureFlagChecker(IActivationChecker featureFlagChecker)
        {
            m_featureFlagChecker = featureFlagChecker;
            return this;
        }

        public Builder setSiteSettingChecker(IActivationChecker siteSettingChecker)
        {
            m_siteSettingChecker = siteSettingChecker;
            return this;
        }

        public Builder setLaunchDarklyChecker(IActivationChecker launchDarklyChecker)
        {
            m_launchDarklyChecker = launchDarklyChecker;
            return this;
        }

        public FeatureActivator build()
        {
            return new FeatureActivator(this);
        }

        public Builder setParentFeatureActivator(FeatureActivator parentFeatureActivator)
        {
            m_parentFeatureActivator = parentFeatureActivator;
            return this;
        }
    }
}
