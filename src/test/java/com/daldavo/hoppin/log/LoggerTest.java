/*
 * Redirects System.out to check the exact line Logger's E method prints: prefix, tag, message, and
 * the calling class, method and source line.
 */
package com.daldavo.hoppin.log;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerTest {
    @Test
    public void errorNamesTheCallSite() {
        PrintStream lStdout = System.out;
        ByteArrayOutputStream oOut = new ByteArrayOutputStream();
        int lLine;
        System.setOut( new PrintStream( oOut, true ) );
        try {
            // A null message prints nothing, since the expected output holds only the second
            // call's line.
            Logger.getInstance().E( "T", null );
            // The line number is taken on the same source line as the call, so both must stay on
            // one line.
            Logger.getInstance().E( "T", "hello" ); lLine = new Throwable().getStackTrace()[0].getLineNumber();
        } finally {
            // Restores the real stdout even if logging throws, so later output is not captured.
            System.setOut( lStdout );
        }
        assertEquals( "Drm::T::hello||Class:" + LoggerTest.class.getName() + "||Function:errorNamesTheCallSite||Line:"
                + lLine + System.lineSeparator(), oOut.toString() );
    }
}
