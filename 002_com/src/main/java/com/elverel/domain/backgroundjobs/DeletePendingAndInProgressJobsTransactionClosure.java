/*
 * Wraps the transactional step of deletePendingAndInProgressJobs as an AspectJ around closure for
 * the transaction logging aspect, boxing the returned deleted-job count.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DeletePendingAndInProgressJobsTransactionClosure extends AroundClosure
{
    public DeletePendingAndInProgressJobsTransactionClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads every value from the captured state, in the order deletePendingAndInProgressJobs
        // stores them (service, user, join point); the run arguments are not read.
        BackgroundJobService service = (BackgroundJobService)state[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        JoinPoint joinPoint = (JoinPoint)state[2];

        return Conversions.intObject(
            BackgroundJobService.deletePendingAndInProgressJobsTransactional(
                service,
                user,
                joinPoint));
    }
}
