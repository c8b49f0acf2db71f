/*
 * Checks what BaseJsonUtil stores from a reply. parseResponse keeps code and counts on the object,
 * but writes the coin only when it is positive and the uid only when it is non-empty. A reply with
 * no code reads as 0. parseDownloadUrlResponse returns the download link only for code 200 and
 * stores the coin only then.
 */
package com.pelvitix.cpp.reading.until;

import static org.junit.Assert.assertEquals;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import org.junit.Test;

public class BaseJsonUtilTest extends AppTestBase {

    @Test
    public void aReplyStoresOnlyAPositiveCoinAndANonEmptyUid() throws Exception {
        BaseJsonUtil reply = new BaseJsonUtil(ReadingApplication.sContext);
        reply.parseResponse("{\"code\":200,\"coin\":40,\"counts\":24,\"uid\":\"u7\"}");
        assertEquals(200, reply.getCode());
        assertEquals(24, reply.getCounts());
        assertEquals(40, DeviceInfoUtils.getCoin(ReadingApplication.sContext));
        assertEquals("u7", DeviceInfoUtils.getUUID(ReadingApplication.sContext));

        // Coin 0 and an empty uid leave the earlier 40 and u7 in place.
        reply.parseResponse("{\"coin\":0,\"uid\":\"\"}");
        assertEquals(0, reply.getCode());
        assertEquals(40, DeviceInfoUtils.getCoin(ReadingApplication.sContext));
        assertEquals("u7", DeviceInfoUtils.getUUID(ReadingApplication.sContext));
    }

    @Test
    public void aDownloadUrlComesOnlyWithCode200() throws Exception {
        BaseJsonUtil reply = new BaseJsonUtil(ReadingApplication.sContext);
        assertEquals("", reply.parseDownloadUrlResponse("{\"code\":402,\"coin\":30}"));
        // Nothing has stored a coin yet on this fresh install, so the 30 in the 402 reply was not
        // written.
        assertEquals(0, DeviceInfoUtils.getCoin(ReadingApplication.sContext));
        assertEquals("http://x/1.txt", reply.parseDownloadUrlResponse("{\"code\":200,\"coin\":30,\"download\":\"http://x/1.txt\"}"));
        assertEquals(30, DeviceInfoUtils.getCoin(ReadingApplication.sContext));
    }
}
