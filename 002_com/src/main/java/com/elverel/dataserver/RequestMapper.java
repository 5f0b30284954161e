/*
 * Spring MVC routes each dataserver URL to one call on SessionController, passing along the
 * servlet request and response and, for most routes, the routingId taken from the first path
 * segment. Routes fall into a few groups: session creation and results, generic dispatch,
 * multipart dispatch, query execution, health and status checks, and a catch-all for unmatched
 * paths. The two controller references are the only state, set once at construction and shared by
 * all request threads, so each call stands alone and no call order is required. Any throwable
 * raised while handling a route in this class goes to ExceptionController through handleThrowable.
 */
package com.elverel.dataserver;

import com.newrelic.api.agent.Trace;
import com.elverel.controller.dataserver.ExceptionController;
import com.elverel.controller.dataserver.SessionController;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Class provides implementations for the RESTful calls of the dataserver service,
 * handing each request to the session controller and errors to the exception controller.
 */
@Controller
public class RequestMapper
{
    /**
     * Used only for the startup message in initialize. Request handling never logs here.
     */
    private Logger m_logger = LoggerFactory.getLogger(RequestMapper.class);

    /**
     * Receives every routed request. Set once in the constructor and only read afterwards, so
     * concurrent requests share it without locking in this class.
     */
    private SessionController m_sessionController;
    private ExceptionController m_exceptionController;

    /**
     * Spring builds the bean through this constructor, so both collaborators must exist as beans
     * before any route can be served.
     */
    @Autowired
    public RequestMapper(
            SessionController sessionController,
            ExceptionController exceptionController) throws InterruptedException
    {
            m_sessionController = sessionController;
            m_exceptionController = exceptionController;
    }

    /**
     * Runs once, after constructor injection completes, so the log line confirms that both
     * controllers were wired.
     */
    @PostConstruct
    public void initialize()
    {
        m_logger.info("dataserver RequestMapper started successfully.");
    }

    /**
     * The only session route without a routingId. Any later call on a session needs the routingId
     * in its path.
     */
    @RequestMapping(value = {"/create.xml"}, method = RequestMethod.POST)
    // New Relic tracing
    @Trace
    @Instrumented("api.data.createSession")
    public void createSession(HttpServletRequest request,
                              HttpServletResponse response) throws Exception
    {
        m_sessionController.createSession(request, response);
    }

    /**
     * POST only, so another method on this path is not taken here and falls to the catch-all
     * unknownRoute.
     */
    @RequestMapping(value = {"/{routingId}/results.dat"}, method = RequestMethod.POST)
    @Instrumented("api.data.getResults")
    public void getResults(@PathVariable("routingId") final String routingId,
                           HttpServletRequest request,
                           HttpServletResponse response) throws Exception
    {
        m_sessionController.getResults(request, response, routingId);
    }

    /**
     * No method attribute is given, so this route and the other plain dispatch routes accept any
     * HTTP verb on their path. Adding a method later would send the excluded verbs to
     * unknownRoute.
     */
    @RequestMapping(value = {"/{routingId}/cancel.xml"})
    @Trace
    @Instrumented("api.data.cancel")
    public void cancel(@PathVariable("routingId") final String routingId,
                       HttpServletRequest request,
                       HttpServletResponse response) throws Exception
    {
        // dispatch receives only the request, the response and the routingId. Anything that tells
        // cancel apart from delete, release or the other dispatch routes must therefore come from
        // the request itself, such as its URI.
        m_sessionController.dispatch(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/commitInsertData.xml"})
    @Trace
    @Instrumented("api.data.commitInsertData")
    public void commitInsertData(@PathVariable("routingId") final String routingId,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatch(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/delete.xml"})
    @Trace
    @Instrumented("api.data.delete")
    public void delete(@PathVariable("routingId") final String routingId,
                       HttpServletRequest request,
                       HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatch(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/dropTable.xml"})
    @Trace
    @Instrumented("api.data.dropTable")
    public void dropTable(@PathVariable("routingId") final String routingId,
                          HttpServletRequest request,
                          HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatch(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/lastmodified.xml"})
    @Trace
    @Instrumented("api.data.lastmodified")
    public void lastmodified(@PathVariable("routingId") final String routingId,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatch(request, response, routingId);
    }

    /**
     * The MultipartHttpServletRequest parameter means Spring can supply this argument only when
     * the request was parsed as multipart. A plain body fails during argument resolution, before
     * the method body runs, and that failure reaches handleThrowable.
     */
    @RequestMapping(value = {"/{routingId}/executeQuery.xml"}, method = RequestMethod.POST)
    @Trace
    @Instrumented("api.data.executeQuery")
    public void executeQuery(@PathVariable("routingId") final String routingId,
                             MultipartHttpServletRequest request,
                             HttpServletResponse response) throws Exception
    {
        // Takes the multipart request, yet it is sent to executeQuery rather than
        // dispatchMultipart, so query execution has its own entry point on SessionController.
        m_sessionController.executeQuery(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/makeDataInserter.xml"})
    @Trace
    @Instrumented("api.data.makeDataInserter")
    public void makeDataInserter(@PathVariable("routingId") final String routingId,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {
       m_sessionController.dispatch(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/metadata.xml"})
    @Trace
    @Instrumented("api.data.metadata")
    public void metadata(@PathVariable("routingId") final String routingId,
                         HttpServletRequest request,
                         HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatch(request, response, routingId);
    }

    @Instrumented("api.data.progress")
    @RequestMapping(value = {"/{routingId}/progress.xml"})
    @Trace
    public void progress(@PathVariable("routingId") final String routingId,
                         HttpServletRequest request,
                         HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatch(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/release.xml"})
    @Trace
    @Instrumented("api.data.release")
    public void release(@PathVariable("routingId") final String routingId,
                        HttpServletRequest request,
                        HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatch(request, response, routingId);
    }

    /**
     * This route and the three below share one shape: POST only, a multipart request, and
     * dispatchMultipart. A new multipart operation can follow the same pattern.
     */
    @RequestMapping(value = {"/{routingId}/createTable.xml"}, method = RequestMethod.POST)
    @Trace
    @Instrumented("api.data.createTable")
    public void createTable(@PathVariable("routingId") final String routingId,
                            MultipartHttpServletRequest request,
                            HttpServletResponse response) throws Exception
    {
        // As with dispatch, the routingId is the only extra argument, so the operation has to be
        // identified from the request.
        m_sessionController.dispatchMultipart(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/insertData.xml"}, method = RequestMethod.POST)
    @Trace
    @Instrumented("api.data.insertData")
    public void insertData(@PathVariable("routingId") final String routingId,
                           MultipartHttpServletRequest request,
                           HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatchMultipart(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/prepare.xml"}, method = RequestMethod.POST)
    @Trace
    @Instrumented("api.data.prepare")
    public void prepare(@PathVariable("routingId") final String routingId,
                        MultipartHttpServletRequest request,
                        HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatchMultipart(request, response, routingId);
    }

    @RequestMapping(value = {"/{routingId}/prepareExtendedQuery.xml"}, method = RequestMethod.POST)
    @Trace
    @Instrumented("api.data.prepareExtendedQuery")
    public void prepareExtendedQuery(@PathVariable("routingId") final String routingId,
                                     MultipartHttpServletRequest request,
                                     HttpServletResponse response) throws Exception
    {
        m_sessionController.dispatchMultipart(request, response, routingId);
    }

    /**
     * Needs no routingId and no session, and declares no checked exception, unlike the routes
     * around it.
     */
    @RequestMapping(value = {"/health_check"}, method = RequestMethod.GET)
    @Trace
    @Instrumented("api.data.doHealthCheck")
    public void doHealthCheck(HttpServletRequest request,HttpServletResponse response)
    {
        m_sessionController.doHealthCheck(request, response);
    }

    /**
     * GET only, like the health check. A POST here does not reach this method and falls to
     * unknownRoute.
     */
    @RequestMapping(value = {"/check_status"}, method = RequestMethod.GET)
    @Trace
    @Instrumented("api.data.checkStatus")
    public void checkStatus(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        m_sessionController.checkStatus(request, response);
    }

    /**
     * With the pattern /** and no method, this mapping matches any request, and Spring ranks it
     * below every more specific mapping here. It therefore gets only the requests that no other
     * route in this class takes, whatever their HTTP method.
     */
    @RequestMapping("/**")
    @Instrumented("api.data.unknownRoute")
    public void unknownRoute(HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        m_sessionController.handleUnknownRoute(request, response);
    }

    /**
     * Spring applies this handler to exceptions thrown by handler methods in this controller,
     * including failures resolving their arguments. Because it is declared for Throwable, no
     * narrower handler in this class competes with it.
     */
    @ExceptionHandler(Throwable.class)
    @Instrumented("api.data.exception.Throwable")
    public void handleThrowable(Throwable e, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Anything thrown from the delegate is not handled again here. It leaves this method and
        // goes to Spring's own exception handling.
        m_exceptionController.handleThrowable(e, request, response);
    }
}
