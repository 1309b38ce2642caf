/*
 * Checked DRM exception for a DrmPackager that could not be set up, with the usual message and
 * cause constructors.
 */
package com.daldavo.hoppin.drm;

import com.daldavo.hoppin.exception.DrmException;

public class DrmCreateDrmPackagerFailedException extends DrmException {
    private static final long serialVersionUID = 6557116781060168152L;

    public DrmCreateDrmPackagerFailedException() {
        super();
    }
    
    public DrmCreateDrmPackagerFailedException( String oMessageString ) {
        super( oMessageString );
    }

    public DrmCreateDrmPackagerFailedException( String oMessageString, Throwable oCauseThrowable ) {
        super( oMessageString, oCauseThrowable );
    }

    /**
     * Wraps the IOException raised while skipping the source stream during packager construction.
     */
    public DrmCreateDrmPackagerFailedException( Throwable oCauseThrowable ) {
        super( oCauseThrowable );
    }
}
