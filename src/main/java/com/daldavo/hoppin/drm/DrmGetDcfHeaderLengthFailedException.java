/*
 * Checked DRM exception declared by the native query for the DCF header length, with the usual
 * message and cause constructors.
 */
package com.daldavo.hoppin.drm;

import com.daldavo.hoppin.exception.DrmException;

public class DrmGetDcfHeaderLengthFailedException extends DrmException {
    private static final long serialVersionUID = -5365156551810349461L;

    public DrmGetDcfHeaderLengthFailedException() {
        super();
    }
    
    public DrmGetDcfHeaderLengthFailedException( String oMessageString ) {
        super( oMessageString );
    }

    public DrmGetDcfHeaderLengthFailedException( String oMessageString, Throwable oCauseThrowable ) {
        super( oMessageString, oCauseThrowable );
    }

    public DrmGetDcfHeaderLengthFailedException( Throwable oCauseThrowable ) {
        super( oCauseThrowable );
    }

}
