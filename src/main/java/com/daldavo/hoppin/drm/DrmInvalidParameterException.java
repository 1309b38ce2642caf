/*
 * Checked DRM exception that DcfInfo throws, through the no-argument constructor, when a required
 * value is null or the plaintext length is not positive.
 */
package com.daldavo.hoppin.drm;

import com.daldavo.hoppin.exception.DrmException;

public class DrmInvalidParameterException extends DrmException {
    private static final long serialVersionUID = -694466800916940494L;

    public DrmInvalidParameterException() {
        super();
    }
    
    public DrmInvalidParameterException( String oMessageString ) {
        super( oMessageString );
    }

    public DrmInvalidParameterException( String oMessageString, Throwable oCauseThrowable ) {
        super( oMessageString, oCauseThrowable );
    }

    public DrmInvalidParameterException( Throwable oCauseThrowable ) {
        super( oCauseThrowable );
    }
}
