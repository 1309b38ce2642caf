/*
 * Command-line program that wraps an input file as DCF content and writes the packager's output to
 * OUT. It builds a DcfInfo from fixed sample values, plus the file's name and length and a
 * one-entry meta map. It then opens a packager on the file and copies whatever readDcf returns to
 * the output in 64 KiB chunks until readDcf returns zero or less. Last, it prints the header
 * length and the number of bytes written.
 */
import com.daldavo.hoppin.drm.DcfInfo;
import com.daldavo.hoppin.drm.DrmPackager;
import com.daldavo.hoppin.drm.DrmPackagerFactory;
import com.daldavo.hoppin.exception.DrmException;
import com.daldavo.hoppin.io.RandomFileInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Packages IN into the DCF file OUT, from the DCF offset DCF_OFFSET on when one is given:
 * java -Djava.library.path=target/native -cp target/classes example/PackageFile.java IN OUT [DCF_OFFSET]
 */
public class PackageFile {
    public static void main( String [] aArgs ) {
        // With fewer than two arguments it exits with status 2, which keeps usage errors apart
        // from the status 1 used for packaging failures.
        if( aArgs.length < 2 ) {
            System.err.println( "usage: PackageFile IN OUT [DCF_OFFSET]" );
            System.exit( 2 );
        }
        File lInFile = new File( aArgs[0] );
        Map<String,String> lMetaInfoSet = new LinkedHashMap<>();
        lMetaInfoSet.put( "genre", "sample" );

        // Try-with-resources closes both streams even when packaging throws; the packager has its
        // own release in the inner finally.
        try( RandomFileInputStream oIn = new RandomFileInputStream( lInFile );
                OutputStream oOut = new FileOutputStream( aArgs[1] ) ) {
            // The declared plain length is the whole file length, so the source must supply that
            // many body bytes.
            DcfInfo lDcfInfo = new DcfInfo( "sample-client", "MSISDN", "20271231",
                    "cid:" + lInFile.getName(), "application/octet-stream", "http://localhost/rights",
                    lInFile.getName(), "Sample content", "Sample vendor",
                    "http://localhost/icon.png", "sample-menu", lMetaInfoSet, lInFile.length() );
            // With a third argument, output starts that many bytes into the DCF stream, counting
            // header then body; otherwise the packager starts at source offset 0.
            DrmPackager lPackager = aArgs.length > 2
                    ? DrmPackagerFactory.createDrmPackagerToSkip( lDcfInfo, oIn, Long.parseLong( aArgs[2] ) )
                    : DrmPackagerFactory.createDrmPackager( lDcfInfo, oIn, 0 );
            try {
                byte [] lBuffer = new byte[64 * 1024];
                long lWrittenLength = 0;
                int lReadLength;
                // lWrittenLength counts only the bytes written, so with an offset it is the full
                // DCF length minus that offset.
                while( ( lReadLength = lPackager.readDcf( lBuffer, 0, lBuffer.length ) ) > 0 ) {
                    oOut.write( lBuffer, 0, lReadLength );
                    lWrittenLength += lReadLength;
                }
                System.out.println( "header length: " + lPackager.getDcfHeaderLength()
                        + ", bytes written: " + lWrittenLength );
            } finally {
                // Runs whether or not reading fails; the header length is printed before this
                // because a released packager rejects getDcfHeaderLength.
                lPackager.release();
            }
        } catch( DrmException | IOException oException ) {
            // Both exception kinds print only their message and exit with status 1.
            System.err.println( oException.getMessage() );
            System.exit( 1 );
        }
    }
}
