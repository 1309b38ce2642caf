/*
 * Checks that RandomFileInputStream's skip returns the count it moved and advances the read
 * position, using a 200-byte file whose byte i holds i.
 */
package com.daldavo.hoppin.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomFileInputStreamTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void skipReturnsCountAndMovesPosition() throws IOException {
        byte [] lData = new byte[200];
        for( int i = 0; i < lData.length; i++ ) {
            lData[i] = (byte) i;
        }
        File lFile = mFolder.newFile();
        Files.write( lFile.toPath(), lData );

        try( RandomFileInputStream oIn = new RandomFileInputStream( lFile ) ) {
            assertEquals( 100, oIn.read( new byte[100] ) );
            // After reading 100 bytes the position is 100; skipping 10 moves it to 110, and a
            // negative skip returns 0 without moving it.
            assertEquals( 10, oIn.skip( 10 ) );
            assertEquals( 0, oIn.skip( -1 ) );
            assertEquals( 110, oIn.read() );
            // Reading byte 110 left the position at 111, so skipping 10 makes the next read 121.
            oIn.skipNBytes( 10 );
            assertEquals( 121, oIn.read() );
        }
    }
}
