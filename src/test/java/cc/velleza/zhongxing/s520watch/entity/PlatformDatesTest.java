/*
 * Checks how entity beans read and write the platform's "/Date(ms)/" strings:
 * EasyUIDataGrid.setValue parses a JSON grid into MG_UserMsgM rows, and a bean's toString writes
 * the same form back.
 */
package cc.velleza.zhongxing.s520watch.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.velleza.zhongxing.s520watch.utils.JSONHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The platform's "/Date(ms)/" dates, as the push rows and fences carry them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformDatesTest {

    @Test
    public void pushRowsReadTheirDatesWhateverZoneIsNoted() throws Exception {
        EasyUIDataGrid<MG_UserMsgM> grid = new EasyUIDataGrid<>();
        // Both rows carry the same millisecond count, and the second adds a "+0800" zone suffix;
        // both must parse to the same instant.
        grid.setValue(new JSONObject("{'total':2,'rows':["
                + "{'_id':'1','From':'w','CreateTime':'/Date(1420070400000)/'},"
                + "{'_id':'2','From':'w','CreateTime':'/Date(1420070400000+0800)/'}]}"), MG_UserMsgM.class);
        assertEquals(2, grid.total);
        assertEquals(1420070400000L, grid.getRows().get(0).CreateTime.getTime());
        assertEquals(1420070400000L, grid.getRows().get(1).CreateTime.getTime());
    }

    @Test
    public void anUnreadableDateIsLeftOutWithoutLosingTheRow() throws Exception {
        EasyUIDataGrid<MG_UserMsgM> grid = new EasyUIDataGrid<>();
        // A CreateTime that does not match the date form still yields the row, with its other
        // fields set.
        grid.setValue(new JSONObject("{'total':1,'rows':[{'_id':'1','Title':'t','CreateTime':'yesterday'}]}"), MG_UserMsgM.class);
        assertEquals("t", grid.getRows().get(0).Title);
        assertNull(grid.getRows().get(0).CreateTime);
    }

    @Test
    public void beansSentToThePlatformWriteTheirDatesTheSameWay() {
        Device_Geography fence = new Device_Geography();
        fence.Name = "school";
        fence.CreateTime = new java.util.Date(1420070400000L);
        // The JSON text is also the failure message of each check below.
        String json = fence.toString();
        assertTrue(json, json.contains("\"CreateTime\":\"/Date(1420070400000)/\""));
        assertTrue(json, json.contains("\"Name\":\"school\""));
    }
}
