/*
 * Wraps the deletePendingAndInProgressJobs body as an AspectJ around closure whose run result is
 * the deleted-job count boxed as an Integer.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DeletePendingAndInProgressJobsBodyClosure extends AroundClosure
{
    public DeletePendingAndInProgressJobsBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Service comes from the run arguments; user and join point come from the captured state,
        // at indexes 1 and 2.
        BackgroundJobService service = (BackgroundJobService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        JoinPoint joinPoint = (JoinPoint)state[2];

        return Conversions.intObject(
            BackgroundJobService.deletePendingAndInProgressJobsBody(
                service,
                user,
                joinPoint));
    }
}
