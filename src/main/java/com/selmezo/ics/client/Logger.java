/*
 * Static, process-wide logger that writes to two append-mode files: a debug log and a timestamped
 * time log. Each log has its own level, and a message is written only when that level is at least
 * the caller's minimum. Each stream is opened lazily on the first write after its filename is set.
 * Setting a different filename closes the current stream so the next write opens the new file.
 */
package com.selmezo.ics.client;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Performs operations related to writing to debug and time log files.
 */
public class Logger 
{
    private static int      level           = 0;
    private static int      timeLevel       = 0;

    private static OutputStream outputStream;
    private static OutputStream timeOutputStream;
    /**
     * Set when the class is initialized and again by resetInitTime; time entries are measured from
     * here.
     */
    private static long     initTime = System.currentTimeMillis();

    private static String   filename;
    private static String   timeFilename;

    public static void debugLog( int minDebugLevel, String msg )
    {
        // With the default level 0, any message whose minimum is above 0 is dropped; for example,
        // level 2 with minimum 3 skips the write.
        if( level < minDebugLevel )
            return;
            
        OutputStream out = getOutputStream();
        // A null stream means no filename is set or the open failed, and the message is silently
        // dropped.
        if( out == null )
        {
            return;
        }

        // The writer is flushed but not closed, because closing it would also close the shared
        // file stream.
        PrintWriter pw = new PrintWriter( out );
        pw.println( msg );
        pw.flush();
    }

    public static int getDebugLevel()
    {
        return level;
    }

    public static OutputStream getOutputStream() 
    {
        if( outputStream == null && filename != null )
        {
            try 
            {
                // On failure the stream stays null, so the open is retried on the next write.
                outputStream = new FileOutputStream( filename, true );
            } 
            catch (FileNotFoundException ignored) {}
        }
        return outputStream;
    }

    public static int getTimeCheckLevel()
    {
        return timeLevel;
    }

    private static OutputStream getTimeOutputStream() 
    {
        if( timeOutputStream == null && timeFilename != null )
        {
            try 
            {
                timeOutputStream = new FileOutputStream( timeFilename, true );
            } 
            catch (FileNotFoundException ignored) {}
        }
        return timeOutputStream;
    }

    public static void resetInitTime() 
    {
        initTime = System.currentTimeMillis();
    }

    public static void setDebugFilename( String fn ) 
        throws IOException 
    {
        // Compares references, so only the identical String object skips closing and reopening.
        if( filename == fn )
        {
            return;
        }

        filename = fn;
        // close and reset the stream so a new one is opened for the new file.
        if( outputStream != null )
            outputStream.close();
        outputStream = null;
    }

    public static void setDebugLevel(int i)
    {
        level = i;
    }

    public static void setTimeCheckFilename(String fn) 
        throws IOException 
    {
        if( timeFilename == fn )
        {
            return;
        }

        timeFilename = fn;
        // close and reset the stream so a new one is opened for the new file.
        if( timeOutputStream != null ) 
            timeOutputStream.close();
        timeOutputStream = null;
    }

    public static void setTimeCheckLevel(int i)
    {
        timeLevel = i;
    }

    public static void timeLog( int minTimeLevel, String msg )
    {
        if( timeLevel < minTimeLevel )
            return;

        OutputStream out = getTimeOutputStream();
        if( out == null )
        {
            return;
        }

        PrintWriter pw = new PrintWriter( out );
        // For example, with initTime 1000 and a current time of 1250, the line written is "250:
        // msg".
        long time = System.currentTimeMillis() - initTime;
        pw.write( Long.toString(time) + ": " + msg + "\n" );
        pw.flush();
    }

}
