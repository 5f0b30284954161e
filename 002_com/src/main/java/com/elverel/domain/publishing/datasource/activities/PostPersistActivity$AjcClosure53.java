/*
 * Lets around advice proceed into hasSeparatedRepositoryFile_aroundBody52 and returns its boolean
 * result boxed.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.datasources.entity.Datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PostPersistActivity$AjcClosure53 extends AroundClosure {
    public PostPersistActivity$AjcClosure53(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Needs only the Datasource besides the two activity slots and the join point.
        // Conversions.booleanObject turns the primitive result into the Object that run must
        // return.
        return Conversions.booleanObject(
                PostPersistActivity.hasSeparatedRepositoryFile_aroundBody52(
                (PostPersistActivity) this.state[0],
                (PostPersistActivity) this.state[1],
                (Datasource) this.state[2],
                (JoinPoint) this.state[3]));
    }
}
