package com.elverel.cluster.notification;

import org.slf4j.Logger;

public abstract class APollableTCPService implements IPollableService {

    public APollableTCPService(String host, Integer port, String serviceName){
        m_host = host;
        m_port = port;
        m_serviceName = serviceName;
    }

   // module name (agent, dataserver etc)
    protected final String m_serviceName;

    // host name of the module
    protected final String m_host;

    // port of the module
    protected final Integer m_port;

    // Number of failures that have occurred
    protected int m_errorCount = 0;
    
    // Error failure logging threshold, once this threshold is reached, only log subsequent errors @ debug
    private static final int LOG_ERROR_THRESHOLD = 10;
    
    /**
     * Get the current state of the service
     * 
     * @return
     */
    @Override
    abstract public Status getState();

    /**
     * module name (agent, dataserver etc)
     * 
     * @return
     */
    public String getServiceName(){
        return m_serviceName;
    }

    /**
     * host name of the module
     * 
     * @return
     */
    public String getHost(){
        return m_host;
    }

    /**
     * port of the module
     * 
     * @return
     */
    public Integer getPort(){
        return m_port;
    }
    
    /**
     * If there are fewer than LOG_ERROR_THRESHOLD errors, log the error message at error, otherwise log in debug
     * @param message
     * @param log
     * @param exc
     */
    protected void logError(final String message, final Logger log, final Exception exc){
        // This method never changes m_errorCount; subclasses must raise it, or every error stays
        // at error level. Counts 0 to 9 log at error.
        if(m_errorCount < LOG_ERROR_THRESHOLD){
            log.error(message, exc);
            return;
        }else if(m_errorCount == LOG_ERROR_THRESHOLD){
            // This runs only while the count equals the threshold, so the switch to debug is
            // announced once for each time the count passes 10.
            log.error(message + ".  Subsequent errors will be logged at lower severity.", exc);
            return;
        }
        log.debug(message, exc);
    }
}
