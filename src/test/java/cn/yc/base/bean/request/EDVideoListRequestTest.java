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

/** The content API's request: its signature and its paging. */
@RunWith(RobolectricTestRunner.class)
public class EDVideoListRequestTest {

    @Test
    public void signsTheAppIdSecretAndTimeWithAFreshNonce() throws Exception {
        EDVideoListRequest request = new EDVideoListRequest();
        request.refreshRequestStatus();
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest(("YOUR_APP_ID" + "YOUR_APP_SECRET" + request.getTimestamp()).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), request.getSignature());
        assertTrue(request.getNonce().matches("[0-9A-Za-z]{32}"));
        String nonce = request.getNonce();
        request.refreshRequestStatus();
        assertNotEquals(nonce, request.getNonce());
    }

    @Test
    public void aPageAsksFromItsStartAsManyAsItsEnd() {
        EDVideoListRequest request = new EDVideoListRequest();
        request.setPage(20, 1, 0, 20);
        request.setPage(20, request.getPageBean().getPageIndex() + 1, request.getPageBean().getEnd() + 1, request.getPageBean().getEnd() + 20);
        assertEquals("21", request.getOffset());
        assertEquals("40", request.getLimit());
        assertEquals(2, request.getPageBean().getPageIndex());
    }
}
