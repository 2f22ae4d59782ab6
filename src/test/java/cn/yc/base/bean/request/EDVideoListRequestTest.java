/*
 * Checks that refreshRequestStatus signs the request with a SHA-1 of the app id, secret and
 * timestamp, and draws a new 32-character nonce each time.
 */
package cn.yc.base.bean.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content API's request: its signature (its paging is checked by the early-education page's test). */
@RunWith(RobolectricTestRunner.class)
public class EDVideoListRequestTest {

    @Test
    public void signsTheAppIdSecretAndTimeWithAFreshNonce() throws Exception {
        EDVideoListRequest request = new EDVideoListRequest();
        request.refreshRequestStatus();
        // The expected value is the SHA-1 of the UTF-8 bytes of the app id, secret and timestamp
        // concatenated. %040x zero-pads the hex to 40 digits, so leading zero bytes still count.
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest(("YOUR_APP_ID" + "YOUR_APP_SECRET" + request.getTimestamp()).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), request.getSignature());
        assertTrue(request.getNonce().matches("[0-9A-Za-z]{32}"));
        String nonce = request.getNonce();
        // A second refresh must replace the nonce.
        request.refreshRequestStatus();
        assertNotEquals(nonce, request.getNonce());
    }
}
