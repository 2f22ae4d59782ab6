package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.MonitorBean;
import cn.com.venvy.common.interf.IParseJson;

import java.util.List;

import org.json.JSONObject;

/**
 * The monitors a wallet ball calls once it is opened: its "afterOpenMonitorUrl" array.
 */
public class ParseAfterOpen implements IParseJson<List<MonitorBean>, JSONObject> {
    @Override
    public List<MonitorBean> parseData(JSONObject jBall) {
        return ParseMonitorUtil.jsonMonitors(jBall.optJSONArray("afterOpenMonitorUrl"));
    }
}
