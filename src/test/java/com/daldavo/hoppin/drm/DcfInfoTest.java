/*
 * Checks DcfInfo's constructor validation and its meta-list string through a helper that fixes
 * every field except the client id, the meta map and the plain length.
 */
package com.daldavo.hoppin.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class DcfInfoTest {
    private static DcfInfo dcfInfo( final String aClientId, final Map<?,?> aMetaInfoSet, final long aContentPlainLength ) throws DrmInvalidParameterException {
        return new DcfInfo( aClientId, "MSISDN", "20271231", "cid:test", "audio/mpeg", "ri", "name",
                "description", "vendor", "icon", "menu", aMetaInfoSet, aContentPlainLength );
    }

    @Test
    public void rejectsNullFieldAndEmptyContent() {
        assertThrows( DrmInvalidParameterException.class, () -> dcfInfo( null, null, 1 ) );
        assertThrows( DrmInvalidParameterException.class, () -> dcfInfo( "client", null, 0 ) );
    }

    @Test
    public void serializesMetaList() throws DrmInvalidParameterException {
        Map<String,String> lMetaInfoSet = new LinkedHashMap<>();
        lMetaInfoSet.put( "a", "1" );
        lMetaInfoSet.put( "b", "2" );

        // A null map yields a null string, while an empty map yields "0^".
        assertNull( dcfInfo( "client", null, 1 ).getDcfMetaListToString() );
        assertEquals( "0^", dcfInfo( "client", new HashMap<>(), 1 ).getDcfMetaListToString() );
        // The format is the entry count and '^', then "key:value^" for each entry, then a closing
        // '^'. The LinkedHashMap keeps the order fixed, so two entries give "2^a:1^b:2^^".
        assertEquals( "2^a:1^b:2^^", dcfInfo( "client", lMetaInfoSet, 1 ).getDcfMetaListToString() );
    }
}
