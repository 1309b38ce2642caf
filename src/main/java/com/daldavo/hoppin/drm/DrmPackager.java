/*
 * Drives a native DCF packager that turns plaintext read from an InputStream into DCF output,
 * header first and then body. The constructor passes every DcfInfo field to the native side, with
 * the meta list as a string, and then positions the source stream. readDcf returns header bytes
 * while the header read yields data, then switches to readDcfBody, which feeds the native side
 * chunks of plaintext whenever it has no output. The native library must already be loaded, even
 * for the field initializer, and native state lasts until release() is called.
 */
package com.daldavo.hoppin.drm;

import com.daldavo.hoppin.log.Logger;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class DrmPackager {
    private final static String TAG = "DrmPackager";
    private final static Logger LOG = Logger.getInstance();
    
    /**
     * At 262,144 bytes, this is the most plaintext read from the source per refill in readDcfBody.
     */
    private final static int MAX_BUFFER_LENGTH = 256 * 1024;

    // Backing storage for the native packager state
    private byte [] mAdvancedDrmPackagerObject = new byte[nativeGetThisDrmPackagerObjectLength()];
    private InputStream mSrcInputStream = null;
    
    protected DrmPackager( final DcfInfo aDcfInfo, final InputStream aInputStream, final long aOffset, final boolean aSkipFlag ) throws DrmCreateDrmPackagerFailedException {
        
        this.mSrcInputStream = aInputStream;
        
        nativeCreateAdvancedDrmPackager( aDcfInfo.getClientId(), aDcfInfo.getClientIdType(), aDcfInfo.getExpiryDate(),
                aDcfInfo.getContentUri(), aDcfInfo.getMimeType(), aDcfInfo.getRightsIssuer(),
                aDcfInfo.getContentName(), aDcfInfo.getContentDescription(), aDcfInfo.getContentVendor(),
                aDcfInfo.getIconUri(), aDcfInfo.getMetaMenuValue(), aDcfInfo.getDcfMetaListToString(),
                aDcfInfo.getContentPlainLength(), aOffset, aSkipFlag );
        
        // When the offset is not positive, the stream is used from its current position. With the
        // skip flag, the byte count comes from the native packager after creation, so the create
        // call must come first; otherwise aOffset itself is skipped. If the stream ends early,
        // skipNBytes throws EOFException, which becomes DrmCreateDrmPackagerFailedException.
        if( aOffset > 0 ) {
            if( aSkipFlag == true ) {
                long lOffset = nativeGetPlainDataBeginningOffset();
                try {
                    this.mSrcInputStream.skipNBytes( lOffset );
                } catch( IOException oException ) {
                    throw new DrmCreateDrmPackagerFailedException( oException );
                }
            } else {
                try {
                    this.mSrcInputStream.skipNBytes( aOffset );
                } catch( IOException oException ) {
                    throw new DrmCreateDrmPackagerFailedException( oException );
                }
            }
        }
    }
    
    public int getDcfHeaderLength() throws DrmGetDcfHeaderLengthFailedException {
        return nativeGetDcfHeaderLength();
    }

    public int getReadableDcfHeaderLength() {
        return nativeGetReadableDcfHeaderLength();
    }
    
    public int readDcfHeader( byte [] oBuffer, int aOffset, int aLength ) {
        return nativeReadDcfHeader( oBuffer, aOffset, aLength );
    }
    
    public int readDcfBody( byte [] oBuffer, int aOffset, int aLength ) throws DrmReadDcfBodyFailedException {
        int lReadLength = 0;
        // Keep feeding plain data to the native packager until it can produce output
        while ( true ) {
            // A negative result sends the loop to read more plaintext; zero or more is returned to
            // the caller.
            lReadLength = nativeReadDcfBody( oBuffer, aOffset, aLength );

            if( lReadLength >= 0 ) {
                break;
            }

            // A fresh buffer is allocated on each refill and handed to the native side only up to
            // the number of bytes actually read.
            byte [] lReadBuffer = new byte[MAX_BUFFER_LENGTH];
            try {
                int lSrcReadLength = this.mSrcInputStream.read( lReadBuffer, 0, MAX_BUFFER_LENGTH );
                // If the source ends while output is still pending, the loop fails rather than
                // spinning forever; a read of zero bytes pushes nothing and simply retries.
                if( lReadLength < 0 && lSrcReadLength == -1 ) {
                    throw new DrmReadDcfBodyFailedException("readLength == -1 && srcReadLength == -1");
                }
                
                if( lSrcReadLength > 0 ) {
                    nativePutPlainData( lReadBuffer, 0, lSrcReadLength );
                }
            } catch ( IOException oException ) {
                throw new DrmReadDcfBodyFailedException( oException );
            }
        }
        
        return lReadLength;
    }
    
    public int readDcf( byte [] aBuffer, int aOffset, int aLength ) throws DrmReadDcfBodyFailedException {
        int lReadLength = readDcfHeader( aBuffer, aOffset, aLength );
        
        // Header bytes are returned on their own; the body is read into the same buffer region
        // only once the header read gives zero or less, so callers can call readDcf repeatedly.
        if( lReadLength > 0 ) {
            return lReadLength;
        } else {
            return readDcfBody( aBuffer, aOffset, aLength );
        }
    }
    
    public void release() {
        nativeReleaseAdvancedDrmPackager();
    }
    
    private synchronized native int nativeCreateAdvancedDrmPackager( String aClientId, String aClientIdType, String aExpiryDate,
            String aContentUri, String aMimeType, String aRightsIssuer,
            String aContentName, String aContentDescription, String aContentVendor,
            String aIconUri, String aMetaMenuValue, String aMetaInfoList,
            long aContentPlainLength, long aOffset, boolean aSkipFlag) throws DrmCreateDrmPackagerFailedException;
    private synchronized native void nativeReleaseAdvancedDrmPackager();
    private native int nativeGetReadableDcfHeaderLength();
    private native int nativeGetDcfHeaderLength() throws DrmGetDcfHeaderLengthFailedException;
    private native long nativeGetPlainDataBeginningOffset();
    private native void nativePutPlainData( byte [] aBuffer, int aOffset, int aLength );
    private native int nativeReadDcfHeader( byte [] oBuffer, int aOffset, int aLength );
    private native int nativeReadDcfBody( byte [] oBuffer, int aOffset, int aLength ) throws DrmReadDcfBodyFailedException;
    private native int nativeGetThisDrmPackagerObjectLength();
}
