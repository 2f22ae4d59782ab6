package cc.velleza.zhongxing.s520watch.entity;

import cc.velleza.zhongxing.s520watch.utils.JSONHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One page of rows as the platform's grids send it: {"total":n,"rows":[...]}.
 */
public class EasyUIDataGrid<T> {
    public int total;
    public List<T> rows;

    /** Reads total and rows from the JSON; rows become elements of the given class. */
    public void setValue(JSONObject json, Class<T> clazz) {
        total = json.optInt("total");
        rows = json.optJSONArray("rows") == null ? null
                : new ArrayList<>(Arrays.asList(JSONHelper.parseArray(json.optJSONArray("rows"), clazz)));
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
