package com.selmezo.security.exception;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Base of the security exceptions; also holds the debug settings and the debug log that the
 * security classes write to.
 */
public class SecurityBaseException extends Exception
{
    /** Debug level: messages of a level up to this one are logged; 0 logs nothing. */
    public static int DEBUG = 0;

    /** Where the debug log goes: standard error until setDebug names a file. */
    public static OutputStream securityDebugFile = System.err;

    public SecurityBaseException(String msg)
    {
        super(msg);
    }

    /**
     * Sets the debug level and appends the debug log to the named file.
     */
    public static synchronized void setDebug(int level, String file)
    {
        DEBUG = level;
        try {
            securityDebugFile = new FileOutputStream(file, true);
        } catch (IOException e) {
            securityDebugFile = System.err;
        }
    }

    public static void debugLog(int level, String msg)
    {
        if (DEBUG >= level)
            write(msg);
    }

    public static void timeLog(int level, String msg)
    {
        if (DEBUG >= level)
            write(new Date() + " (" + System.currentTimeMillis() + " ms) " + msg);
    }

    public static void stackTraceLog(Throwable t)
    {
        if (DEBUG >= 3) {
            PrintStream out = new PrintStream(securityDebugFile);
            t.printStackTrace(out);
            out.flush();
        }
    }

    private static synchronized void write(String msg)
    {
        PrintStream out = new PrintStream(securityDebugFile);
        out.println(msg);
        out.flush();
    }
}
