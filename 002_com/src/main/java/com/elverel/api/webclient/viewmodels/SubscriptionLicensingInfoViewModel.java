/*
 * Carries used and total counts for three user tiers in six public, mutable long fields set by the
 * constructor.
 */
package com.elverel.api.webclient.viewmodels;

public class SubscriptionLicensingInfoViewModel {

    public long usedBasicUsers;
    public long usedInteractorUsers;
    public long usedAuthorUsers;
    public long totalBasicUsers;
    public long totalInteractorUsers;
    public long totalAuthorUsers;

    /**
     * Parameters go in the order used basic, interactor, author, then total basic, interactor,
     * author; they are copied without checking that a used count stays within its total.
     */
    public SubscriptionLicensingInfoViewModel(long usedBasicUsers, long usedInteractorUsers,
                                              long usedAuthorUsers, long totalBasicUsers,
                                              long totalInteractorUsers, long totalAuthorUsers)
    {
        this.usedBasicUsers = usedBasicUsers;
        this.usedInteractorUsers = usedInteractorUsers;
        this.usedAuthorUsers = usedAuthorUsers;
        this.totalBasicUsers = totalBasicUsers;
        this.totalInteractorUsers = totalInteractorUsers;
        this.totalAuthorUsers = totalAuthorUsers;
    }
}
