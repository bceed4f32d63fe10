/*
 * Sends messages through one log4j Logger named by loggerIdentification, which gets a daily
 * rolling file appender on first use. Every public info, debug and error call goes to a
 * synchronized log method. That method first creates the single instance, whose constructor copies
 * logLevel and logFile from NETSConfig into static fields, and then asks getLogger for the Logger.
 * The configured flag makes sure the appender and level are set up only once. An exception is
 * written as three ERROR entries: a header holding its message, the stack trace text, and a
 * closing marker.
 */
package com.lormeza.enets2.transaction.umapi.logging;

import com.lormeza.enets2.transaction.umapi.NETSConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Description - log4j logger
 *
 */
public class logger {

    // Singleton
    private static logger inst = null;

    // private member
    private static String loggerLevel;
    private static String loggerIdentification = "com.lormeza.umapi";
    /**
     * log4j pattern giving elapsed milliseconds padded to 4, thread name, level padded to 5,
     * category, NDC and the message, then a newline.
     */
    private static String loggerConversionPattern = "%-4r [%t] %-5p %c %x - %m%n";
    private static String loggerfileName ;

    // Set once the file appender has been attached
    private static boolean configured = false;

    /**
     * Standalone run: it sets up a separate "test" logger with a fixed file, and its last call
     * goes through the shared path, which makes that path read NETSConfig.
     */
    public static void main(String argv[]){

        Logger _logger = LogManager.getLogger("test");
        PatternLayout layout = new PatternLayout(loggerConversionPattern);
        DailyRollingFileAppender fAppender = new DailyRollingFileAppender();
        fAppender.setAppend(true);
        fAppender.setLayout(layout);
        fAppender.setFile("C:/umapi2.log");
        fAppender.activateOptions();
        _logger.addAppender(fAppender);
        _logger.setLevel(Level.toLevel("DEBUG"));

        _logger.debug("teasdasdsadsadsawew32432432434");

        logger.debug("testasdsadsadsadsadsadsad");
    }

    /**
     * The level falls back to "debug" when logLevel is null or blank (for example "  "); the file
     * name is taken as given.
     */
    public logger() {
        String _level   = NETSConfig.get("logLevel");
        loggerfileName  = NETSConfig.get("logFile");
        if ((_level!=null) && (_level.trim().length() > 0)){
            loggerLevel = _level;
        }else{
            loggerLevel = "debug";
        }
    }

    /**
     *
     * Log info message.
     *
     */
    public static void info(Object o){
        // Calls toString on o, so a null message throws NullPointerException before anything is
        // logged.
        log(o.toString(), logger.class,"INFO");
    }

    /**
     *
     * Log debug message.
     *
     */
    public static void debug(Object o){
        log(o.toString(), logger.class, "DEBUG");
    }

    /**
     *
     * Log error message.
     *
     */
    public static void error(Object o){
        log(o.toString(), logger.class, "ERROR");
    }

    public static void error(Exception ex){
        log(ex, logger.class);
    }

    /**
     *
     * Log info message.
     *
     */
    public static void info(Object o, Class clazz){
        log(o.toString(), clazz, "INFO");
    }

    /**
     *
     * Log debug message.
     *
     */
    public static void debug(Object o, Class clazz){
        log(o.toString(), clazz, "DEBUG");
    }

    /**
     *
     * Log error message.
     *
     */
    public static void error(Object o, Class clazz){
        log(o.toString(), clazz, "ERROR");
    }

    public static void error(Exception ex, Class clazz){
        log(ex, clazz);
    }

    /**
     *
     * Log4j Appender Logger.
     *
     */
    private static Logger getLogger(Class clazz){

        try{
            Logger _logger = LogManager.getLogger(loggerIdentification);
            // The constructor always sets loggerLevel, so setup runs on the first call; configured
            // keeps later calls from adding more appenders, each of which would write every line
            // again.
            if(loggerLevel != null && !configured){
                PatternLayout layout = new PatternLayout(loggerConversionPattern);
                DailyRollingFileAppender fAppender = new DailyRollingFileAppender();
                fAppender.setAppend(true);
                fAppender.setLayout(layout);
                fAppender.setFile(loggerfileName);
                fAppender.activateOptions();
                _logger.addAppender(fAppender);
                // Level.toLevel maps an unrecognised name to DEBUG.
                _logger.setLevel(Level.toLevel(loggerLevel));
                configured = true;
            }
            return _logger;
        }catch (Exception e){
            // On a setup failure the trace goes to stderr and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * Log a message at the given level.
     *
     */
    private static synchronized void log(String msg, Class clazz, String level){

        if (inst == null) {
            inst = new logger();
        }
        // clazz does not choose the category; all callers share the logger named by
        // loggerIdentification.
        getLogger(clazz).log(Level.toLevel(level), msg);
    }

    /**
     *
     * Log error stack trace.
     *
     */
    private static synchronized void log(Exception ex, Class clazz){

        if (inst == null) {
            inst = new logger();
        }
        // Calls the synchronized log(String...) while holding the same class monitor; this works
        // because Java monitors are reentrant.
        log("Stacktrace for " + ex.getMessage(), clazz, "ERROR");
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // The trace is captured in memory so it can go to the file as one ERROR message and not to
        // stderr.
        ex.printStackTrace(new PrintStream(trace));
        log(trace.toString(), clazz, "ERROR");
        log("Done Log", clazz, "ERROR");
    }

}
