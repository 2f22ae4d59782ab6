/*
 * Builds a FlowData from inline JSON holding one flow map with two nodes, plus two flows, one of
 * which names a map that does not exist. The tests check how FrameworkUtil joins flows to their
 * maps, derives timed, live and ad time nodes from the port types and payloads, and names the
 * layout files each node needs.
 */
package cn.com.zalrivik.venvy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalrivik.venvy.constuct.FlowData;
import cn.com.zalrivik.venvy.constuct.NewFlowData;
import cn.com.zalrivik.venvy.constuct.TimeNode;

/** The rules that turn a flow into time-line nodes and the layout files it needs. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkUtilTest {
    private FlowData data;
    private List<NewFlowData> flows;

    @Before
    public void setUp() throws Exception {
        // Node a has both TIME and LIVE_TIME ports. Node b has only a TIME input and its flow node
        // has no portOutPayload. Flow g points to the map 'unknown'.
        data = new FlowData(new JSONObject("{flowMap: [{flowMapId: 'm', nodes: ["
                + "{nodeId: 'a', nodeType: 'GatTip', themeName: '', portIn: [{portId: 't', portType: 'TIME'}, {portId: 'l', portType: 'LIVE_TIME'}],"
                + " portOut: [{portId: 'te', portType: 'TIME'}, {portId: 'le', portType: 'LIVE_TIME'}]},"
                + "{nodeId: 'b', nodeType: 'Vote', themeName: 'dark', portIn: [{portId: 't', portType: 'TIME'}], portOut: []}]}],"
                + "flows: [{_id: 'f', flowMapId: 'm', nodes: [{_id: 'na', nodeId: 'a', portInPayload: {t: '1500.7', l: 0},"
                + " portOutPayload: {te: 4000, le: 9000}}, {_id: 'nb', nodeId: 'b', portInPayload: {t: 100}}]},"
                + " {_id: 'g', flowMapId: 'unknown', nodes: []}]}"));
        // Every test except the mixed one works on this joined list.
        flows = FrameworkUtil.checkNewFlowData(data);
    }

    @Test
    public void onlyFlowsWithTheirMapAreJoined() {
        // Flow g is dropped because no flow map has the id 'unknown'.
        assertEquals(1, flows.size());
        assertEquals("f", flows.get(0).getId());
        assertEquals(2, flows.get(0).getNodes().size());
    }

    @Test
    public void timeNodesComeFromTheTimePortsOfNodesWithBothPayloads() {
        List<TimeNode> nodes = FrameworkUtil.checkTimeNode(flows);
        // Node nb is excluded because its flow node carries no portOutPayload, even though its map
        // node has a TIME input.
        assertEquals(1, nodes.size());
        TimeNode node = nodes.get(0);
        assertEquals("na", node.getId());
        // The string '1500.7' from port t becomes a start time of 1500, with the fraction dropped.
        assertEquals(1500, node.getStartTime());
        assertEquals(4000, node.getEndTime());
        assertTrue(node.isPopUpFlag());
        assertFalse(node.isMqtt());
        // The time node keeps a reference to the same joined flow object, not a copy.
        assertSame(flows.get(0), node.getOrderFlowData());
    }

    @Test
    public void liveNodesComeFromTheLiveTimePorts() {
        TimeNode node = FrameworkUtil.checkMqttTimeNode(flows).get(0);
        // The live node takes its start from port l (0) and its end from port le (9000).
        assertEquals(0, node.getStartTime());
        assertEquals(9000, node.getEndTime());
        assertTrue(node.isMqtt());
    }

    @Test
    public void aNodeWithoutPortsOfTheKindIsNoTimeNodeOfThatKind() throws Exception {
        // Node a has only live ports and node b only time ports, so each falls into exactly one of
        // the two kinds.
        List<NewFlowData> mixed = FrameworkUtil.checkNewFlowData(new FlowData(new JSONObject("{flowMap: [{flowMapId: 'm', nodes: ["
                + "{nodeId: 'a', nodeType: 'GatTip', themeName: '', portIn: [{portId: 'l', portType: 'LIVE_TIME'}], portOut: [{portId: 'le', portType: 'LIVE_TIME'}]},"
                + "{nodeId: 'b', nodeType: 'GatTip', themeName: '', portIn: [{portId: 't', portType: 'TIME'}], portOut: [{portId: 'te', portType: 'TIME'}]}]}],"
                + "flows: [{_id: 'f', flowMapId: 'm', nodes: [{_id: 'na', nodeId: 'a', portInPayload: {l: 0}, portOutPayload: {le: 9000}},"
                + " {_id: 'nb', nodeId: 'b', portInPayload: {t: 100}, portOutPayload: {te: 4000}}]}]}")));
        List<TimeNode> timed = FrameworkUtil.checkTimeNode(mixed);
        assertEquals(1, timed.size());
        assertEquals("nb", timed.get(0).getId());
        // The ads list gets one node from this same data.
        assertEquals(1, FrameworkUtil.checkAdsTimeNode(mixed).size());
        List<TimeNode> live = FrameworkUtil.checkMqttTimeNode(mixed);
        assertEquals(1, live.size());
        assertEquals("na", live.get(0).getId());
    }

    @Test
    public void layoutFilesAreNamedByTypeAndTheme() {
        // A node with an empty theme is named by its type alone; otherwise the name is the type,
        // an underscore and the theme, giving GatTip and Vote_dark.
        assertEquals(Set.of("GatTip", "Vote_dark"), FrameworkUtil.checkFramework(data));
    }
}
