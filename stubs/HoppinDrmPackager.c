/*
 * Stand-in for the native packager library HoppinDrmPackager, which can't be had: a small working
 * replacement for the native methods of com.daldavo.hoppin.drm.DrmPackager.
 *
 * The DCF header follows the OMA DRM v1 DCF layout: Version (1), ContentTypeLen, ContentURILen,
 * the MIME type, the content URI, HeadersLen and DataLen (uintvars; DataLen is 16 + plain length),
 * the "Name: value\r\n" headers, then the 16-byte IV. The body is the AES-128-CTR ciphertext of
 * the plain content. Key and IV are the first and last 16 bytes of
 * SHA-256( ClientId ":" ClientIdType ":" ContentUri ).
 */
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/sha.h>
#include "com_daldavo_hoppin_drm_DrmPackager.h"

#define BLOCK_LENGTH 16

typedef struct {
    unsigned char *mData;
    size_t mLength;
} Buffer;

typedef struct {
    Buffer mHeader;                 /* whole DCF header, the IV last */
    size_t mHeaderPosition;         /* next header byte to read */
    EVP_CIPHER_CTX *mCipher;
    jlong mPlainBeginningOffset;    /* plain offset the source is skipped to */
    jlong mPlainRemaining;          /* plain bytes still expected */
    jlong mDropLength;              /* ciphertext bytes still to drop before the DCF offset */
    Buffer mBody;                   /* ciphertext ready to read */
    size_t mBodyPosition;
} Packager;

static const char *HEADER_NAMES[] = { "Rights-Issuer", "Content-Name", "Content-Description",
        "Content-Vendor", "Icon-URI", "Client-Id", "Client-Id-Type", "Expiry-Date", "Meta-Menu",
        "Meta-Info" };

static void append( Buffer *aBuffer, const void *aData, size_t aLength ) {
    aBuffer->mData = realloc( aBuffer->mData, aBuffer->mLength + aLength );
    memcpy( aBuffer->mData + aBuffer->mLength, aData, aLength );
    aBuffer->mLength += aLength;
}

/* 7 bits a byte, most significant first, the high bit set on every byte but the last */
static void appendUintvar( Buffer *aBuffer, unsigned long long aValue ) {
    unsigned char lBytes[10];
    int lCount = 0;
    do {
        lBytes[9 - lCount] = ( aValue & 0x7F ) | ( lCount > 0 ? 0x80 : 0 );
        aValue >>= 7;
        lCount++;
    } while( aValue > 0 );
    append( aBuffer, lBytes + 10 - lCount, lCount );
}

/* Appends the string's UTF-8 bytes */
static void appendUtf8( JNIEnv *env, Buffer *aBuffer, jstring aString ) {
    jmethodID lGetBytes = (*env)->GetMethodID( env, (*env)->GetObjectClass( env, aString ),
            "getBytes", "(Ljava/lang/String;)[B" );
    jbyteArray lBytes = (*env)->CallObjectMethod( env, aString, lGetBytes,
            (*env)->NewStringUTF( env, "UTF-8" ) );
    jbyte *lElements = (*env)->GetByteArrayElements( env, lBytes, NULL );
    append( aBuffer, lElements, (*env)->GetArrayLength( env, lBytes ) );
    (*env)->ReleaseByteArrayElements( env, lBytes, lElements, JNI_ABORT );
}

static void throwDrm( JNIEnv *env, const char *aClassName, const char *aMessage ) {
    (*env)->ThrowNew( env, (*env)->FindClass( env, aClassName ), aMessage );
}

static jbyteArray objectArray( JNIEnv *env, jobject aThis ) {
    jfieldID lField = (*env)->GetFieldID( env, (*env)->GetObjectClass( env, aThis ),
            "mAdvancedDrmPackagerObject", "[B" );
    return (*env)->GetObjectField( env, aThis, lField );
}

static Packager *getPackager( JNIEnv *env, jobject aThis ) {
    Packager *lPackager = NULL;
    (*env)->GetByteArrayRegion( env, objectArray( env, aThis ), 0, sizeof lPackager, (jbyte *) &lPackager );
    return lPackager;
}

static void setPackager( JNIEnv *env, jobject aThis, Packager *aPackager ) {
    (*env)->SetByteArrayRegion( env, objectArray( env, aThis ), 0, sizeof aPackager, (jbyte *) &aPackager );
}

static void freePackager( Packager *aPackager ) {
    EVP_CIPHER_CTX_free( aPackager->mCipher );
    free( aPackager->mHeader.mData );
    free( aPackager->mBody.mData );
    free( aPackager );
}

JNIEXPORT jint JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativeGetThisDrmPackagerObjectLength(
        JNIEnv *env, jobject aThis ) {
    return sizeof( Packager * );
}

JNIEXPORT jint JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativeCreateAdvancedDrmPackager(
        JNIEnv *env, jobject aThis, jstring aClientId, jstring aClientIdType, jstring aExpiryDate,
        jstring aContentUri, jstring aMimeType, jstring aRightsIssuer,
        jstring aContentName, jstring aContentDescription, jstring aContentVendor,
        jstring aIconUri, jstring aMetaMenuValue, jstring aMetaInfoList,
        jlong aContentPlainLength, jlong aOffset, jboolean aSkipFlag ) {
    jstring lValues[] = { aRightsIssuer, aContentName, aContentDescription, aContentVendor,
            aIconUri, aClientId, aClientIdType, aExpiryDate, aMetaMenuValue, aMetaInfoList };
    Buffer lMimeType = { NULL, 0 }, lContentUri = { NULL, 0 }, lHeaders = { NULL, 0 }, lSeed = { NULL, 0 };
    unsigned char lDigest[SHA256_DIGEST_LENGTH], lCounter[BLOCK_LENGTH];
    const char *lError = NULL;
    Packager *lPackager = calloc( 1, sizeof( Packager ) );
    size_t i;

    appendUtf8( env, &lMimeType, aMimeType );
    appendUtf8( env, &lContentUri, aContentUri );

    append( &lHeaders, "Encryption-Method: AES128CTR\r\n", 30 );
    for( i = 0; i < sizeof lValues / sizeof lValues[0]; i++ ) {
        if( lValues[i] != NULL ) {
            append( &lHeaders, HEADER_NAMES[i], strlen( HEADER_NAMES[i] ) );
            append( &lHeaders, ": ", 2 );
            appendUtf8( env, &lHeaders, lValues[i] );
            append( &lHeaders, "\r\n", 2 );
        }
    }

    appendUtf8( env, &lSeed, aClientId );
    append( &lSeed, ":", 1 );
    appendUtf8( env, &lSeed, aClientIdType );
    append( &lSeed, ":", 1 );
    append( &lSeed, lContentUri.mData, lContentUri.mLength );
    SHA256( lSeed.mData, lSeed.mLength, lDigest );

    unsigned char lLengths[] = { 1, lMimeType.mLength, lContentUri.mLength };
    append( &lPackager->mHeader, lLengths, sizeof lLengths );
    append( &lPackager->mHeader, lMimeType.mData, lMimeType.mLength );
    append( &lPackager->mHeader, lContentUri.mData, lContentUri.mLength );
    appendUintvar( &lPackager->mHeader, lHeaders.mLength );
    appendUintvar( &lPackager->mHeader, BLOCK_LENGTH + aContentPlainLength );
    append( &lPackager->mHeader, lHeaders.mData, lHeaders.mLength );
    append( &lPackager->mHeader, lDigest + BLOCK_LENGTH, BLOCK_LENGTH );
    lPackager->mPlainRemaining = aContentPlainLength;

    memcpy( lCounter, lDigest + BLOCK_LENGTH, BLOCK_LENGTH );
    if( aSkipFlag && aOffset > 0 ) {
        jlong lHeaderLength = lPackager->mHeader.mLength;
        if( aOffset < lHeaderLength ) {
            lPackager->mHeaderPosition = aOffset;
        } else {
            /* The counter starts at IV + b / 16, a 128-bit big-endian addition */
            jlong lBodyOffset = aOffset - lHeaderLength;
            unsigned long long lCarry = lBodyOffset / BLOCK_LENGTH;
            int j;
            for( j = BLOCK_LENGTH - 1; j >= 0 && lCarry > 0; j-- ) {
                lCarry += lCounter[j];
                lCounter[j] = lCarry & 0xFF;
                lCarry >>= 8;
            }
            lPackager->mHeaderPosition = lHeaderLength;
            lPackager->mPlainBeginningOffset = lBodyOffset - lBodyOffset % BLOCK_LENGTH;
            lPackager->mDropLength = lBodyOffset % BLOCK_LENGTH;
            lPackager->mPlainRemaining -= lPackager->mPlainBeginningOffset;
        }
        if( aOffset > lHeaderLength + aContentPlainLength ) {
            lError = "The offset lies past the end of the DCF.";
        }
    }
    if( lMimeType.mLength > 255 || lContentUri.mLength > 255 ) {
        lError = "The MIME type or the content URI is longer than 255 bytes.";
    }

    lPackager->mCipher = EVP_CIPHER_CTX_new();
    EVP_EncryptInit_ex( lPackager->mCipher, EVP_aes_128_ctr(), NULL, lDigest, lCounter );
    free( lMimeType.mData );
    free( lContentUri.mData );
    free( lHeaders.mData );
    free( lSeed.mData );

    if( lError != NULL ) {
        freePackager( lPackager );
        throwDrm( env, "com/daldavo/hoppin/drm/DrmCreateDrmPackagerFailedException", lError );
        return -1;
    }
    setPackager( env, aThis, lPackager );
    return 0;
}

JNIEXPORT void JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativeReleaseAdvancedDrmPackager(
        JNIEnv *env, jobject aThis ) {
    Packager *lPackager = getPackager( env, aThis );
    if( lPackager != NULL ) {
        freePackager( lPackager );
        setPackager( env, aThis, NULL );
    }
}

JNIEXPORT jint JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativeGetReadableDcfHeaderLength(
        JNIEnv *env, jobject aThis ) {
    Packager *lPackager = getPackager( env, aThis );
    return lPackager == NULL ? 0 : lPackager->mHeader.mLength - lPackager->mHeaderPosition;
}

JNIEXPORT jint JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativeGetDcfHeaderLength(
        JNIEnv *env, jobject aThis ) {
    Packager *lPackager = getPackager( env, aThis );
    if( lPackager == NULL ) {
        throwDrm( env, "com/daldavo/hoppin/drm/DrmGetDcfHeaderLengthFailedException", "The packager is released." );
        return -1;
    }
    return lPackager->mHeader.mLength;
}

JNIEXPORT jlong JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativeGetPlainDataBeginningOffset(
        JNIEnv *env, jobject aThis ) {
    Packager *lPackager = getPackager( env, aThis );
    return lPackager == NULL ? 0 : lPackager->mPlainBeginningOffset;
}

/* Encrypts at most the plain bytes still expected and queues the ciphertext past the drop */
JNIEXPORT void JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativePutPlainData(
        JNIEnv *env, jobject aThis, jbyteArray aBuffer, jint aOffset, jint aLength ) {
    Packager *lPackager = getPackager( env, aThis );
    unsigned char *lData;
    jint lLength, lDrop;
    int lOutLength;
    if( lPackager == NULL ) {
        return;
    }
    lLength = aLength < lPackager->mPlainRemaining ? aLength : lPackager->mPlainRemaining;
    if( lLength <= 0 ) {
        return;
    }
    lData = malloc( lLength );
    (*env)->GetByteArrayRegion( env, aBuffer, aOffset, lLength, (jbyte *) lData );
    EVP_EncryptUpdate( lPackager->mCipher, lData, &lOutLength, lData, lLength );
    lPackager->mPlainRemaining -= lLength;
    lDrop = lLength < lPackager->mDropLength ? lLength : lPackager->mDropLength;
    lPackager->mDropLength -= lDrop;
    append( &lPackager->mBody, lData + lDrop, lLength - lDrop );
    free( lData );
}

static jint readBuffer( JNIEnv *env, Buffer *aBuffer, size_t *aPosition, jbyteArray oBuffer, jint aOffset, jint aLength ) {
    jint lCount = aBuffer->mLength - *aPosition;
    if( lCount > aLength ) {
        lCount = aLength;
    }
    (*env)->SetByteArrayRegion( env, oBuffer, aOffset, lCount, (jbyte *) aBuffer->mData + *aPosition );
    *aPosition += lCount;
    return lCount;
}

JNIEXPORT jint JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativeReadDcfHeader(
        JNIEnv *env, jobject aThis, jbyteArray oBuffer, jint aOffset, jint aLength ) {
    Packager *lPackager = getPackager( env, aThis );
    if( lPackager == NULL ) {
        return -1;
    }
    return readBuffer( env, &lPackager->mHeader, &lPackager->mHeaderPosition, oBuffer, aOffset, aLength );
}

/* Returns the ciphertext bytes ready, 0 once all plain bytes were taken and returned, else -1 */
JNIEXPORT jint JNICALL Java_com_daldavo_hoppin_drm_DrmPackager_nativeReadDcfBody(
        JNIEnv *env, jobject aThis, jbyteArray oBuffer, jint aOffset, jint aLength ) {
    Packager *lPackager = getPackager( env, aThis );
    if( lPackager == NULL ) {
        throwDrm( env, "com/daldavo/hoppin/drm/DrmReadDcfBodyFailedException", "The packager is released." );
        return -1;
    }
    if( lPackager->mBodyPosition == lPackager->mBody.mLength ) {
        /* Everything queued was read: start the queue anew */
        lPackager->mBody.mLength = 0;
        lPackager->mBodyPosition = 0;
        return lPackager->mPlainRemaining == 0 ? 0 : -1;
    }
    return readBuffer( env, &lPackager->mBody, &lPackager->mBodyPosition, oBuffer, aOffset, aLength );
}
