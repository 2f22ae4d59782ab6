/*
 * A dialog built in code: a header row with a title and a small spinner, above a list of fixed
 * height. The caller sets the title and turns the spinner on and off while scanning. It passes the
 * results to setAdater and the current connection to update, then must call notifyDataSetChanged,
 * since neither setter refreshes the list. The inner adapter draws each row as a plain TextView
 * from a copy of the list.
 */
package cc.velleza.zhongxing.s520watch.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import cc.velleza.zhongxing.s520watch.entity.WifiInfo

/**
 * Lists the Wi-Fi networks found, with a title that tells how the search goes and a spinner
 * while it runs. The network the phone is connected to is marked; tapping a network hands its
 * name to the listener and closes the dialog.
 */
class WifiListDialog(activity: Activity, private val listener: ItemClickListener) : Dialog(activity) {

    interface ItemClickListener {
        fun onItem(value: String)
    }

    private val titleView = TextView(activity)
    private val loadingView = ProgressBar(activity)
    private val listView = ListView(activity)
    private var networks: List<WifiInfo> = ArrayList()
    /**
     * Unquoted SSID of the phone's connection; it stays null until update is called, so until then
     * no row is marked.
     */
    private var connectedSsid: String? = null

    private val adapter = object : BaseAdapter() {
        override fun getCount() = networks.size

        override fun getItem(position: Int): Any = networks[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled row is reused as it is; a new padded TextView is built only when none is
            // given.
            val row = convertView as TextView? ?: TextView(context).apply {
                val pad = dp(14)
                setPadding(pad, pad, pad, pad)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val ssid = networks[position].SSID ?: ""
            // An empty or missing SSID is never marked, even if the connection's name is also
            // empty.
            val connected = ssid.isNotEmpty() && ssid == connectedSsid
            row.text = if (connected) "\u2713 $ssid" else ssid
            row.setTextColor(if (connected) 0xFF0B7079.toInt() else 0xFF333333.toInt())
            row.setTypeface(null, if (connected) Typeface.BOLD else Typeface.NORMAL)
            return row
        }
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(0xFFFFFFFF.toInt())
        val header = LinearLayout(activity)
        header.gravity = Gravity.CENTER_VERTICAL
        header.setPadding(dp(16), dp(12), dp(16), dp(12))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.setTextColor(0xFF333333.toInt())
        // Weight 1 on a zero width lets the title take all the space left beside the 24dp spinner.
        header.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        loadingView.visibility = View.GONE
        header.addView(loadingView, LinearLayout.LayoutParams(dp(24), dp(24)))
        root.addView(header)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            // A network with no SSID passes an empty string.
            listener.onItem(networks[position].SSID ?: "")
        }
        // The list is 320dp high whatever its length, and it scrolls within that height.
        root.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(320)))
        setContentView(root)
        setCanceledOnTouchOutside(true)
    }

    /**
     * Converts dp to whole pixels by truncating: with density 2.0, dp(14) is 28, and with density
     * 1.5, dp(25) is 37.
     */
    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    override fun setTitle(titleId: Int) {
        titleView.setText(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun startLoadingView() {
        loadingView.visibility = View.VISIBLE
    }

    fun stopLoadingView() {
        loadingView.visibility = View.GONE
    }

    fun setAdater(list: List<WifiInfo>) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; the
        // rows change only after notifyDataSetChanged.
        networks = ArrayList(list)
    }

    /** Marks the network of this connection; the system reports SSIDs in double quotes. */
    fun update(info: android.net.wifi.WifiInfo) {
        // For example "\"Home\"" becomes Home; a name without quotes is kept as it is.
        connectedSsid = info.ssid?.removePrefix("\"")?.removeSuffix("\"")
    }

    fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }
}
