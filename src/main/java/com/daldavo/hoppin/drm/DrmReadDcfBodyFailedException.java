/*
 * Checked DRM exception raised when body output cannot be produced, because the source stream
 * ended or an IOException occurred.
 */
package com.daldavo.hoppin.drm;

import com.daldavo.hoppin.exception.DrmException;

public class DrmReadDcfBodyFailedException extends DrmException {
    private static final long serialVersionUID = -7475723520145498168L;

    public DrmReadDcfBodyFailedException() {
        super();
    }
    
    /**
     * Carries the end-of-source message from readDcfBody.
     */
    public DrmReadDcfBodyFailedException( String oMessageString ) {
        super( oMessageString );
    }

    public DrmReadDcfBodyFailedException( String oMessageString, Throwable oCauseThrowable ) {
        super( oMessageString, oCauseThrowable );
    }

    public DrmReadDcfBodyFailedException( Throwable oCauseThrowable ) {
        super( oCauseThrowable );
    }
}
