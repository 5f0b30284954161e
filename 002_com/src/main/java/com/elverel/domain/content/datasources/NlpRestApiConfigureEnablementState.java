/*
 * Two-constant enum pairing an enablement state with a boolean, converting in both directions
 * through getBooleanIdentifier and fromValue.
 */
package com.elverel.domain.content.datasources;

public enum NlpRestApiConfigureEnablementState
{
    enabled(true),
    disabled(false);

    private boolean m_nlpRestApiConfigureEnablementState;

    private NlpRestApiConfigureEnablementState(final boolean enabled)
    {
        this.m_nlpRestApiConfigureEnablementState = enabled;
    }

    public boolean getBooleanIdentifier()
    {
        return m_nlpRestApiConfigureEnablementState;
    }

    /**
     * Scans the constants for the one whose flag equals b; the two constants cover both booleans,
     * so the loop always matches and the disabled start value never decides alone, e.g.
     * fromValue(true) returns enabled.
     */
    public static NlpRestApiConfigureEnablementState fromValue(boolean b)
    {

        NlpRestApiConfigureEnablementState result = NlpRestApiConfigureEnablementState.disabled;

        for (final NlpRestApiConfigureEnablementState s : NlpRestApiConfigureEnablementState.values())
        {
            if (s.m_nlpRestApiConfigureEnablementState == b)
            {
                result = s;
                break;
            }
        }

        return result;
    }
}
