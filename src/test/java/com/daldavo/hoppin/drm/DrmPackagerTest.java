/*
 * Exercises factory-built packagers against a 1000-byte body whose byte i holds i mod 256. The
 * tests cover header-then-body output, skipping a source prefix, resuming from an output offset,
 * errors on short or failing sources, and release. readAll drains readDcf in 100-byte chunks until
 * it returns zero or less. Packagers built from a file, a byte array and a stream that skips one
 * byte per call are compared byte for byte, so every path must yield the same output.
 */
package com.daldavo.hoppin.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.daldavo.hoppin.exception.DrmException;
import com.daldavo.hoppin.io.RandomFileInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DrmPackagerTest {
    private static final byte [] PREFIX = "prefix".getBytes( StandardCharsets.US_ASCII );
    private static final byte [] PLAIN = new byte[1000];
    static {
        for( int i = 0; i < PLAIN.length; i++ ) {
            // The cast wraps, so byte 256 is 0 again; this pattern makes any offset error show up
            // as mismatched bytes.
            PLAIN[i] = (byte) i;
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private static DcfInfo dcfInfo() throws DrmInvalidParameterException {
        // Null meta map, and a declared length equal to PLAIN's 1000 bytes, so the body must
        // supply exactly that many.
        return new DcfInfo( "client", "MSISDN", "20271231", "cid:test", "audio/mpeg", "ri", "name",
                "description", "vendor", "icon", "menu", null, PLAIN.length );
    }

    private static byte [] readAll( final DrmPackager aPackager ) throws DrmException, IOException {
        ByteArrayOutputStream oOut = new ByteArrayOutputStream();
        byte [] lBuffer = new byte[100];
        int lReadLength;
        while( ( lReadLength = aPackager.readDcf( lBuffer, 0, lBuffer.length ) ) > 0 ) {
            oOut.write( lBuffer, 0, lReadLength );
        }
        return oOut.toByteArray();
    }

    // A source whose skip moves one byte a call, as buffered and network streams may
    private static InputStream shortSkipping( final byte [] aData ) {
        // Only skip is overridden, so a caller skipping N bytes must loop over short skips rather
        // than trust a single call.
        return new ByteArrayInputStream( aData ) {
            @Override
            public synchronized long skip( long aCount ) {
                return super.skip( Math.min( aCount, 1 ) );
            }
        };
    }

    @Test
    public void packagesHeaderThenBody() throws Exception {
        File lFile = mFolder.newFile();
        Files.write( lFile.toPath(), PREFIX );
        Files.write( lFile.toPath(), PLAIN, StandardOpenOption.APPEND );
        // Here the third argument, 6, is a source offset: the prefix is skipped before any body
        // byte is read.
        DrmPackager lPackager = DrmPackagerFactory.createDrmPackager( dcfInfo(), new RandomFileInputStream( lFile ), PREFIX.length );
        int lHeaderLength = lPackager.getDcfHeaderLength();

        ByteArrayOutputStream oOut = new ByteArrayOutputStream();
        byte [] lBuffer = new byte[64];
        while( lPackager.getReadableDcfHeaderLength() > 0 ) {
            oOut.write( lBuffer, 0, lPackager.readDcf( lBuffer, 0, lBuffer.length ) );
        }
        assertEquals( lHeaderLength, oOut.size() );
        oOut.write( readAll( lPackager ) );
        lPackager.release();

        // The body adds exactly 1000 bytes, one output byte for each plain byte.
        assertEquals( lHeaderLength + PLAIN.length, oOut.size() );
        String lHeader = new String( oOut.toByteArray(), 0, lHeaderLength, StandardCharsets.ISO_8859_1 );
        assertTrue( lHeader.contains( "audio/mpeg" ) && lHeader.contains( "cid:test" ) );
        // The prefix was skipped: the output is that of the plain content alone
        assertArrayEquals( readAll( DrmPackagerFactory.createDrmPackager( dcfInfo(), new ByteArrayInputStream( PLAIN ), 0 ) ),
                oOut.toByteArray() );
        // Matching output from the one-byte-skipping copy shows that the 6-byte prefix skip
        // completes across six or more skip calls.
        assertArrayEquals( oOut.toByteArray(), readAll( DrmPackagerFactory.createDrmPackager( dcfInfo(),
                shortSkipping( Files.readAllBytes( lFile.toPath() ) ), PREFIX.length ) ) );
    }

    @Test
    public void resumesFromHeaderAndBodyOffsets() throws Exception {
        DrmPackager lPackager = DrmPackagerFactory.createDrmPackager( dcfInfo(), new ByteArrayInputStream( PLAIN ), 0 );
        int lHeaderLength = lPackager.getDcfHeaderLength();
        byte [] lFull = readAll( lPackager );

        // Offset 10 falls inside the header, and lHeaderLength + 37 falls 37 bytes into the body.
        // Here the offset counts DCF output bytes, not source bytes, and each tail must equal the
        // matching suffix of the full output.
        for( int lOffset : new int [] { 10, lHeaderLength + 37 } ) {
            byte [] lTail = readAll( DrmPackagerFactory.createDrmPackagerToSkip( dcfInfo(), shortSkipping( PLAIN ), lOffset ) );
            assertArrayEquals( Arrays.copyOfRange( lFull, lOffset, lFull.length ), lTail );
        }
    }

    @Test
    public void shortSourceAndFailingSkipThrow() throws Exception {
        // The source holds only 10 of the 1000 declared bytes, so reading the body throws
        // DrmReadDcfBodyFailedException.
        DrmPackager lPackager = DrmPackagerFactory.createDrmPackager( dcfInfo(), new ByteArrayInputStream( PLAIN, 0, 10 ), 0 );
        assertThrows( DrmReadDcfBodyFailedException.class, () -> readAll( lPackager ) );

        InputStream lSource = new InputStream() {
            @Override
            public int read() {
                return -1;
            }

            @Override
            public long skip( long aCount ) throws IOException {
                throw new IOException( "skip failed" );
            }
        };
        // The skip's IOException surfaces at creation time, wrapped as
        // DrmCreateDrmPackagerFailedException.
        assertThrows( DrmCreateDrmPackagerFailedException.class, () -> DrmPackagerFactory.createDrmPackager( dcfInfo(), lSource, 5 ) );
    }

    @Test
    public void releaseEndsThePackager() throws Exception {
        DrmPackager lPackager = DrmPackagerFactory.createDrmPackager( dcfInfo(), new ByteArrayInputStream( PLAIN ), 0 );
        lPackager.release();
        // A second release does not throw, but getDcfHeaderLength afterwards does.
        lPackager.release();
        assertThrows( DrmGetDcfHeaderLengthFailedException.class, lPackager::getDcfHeaderLength );
    }
}
