package com.elverel.domain.user;

/**
 * How far a user has got through the first-use guides.
 */
public interface IUserOnboarding {

    /**
     * How far the user has got through the help center of natural language queries.
     */
    enum NLPHelpCenterStage {
        DEFAULT,
        COMPLETED
    }

    NLPHelpCenterStage getNlpHelpCenterStage();
}
