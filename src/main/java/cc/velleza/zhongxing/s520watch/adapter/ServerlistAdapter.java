/*
 * Shows any list as padded TextView rows, each reading the entry's String.valueOf text; a null
 * list gives no rows.
 */
package cc.velleza.zhongxing.s520watch.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The platform servers to log in to, one row each showing the entry as text.
 */
public class ServerlistAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The element type is left open, so any list can be shown; getItem returns the entry itself.
     */
    private final List<?> servers;

    public ServerlistAdapter(Context context, List<?> servers) {
        this.context = context;
        this.servers = servers;
    }

    @Override
    public int getCount() {
        return servers == null ? 0 : servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
        }
        // String.valueOf shows an entry through its toString, and a null entry as "null".
        row.setText(String.valueOf(servers.get(position)));
        return row;
    }
}
