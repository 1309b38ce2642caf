/*
 * Holds the client credentials and content metadata that a DRM packager needs to build a DCF. All
 * fields are fixed at construction. The constructor rejects any null string, or a plaintext length
 * that is not positive, with DrmInvalidParameterException, and then logs the accepted values; only
 * the meta map may be null. The getters return the values unchanged, and getDcfMetaListToString
 * flattens the meta map into a caret-separated string for the native packager.
 */
package com.daldavo.hoppin.drm;

import com.daldavo.hoppin.log.Logger;

import java.util.Iterator;
import java.util.Map;

public class DcfInfo {
    private static final String TAG = "DcfInfo";
    private static final Logger LOG = Logger.getInstance();

    // Client 인증 정보
    private final String mClientId;                 // Client Id
    private final String mClientIdType;             // Client Id Type
    private final String mExpiryDate;               // 회선 만료일자
    
    private final String mContentUri;               // Content URI
    private final String mRightsIssuer;             // Rights Issuer
    private final String mContentName;              // Content 이름
    private final String mContentDescription;       // Content 설명
    private final String mContentVendor;            // Content Vendor 이름
    private final String mIconUri;                  // Icon URI
    private final String mMetaMenuValue;            // Meta Menu
    /**
     * This is the only field the constructor allows to be null; its keys and values must be
     * Strings for getDcfMetaListToString to serialize it.
     */
    private final Map<?,?> mMetaInfoSet;            // Meta Info
    /**
     * This is always greater than zero once construction succeeds.
     */
    private final long mContentPlainLength;         // Plaintext Content Length
    private final String mMimeType;                 // 자신의 Content MIME Type
    
    
    public DcfInfo( final String aClientId, final String aClientIdType, final String aExpiryDate,
            final String aContentUri, final String aMimeType, final String aRightsIssuer,
            final String aContentName, final String aContentDescription, final String aContentVendor,
            final String aIconUri, final String aMetaMenuValue, final Map<?,?> aMetaInfoSet,
            final long aContentPlainLength ) throws DrmInvalidParameterException {
        // Validation runs before any field is set, so a failed call never yields a partly built
        // object; the meta map is not checked, and empty strings pass.
        if( aClientId == null || aClientIdType == null || aExpiryDate == null
                || aContentUri == null || aMimeType == null || aRightsIssuer == null
                || aContentName == null || aContentDescription == null
                || aContentVendor == null || aIconUri == null || aMetaMenuValue == null
                || aContentPlainLength <= 0) {
            throw new DrmInvalidParameterException();
        }

        this.mClientId = aClientId;
        this.mClientIdType = aClientIdType;
        this.mExpiryDate = aExpiryDate;
        
        this.mContentUri = aContentUri;
        this.mMimeType = aMimeType;
        this.mRightsIssuer = aRightsIssuer;
        this.mContentName = aContentName;
        this.mContentDescription = aContentDescription;
        this.mContentVendor = aContentVendor;
        this.mIconUri = aIconUri;
        this.mMetaMenuValue = aMetaMenuValue;
        this.mMetaInfoSet = aMetaInfoSet;
        this.mContentPlainLength = aContentPlainLength;

        // Values are logged at debug level after assignment, so only values that passed validation
        // appear in the log.
        LOG.D( TAG, "ClientId: " + this.mClientId + ", ClientIdType: " + this.mClientIdType
                     + ", ExpiryDate: " + this.mExpiryDate );

        LOG.D( TAG, "mContentUri: " + this.mContentUri + ", mMimeType: " + this.mMimeType
                + ", mRightsIssuer: " + this.mRightsIssuer );

        LOG.D( TAG, "mContentName: " + this.mContentName
                + ", mContentDescription: " + this.mContentDescription
                + ", mContentVendor: " + this.mContentVendor );

        LOG.D( TAG, "mIconUri: " + this.mIconUri + ", mMetaMenuValue: " + this.mMetaMenuValue
                +  ", mMetaList: " + "pass"
                + "mContentPlainLength: " + this.mContentPlainLength );
    }

    public String getClientId() {
        return this.mClientId;
    }
    
    public String getClientIdType() {
        return this.mClientIdType;
    }
    
    public String getExpiryDate() {
        return this.mExpiryDate;
    }
    
    public String getContentUri() {
        return this.mContentUri;
    }
    
    public String getMimeType() {
        return this.mMimeType;
    }
    
    public String getRightsIssuer() {
        return this.mRightsIssuer;
    }
    
    public String getContentName() {
        return this.mContentName;
    }
    
    public String getContentDescription() {
        return this.mContentDescription;
    }
    
    public String getContentVendor() {
        return this.mContentVendor;
    }
    
    public String getIconUri() {
        return this.mIconUri;
    }
    
    public String getMetaMenuValue() {
        return this.mMetaMenuValue;
    }

    /**
     * Returns the same map instance that was passed to the constructor, or null.
     */
    public Map<?,?> getDcfMetaList()
    {
        return this.mMetaInfoSet;
    }

    // Serialized as "<count>^key:value^...^"
    protected String getDcfMetaListToString() {
        Map<?,?> oMap = this.mMetaInfoSet;
        if ( null == oMap ) {
            return null;
        } else if ( 0 == oMap.size() ) {
            return "0^";
        }
        
        String lResultString = oMap.size() + "^";
        Iterator<?> li;
        
        for( li = oMap.keySet().iterator(); li.hasNext();) {
            // Both casts are to String, so a key or value of any other type throws
            // ClassCastException here; a missing value is written as "null".
            String lKey = (String)li.next();
            String lValue = (String)oMap.get(lKey);
            lResultString += lKey + ":" + lValue + "^";
        }
        
        lResultString += "^";
        
        return lResultString;
    }
    
    public long getContentPlainLength() {
        return this.mContentPlainLength;
    }
}
