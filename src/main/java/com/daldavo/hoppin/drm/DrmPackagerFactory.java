/*
 * Loads the native packager library once, when the class initializes, and builds DrmPackager
 * instances in one of two offset modes.
 */
package com.daldavo.hoppin.drm;

import com.daldavo.hoppin.log.Logger;

import java.io.InputStream;

@SuppressWarnings("unused")
public class DrmPackagerFactory {
    private static final String TAG = "DrmPackagerFactory";
    private static final Logger LOG = Logger.getInstance();
    
    private static final boolean IS_SKIP = true;
    private static final boolean IS_READ = false;
    
    static {
        // Load failures are only logged, so the first native call made by a DrmPackager then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary( "HoppinDrmPackager" );
        } catch ( SecurityException securityException ) {
            LOG.D( TAG, "A security manager exists and its checkLink method doesn't allow loading of the specified dynamic library." );
        } catch ( UnsatisfiedLinkError unsatisfiedLinkError ) {
            LOG.D( TAG, "The library does not exist." );
        } catch ( NullPointerException nullPointerException ) {
            LOG.D( TAG, "The libname is null." );
        }
    }
    
    /**
     * Skips exactly aSeekOffset bytes of the source before packaging.
     */
    public static DrmPackager createDrmPackager( final DcfInfo aDcfInfo, final InputStream aInputStream, final long aSeekOffset ) throws DrmCreateDrmPackagerFailedException {
        LOG.D( TAG, "createDrmPackager() is called." );
        return new DrmPackager( aDcfInfo, aInputStream, aSeekOffset, IS_READ );
    }

    /**
     * Skips the plaintext offset that the native packager reports after receiving aSkipOffset, not
     * aSkipOffset itself.
     */
    public static DrmPackager createDrmPackagerToSkip( final DcfInfo aDcfInfo, final InputStream aInputStream, final long aSkipOffset ) throws DrmCreateDrmPackagerFailedException {
        LOG.D( TAG, "createDrmPackagerToSkip() is called." );
        return new DrmPackager( aDcfInfo, aInputStream, aSkipOffset, IS_SKIP );
    }
}
