package com.elverel.domain.solr;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectName;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint$StaticPart;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;

/**
 * Spring creates this bean behind a delayed-instantiation proxy, so the real instance is built on
 * first use rather than at wiring time. The justification string records the dependency that needs
 * this. Revisit it if that dependency goes away.
 */
@UseDelayedInstantiationProxy(justification = "IndexBuilder needs to call into user and content services to retrieve items to index.")
@Service
public class SearchService implements ISearchService {
    private static JoinPoint$StaticPart ajc$tjp_6;
    private static Annotation ajc$anno$6;
    private static JoinPoint$StaticPart ajc$tjp_7;
    private static Annotation ajc$anno$7;
    private static JoinPoint$StaticPart ajc$tjp_8;
    private static Annotation ajc$anno$8;
    private static JoinPoint$StaticPart ajc$tjp_9;
    private static Annotation ajc$anno$9;
    private static JoinPoint$StaticPart ajc$tjp_10;
    private static Annotation ajc$anno$10;
    private static JoinPoint$StaticPart ajc$tjp_11;
    private static Annotation ajc$anno$11;
    private static JoinPoint$StaticPart ajc$tjp_12;
    private static Annotation ajc$anno$12;
    private static JoinPoint$StaticPart ajc$tjp_13;
    private static Annotation ajc$anno$13;
    private static JoinPoint$StaticPart ajc$tjp_14;
    private static Annotation ajc$anno$14;
    private static JoinPoint$StaticPart ajc$tjp_15;
    private static Annotation ajc$anno$15;
    private static JoinPoint$StaticPart ajc$tjp_16;
    private static Annotation ajc$anno$16;
    private static JoinPoint$StaticPart ajc$tjp_17;
    private static Annotation ajc$anno$17;
    private static JoinPoint$StaticPart ajc$tjp_18;
    private static Annotation ajc$anno$18;

    /*
     * Each method below runs its body through the instrumentation aspect's around advice;
     * the method's @Instrumented annotation is looked up once and cached.
     */
    @Instrumented("service.search.getDataRoles")
    public PageOfItems<IDataRole> getDataRoles(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // The parameters are copied into locals, and the copies feed both the join point and the
        // closure. Arguments are passed on unchanged, and no null or empty check happens here.
        // Validation, if any, happens inside the advice or the proceeded body.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            List sortArg = sortOrderClauses;
            PagingParams pagingArg = pagingParams;
            // ajc$tjp_6 and ajc$anno$6 belong to getDataRoles only.
            JoinPoint$StaticPart staticPart = ajc$tjp_6;
            // The argument array must list the parameters in declaration order. The advice reads
            // them through the join point by position.
            Object[] args = new Object[4];
            args[0] = userArg;
            args[1] = filterArg;
            args[2] = sortArg;
            args[3] = pagingArg;
            // The same instance is passed as both the executing object and the target. The join
            // point therefore reports this service for both.
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure state holds the target at index 0, then the four arguments in
            // declaration order, then the join point last. The closure is what the advice proceeds
            // into, so this layout must match how that closure reads its state.
            Object[] closureState = new Object[6];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = sortArg;
            closureState[4] = pagingArg;
            closureState[5] = joinPoint;
            SearchService$AjcClosure13 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure13(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$6;
            // The annotation is looked up lazily and cached in a static field without locking. Two
            // threads racing here only repeat the reflective lookup, because both store an
            // equivalent annotation. If @Instrumented were removed, getAnnotation would return
            // null. The cache would then stay null, the lookup would run on every call, and null
            // would reach the advice.
            if (annotation == null) {
                // The name and parameter types must match the declared signature exactly. A
                // mismatch throws NoSuchMethodException, which the catch below turns into the
                // method's failure on every call.
                annotation = SearchService.class
                        .getDeclaredMethod("getDataRoles", IAuthenticatedUser.class, FilterParams.class, List.class,
                        PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$6 = annotation;
            }
            // The advice's Object result is cast to the declared return type. If the advice
            // returns anything other than the proceeded result, this fails with ClassCastException
            // at the call site.
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            // The catch covers every Throwable from the reflective lookup, the join point setup
            // and the advice, including checked exceptions. rethrow$ lets them leave a method that
            // declares none.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same flow as getDataRoles, on the ajc$tjp_7 / ajc$anno$7 pair.
     */
    @Instrumented("service.search.getLenses")
    public PageOfItems<ILens> getLenses(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            List sortArg = sortOrderClauses;
            PagingParams pagingArg = pagingParams;
            JoinPoint$StaticPart staticPart = ajc$tjp_7;
            Object[] args = new Object[4];
            args[0] = userArg;
            args[1] = filterArg;
            args[2] = sortArg;
            args[3] = pagingArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[6];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = sortArg;
            closureState[4] = pagingArg;
            closureState[5] = joinPoint;
            SearchService$AjcClosure15 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure15(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$7;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getLenses", IAuthenticatedUser.class, FilterParams.class, List.class,
                        PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$7 = annotation;
            }
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same flow as getDataRoles, on the ajc$tjp_8 / ajc$anno$8 pair.
     */
    @Instrumented("service.search.getProjects")
    public PageOfItems<IProject> getProjects(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            List sortArg = sortOrderClauses;
            PagingParams pagingArg = pagingParams;
            JoinPoint$StaticPart staticPart = ajc$tjp_8;
            Object[] args = new Object[4];
            args[0] = userArg;
            args[1] = filterArg;
            args[2] = sortArg;
            args[3] = pagingArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[6];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = sortArg;
            closureState[4] = pagingArg;
            closureState[5] = joinPoint;
            SearchService$AjcClosure17 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure17(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$8;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjects", IAuthenticatedUser.class, FilterParams.class, List.class,
                        PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$8 = annotation;
            }
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same flow as getDataRoles, on the ajc$tjp_9 / ajc$anno$9 pair. The reflective lookup names
     * getProjectsNames, so renaming the method must also change that string.
     */
    @Instrumented("service.search.getProjectsNames")
    public PageOfItems<IProjectName> getProjectsNames(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            List sortArg = sortOrderClauses;
            PagingParams pagingArg = pagingParams;
            JoinPoint$StaticPart staticPart = ajc$tjp_9;
            Object[] args = new Object[4];
            args[0] = userArg;
            args[1] = filterArg;
            args[2] = sortArg;
            args[3] = pagingArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[6];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = sortArg;
            closureState[4] = pagingArg;
            closureState[5] = joinPoint;
            SearchService$AjcClosure19 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure19(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$9;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectsNames", IAuthenticatedUser.class, FilterParams.class, List.class,
                        PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$9 = annotation;
            }
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same flow with two arguments, on the ajc$tjp_10 / ajc$anno$10 pair. The project id list is
     * passed through as given, so null, empty or duplicate ids are left to the advice and the
     * proceeded body.
     */
    @Instrumented("service.search.getProjectsContentsCounts")
    public Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser user,
            List<Integer> projectIds) {
        try {
            IAuthenticatedUser userArg = user;
            List idsArg = projectIds;
            // With only two arguments, the two-argument makeJP form is used instead of building an
            // array. The order is still user first, then ids.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, userArg, idsArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure state here has four slots: the target, the two arguments in declaration
            // order, and the join point last.
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = idsArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure21 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure21(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectsContentsCounts", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$10 = annotation;
            }
            // The raw Map from the advice is returned unchecked. Its keys and values are only as
            // typed as the proceeded body makes them.
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same two-argument flow, on the ajc$tjp_11 / ajc$anno$11 pair.
     */
    @Instrumented("service.search.getProjectsImmediateChildProjectsCounts")
    public Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser user,
            List<Integer> projectIds) {
        try {
            IAuthenticatedUser userArg = user;
            List idsArg = projectIds;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, userArg, idsArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = idsArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure23 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure23(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectsImmediateChildProjectsCounts", IAuthenticatedUser.class,
                        List.class).getAnnotation(Instrumented.class);
                ajc$anno$11 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same two-argument flow, on the ajc$tjp_12 / ajc$anno$12 pair. The filter is the second
     * argument rather than an id list.
     */
    @Instrumented("service.search.getProjectIdToWorkbookCountMap")
    public Map<Integer, Integer> getProjectIdToWorkbookCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure25 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure25(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$12;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToWorkbookCountMap", IAuthenticatedUser.class,
                        FilterParams.class).getAnnotation(Instrumented.class);
                ajc$anno$12 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same two-argument flow, on the ajc$tjp_13 / ajc$anno$13 pair.
     */
    @Instrumented("service.search.getProjectIdToFlowCountMap")
    public Map<Integer, Integer> getProjectIdToFlowCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure27 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure27(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$13;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToFlowCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$13 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same two-argument flow, on the ajc$tjp_14 / ajc$anno$14 pair.
     */
    @Instrumented("service.search.getProjectIdToDataRoleCountMap")
    public Map<Integer, Integer> getProjectIdToDataRoleCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure29 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure29(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$14;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToDataRoleCountMap", IAuthenticatedUser.class,
                        FilterParams.class).getAnnotation(Instrumented.class);
                ajc$anno$14 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same two-argument flow, on the ajc$tjp_15 / ajc$anno$15 pair.
     */
    @Instrumented("service.search.getProjectIdToLensCountMap")
    public Map<Integer, Integer> getProjectIdToLensCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure31 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure31(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$15;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToLensCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$15 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same two-argument flow, on the ajc$tjp_16 / ajc$anno$16 pair.
     */
    @Instrumented("service.search.getProjectIdToViewCountMap")
    public Map<Integer, Integer> getProjectIdToViewCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure33 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure33(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$16;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToViewCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$16 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same two-argument flow, on the ajc$tjp_17 / ajc$anno$17 pair.
     */
    @Instrumented("service.search.getProjectIdToDatasourceCountMap")
    public Map<Integer, Integer> getProjectIdToDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure35 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure35(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$17;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToDatasourceCountMap", IAuthenticatedUser.class,
                        FilterParams.class).getAnnotation(Instrumented.class);
                ajc$anno$17 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same two-argument flow, on the ajc$tjp_18 / ajc$anno$18 pair, which is the last one in use.
     */
    @Instrumented("service.search.getProjectIdToMetricCountMap")
    public Map<Integer, Integer> getProjectIdToMetricCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure37 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure37(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$18;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToMetricCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$18 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
