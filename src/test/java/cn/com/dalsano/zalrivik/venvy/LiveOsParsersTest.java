/*
 * Feeds each LiveOS parser input with missing, wrongly typed or malformed parts and checks the
 * fallback it gives. Absent string fields become empty strings and absent counts zero. Array
 * entries of the wrong kind are skipped. Input that is null or not JSON yields an empty list, a
 * null field or an empty string, depending on the parser. Each test builds its own parser
 * instances.
 */
package cn.com.dalsano.zalrivik.venvy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.dalsano.zalrivik.venvy.domain.AdsOrBallBean;
import cn.com.dalsano.zalrivik.venvy.domain.AnchorBean;
import cn.com.dalsano.zalrivik.venvy.domain.AnchorResultBean;
import cn.com.dalsano.zalrivik.venvy.util.parse.ParseAdsBallUtil;
import cn.com.dalsano.zalrivik.venvy.util.parse.ParseAnchorUtil;
import cn.com.dalsano.zalrivik.venvy.util.parse.ParseBtnUtil;
import cn.com.dalsano.zalrivik.venvy.util.parse.ParseCoverUtil;
import cn.com.dalsano.zalrivik.venvy.util.parse.ParseLoginToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LiveOS parsers' rules for missing and malformed fields. */
@RunWith(RobolectricTestRunner.class)
public class LiveOsParsersTest {

    @Test
    public void aBallWithoutItsNestedPartsKeepsEveryFieldAndDefaultsTheRest() throws Exception {
        // qoptions holds a number before an object; the number is skipped, so one option remains,
        // and its absent count reads 0.
        AdsOrBallBean ball = new ParseAdsBallUtil().parseData(new JSONObject(
                "{\"_id\":\"b\",\"multiple\":3,\"volume\":0.5,\"qoptions\":[7,{\"_id\":\"o\"}],"
                        + "\"videoList\":[{\"url\":\"v\"}],\"monitorUrl\":[{\"clickUrl\":\"c\"}]}"));
        assertEquals(3, ball.getMultiple());
        // A missing title reads as an empty string rather than null.
        assertEquals("", ball.getTitle());
        assertEquals(1, ball.getQoption().size());
        assertEquals("o", ball.getQoption().get(0).getId());
        assertEquals(0, ball.getQoption().get(0).getCount());
        // The monitor entry without exposureUrl gets an empty string, and with no vote picture
        // monitors in the JSON the list is empty.
        assertEquals("", ball.getMonitors().get(0).getExposureUrl());
        assertTrue(ball.getVotePicMonitorUrl().isEmpty());
        // A null object still yields a bean, with its id left null.
        assertNull(new ParseAdsBallUtil().parseData(null).getId());
    }

    @Test
    public void anchorsSkipWhatIsNotAnItemAndMalformedJsonGivesAnEmptyPage() {
        // The string "x" in result is skipped; pics comes back as an array and desc as a list of
        // entries.
        AnchorBean page = new ParseAnchorUtil().parseData("{\"result\":[\"x\",{\"type\":\"_vote_\",\"style\":10201,"
                + "\"pics\":[\"p1\"],\"desc\":[{\"content\":\"Vote now\"}]}]}");
        assertEquals(1, page.getResult().size());
        AnchorResultBean item = page.getResult().get(0);
        assertEquals("_vote_", item.getType());
        assertEquals(10201, item.getStyle());
        assertArrayEquals(new String[]{"p1"}, item.getPics());
        assertEquals("Vote now", item.getDescList().get(0).getContent());
        // Text that is not JSON yields a page whose result is null, not an empty list.
        assertNull(new ParseAnchorUtil().parseData("not json").getResult());
    }

    @Test
    public void buttonsAndCoversTolerateAbsentListsAndCoversKeepOnlyImages() throws Exception {
        // A null array gives an empty button list.
        assertTrue(new ParseBtnUtil().parseData(null).isEmpty());
        // Of the three entries only the one with fileType image is kept; the video and the empty
        // object are dropped.
        assertEquals(1, new ParseCoverUtil().parseData(new JSONArray(
                "[{\"fileType\":\"video\",\"src\":\"v\"},{\"fileType\":\"image\",\"src\":\"i\"},{}]")).size());
        assertTrue(new ParseCoverUtil().parseData(null).isEmpty());
    }

    @Test
    public void aLoginTokenIsReadFromTheResultAndEmptyForMalformedAnswers() {
        // The token comes from result.token; with no result it is null, and for a body that is not
        // JSON it is an empty string.
        assertEquals("t1", new ParseLoginToken("{\"status\":\"0\",\"result\":{\"type\":\"u\",\"token\":\"t1\"}}").getToken());
        assertNull(new ParseLoginToken("{\"status\":\"0\"}").getToken());
        assertEquals("", new ParseLoginToken("<html>").getToken());
    }
}
