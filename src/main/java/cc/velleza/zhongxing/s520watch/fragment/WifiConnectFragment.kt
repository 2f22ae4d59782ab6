/*
 * Lets the user pick or type a Wi-Fi name and password, then shows them as a QR code in a nested
 * dialog fragment. onCreateView binds the views and registers a connectivity receiver, which
 * onDestroyView unregisters. The search button opens a reused WifiListDialog and calls onRefresh,
 * which turns Wi-Fi on through WifiAdmin and fills the dialog after two posted delays. Picking a
 * list item writes the SSID into the name field. That field's watcher enables the QR button only
 * while the field has text, and the button passes both fields as arguments to
 * GenerateWifiQrDialogFragment.
 */
package cc.velleza.zhongxing.s520watch.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.dialog.WifiListDialog
import cc.velleza.zhongxing.s520watch.utils.QRCodeUtil
import cc.velleza.zhongxing.s520watch.utils.RequestLock
import cc.velleza.zhongxing.s520watch.utils.WifiAdmin
import cc.velleza.zhongxing.s520watch.view.StatedButton

import java.io.File

/**
 * Wifi Connect
 */
class WifiConnectFragment : BaseFragment() {

    /**
     * View references, filled in onCreateView and read by the listeners and the receiver.
     */
    var et_wifi_name: EditText? = null
    var et_wifi_password: EditText? = null
    var btn_search: StatedButton? = null
    var btn_generateWifiQr: StatedButton? = null

    /**
     * Created on the first search and then reused, so later searches and connectivity broadcasts
     * update the same dialog.
     */
    var mWifiListDialog: WifiListDialog? = null
    var mInputMethodManager: InputMethodManager? = null
    var mRequestLock_searchButton: RequestLock? = null
    /**
     * Set true by showWifiList and cleared once the delayed scan result arrives or Wi-Fi cannot be
     * opened, so each stopLoadingView matches a startLoadingView.
     */
    var isShowLoadingView = false

    /**
     * Stays null until the first onRefresh, so the receiver does nothing before a search.
     */
    var wifiAdmin: WifiAdmin? = null
    /**
     * Button backgrounds: index 0 for the disabled state (empty name), index 1 for the enabled
     * state.
     */
    private val status = arrayOfNulls< Drawable>(2)
    override fun initNavBar(v: View?) {
        super.initNavBar(v)
        v?.findViewById<TextView>(R.id.ll_title_bar_title)?.setText(R.string.function_device_wifi)
        (v?.findViewById<View>(R.id.rl_layout) as FrameLayout).visibility = View.INVISIBLE
    }

    /**
     * The receiver is registered in onCreateView. unregisterReceiver throws if it is not
     * registered, so the catch keeps view teardown going.
     */
    override fun onDestroyView() {
        try {
            context!!.unregisterReceiver(mBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initPreviousPage()
        rootView = inflater.inflate(R.layout.fragment_wifi_connect, null)
        et_wifi_name = rootView.findViewById<EditText>(R.id.et_wifi_name)
        et_wifi_password = rootView.findViewById<EditText>(R.id.et_wifi_password)
        btn_search = rootView.findViewById<StatedButton>(R.id.btn_search)
        btn_generateWifiQr = rootView.findViewById<StatedButton>(R.id.btn_generateWifiQr)

        mInputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Both drawables must exist before the watcher runs at the setText("") below, or the
        // button would get a null background.
        status[0] = StatedButton.parseSescribedBackgroundDrawable(context!!,getString(R.string.describedDrawable_colorLightGray_round_corner_5dp_rectangle))
        status[1] = StatedButton.parseSescribedBackgroundDrawable(context!!,getString(R.string.describedDrawable_colorPrimary_round_corner_5dp_rectangle))

        // Enables the QR button only while the name is non-empty. Only the name is checked, so an
        // empty password still allows a QR code.
        et_wifi_name?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val button = btn_generateWifiQr
                if (button != null) {
                    val len = s!!.toString()
                    if (len.isEmpty()) {
                        button.isEnabled = false
                        button.setBackgroundDrawable(status[0])
                    } else {
                        button.isEnabled = true
                        button.setBackgroundDrawable(status[1])
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Setting the text fires afterTextChanged at once, so the QR button starts disabled with
        // the gray background.
        et_wifi_name?.setText("")
        // The "WifiName" and "WifiPassword" keys must match what
        // GenerateWifiQrDialogFragment.onCreate reads.
        btn_generateWifiQr?.setOnClickListener { _ ->
            val wifiName = this@WifiConnectFragment.et_wifi_name?.text.toString().trim()
            val wifiPassword = et_wifi_password?.text.toString().trim()
            val arguments = Bundle()
            arguments.putString("WifiName", wifiName)
            arguments.putString("WifiPassword", wifiPassword)

            val generateWifiQrDialogFragment = GenerateWifiQrDialogFragment()
            generateWifiQrDialogFragment.arguments = arguments
            generateWifiQrDialogFragment.show(childFragmentManager, "GenerateWifiQrDialogFragment")
        }

        btn_search?.setOnClickListener { showWifiList(it) }

        // The receiver is tied to the view's lifetime and paired with the unregister in
        // onDestroyView.
        context!!.registerReceiver(mBroadcastReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        return rootView
    }

    /**
     * On each connectivity change it re-marks the currently connected network in an existing
     * dialog, without starting a new scan.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val dialog = mWifiListDialog ?: return
                val info = wifiAdmin?.wifiInfo
                if (info != null) {
                    dialog.update(info)
                    dialog.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Hides the keyboard so the dialog is not covered, shows the dialog, then starts a refresh
     * with the loading view enabled.
     */
    fun showWifiList(v: View) {
        mInputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0) //强制隐藏键盘
        mRequestLock_searchButton = RequestLock.getRequestLock(v)
        if (mWifiListDialog == null) mWifiListDialog = WifiListDialog(context as Activity, object : WifiListDialog.ItemClickListener {
            override fun onItem(value: String) {
                // Writing the chosen SSID into the name field also fires its watcher, which
                // enables the QR button.
                et_wifi_name?.setText(value)
            }
        })
        val dialog = mWifiListDialog
        if (dialog != null && !dialog.isShowing) dialog.show()
        isShowLoadingView = true
        onRefresh()
    }

    /**
     * The title moves through "opening", "scanning", then the list or "none found". Each later
     * step runs inside a posted callback on rootView, so the user-interface thread is never
     * blocked.
     */
    fun onRefresh() {
        wifiAdmin = WifiAdmin.getInstance(context)
        val wifiListDialog = mWifiListDialog ?: return
        wifiListDialog.setTitle(R.string.tips_opening_wifi_service)
        val admin = wifiAdmin ?: return
        val opening = admin.OpenWifi()
        if (opening) {
            // Waits 100 ms after OpenWifi before scanning, to give Wi-Fi time to come up.
            rootView.postDelayed({
                wifiListDialog.setTitle(R.string.tips_scanning_wifi_network)
                if (isShowLoadingView) wifiListDialog.startLoadingView()
                admin.startScan()
                admin.setWifiList()
                // This first snapshot only sets the second delay. For example, 12 networks wait
                // 150 ms, while 10 or fewer, or a null list, wait 3000 ms.
                val srcList = admin.wifiList
                rootView.postDelayed({
                    if (isShowLoadingView) {
                        wifiListDialog.stopLoadingView()
                        isShowLoadingView = false
                    }
                    // Re-reads the list after the delay, so results that arrived in the meantime
                    // are shown.
                    val scanResults = admin.wifiList
                    val displayList = ArrayList<cc.velleza.zhongxing.s520watch.entity.WifiInfo>()
                    if (scanResults != null && scanResults.size > 0) {
                        for (result in scanResults) {
                            // Copies only SSID and BSSID into the app's own WifiInfo entity, which
                            // is what the dialog's adapter takes.
                            val wifi = cc.velleza.zhongxing.s520watch.entity.WifiInfo()
                            wifi.SSID = result.SSID
                            wifi.BSSID = result.BSSID
                            displayList.add(wifi)
                        }
                        wifiListDialog.setAdater(displayList)
                        val info = admin.wifiInfo
                        // Marks the current connection after the adapter is set, as the receiver
                        // does on later changes.
                        if (info != null) wifiListDialog.update(info)
                        wifiListDialog.setTitle(R.string.wifi_list)
                    } else {
                        wifiListDialog.setTitle(R.string.tips_not_find_any_wifi_network)
                    }
                    wifiListDialog.notifyDataSetChanged()
                }, (if (srcList != null && srcList.size > 10) 150 else 3000).toLong())//如果搜索到的包不超过X，就过X秒再获取列表
            }, 100)
        } else {
            // Clearing the flag here keeps a later refresh from stopping a loading view that was
            // never started.
            isShowLoadingView = false
            wifiListDialog.setTitle(R.string.tips_can_not_open_wifi_service)
        }
    }

    /**
     * 生成wifi二维码对话框
     */
    class GenerateWifiQrDialogFragment : AppCompatDialogFragment() {
        /**
         * Filled from the fragment arguments in onCreate; each stays null if the arguments are
         * missing.
         */
        internal var wifiName: String?=null
        internal var wifiPassword: String?=null
        /**
         * A file in the cache directory that the QR image is written to, then decoded back from.
         * Each dialog overwrites the same file.
         */
        internal var qrImgPath: String? = null

        override fun onAttach(context: Context) {
            super.onAttach(context)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            if (arguments != null) {
                wifiName = arguments!!.getString("WifiName")
                wifiPassword = arguments!!.getString("WifiPassword")
            }
        }

        override fun onStart() {
            super.onStart()

            // Dims what lies behind the dialog and makes the window full width (-1). The
            // transparent background leaves only the layout's own shapes visible.
            val win = dialog!!.window
            val params = win!!.attributes
            params.dimAmount = 0.5f //背景透明度
            params.width = -1//可以直接使用常量FILL_PARENT
            win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            win.attributes = params
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val v = inflater.inflate(R.layout.fragment_generate_wifi_qr_dialog, null)
            val btn_close = v.findViewById<Button>(R.id.btn_close)
            val iv_qr = v.findViewById<ImageView>(R.id.iv_qr)
            btn_close.setOnClickListener { dismissAllowingStateLoss() }
            // The QR payload is the name and password joined by a comma. For example, "Home" and
            // "abc123" give "Home,abc123".
            val str = wifiName + "," + wifiPassword
            qrImgPath = context?.cacheDir?.absolutePath + File.separator + "wifi_qr.png"
            // Posting waits until the ImageView has been measured. The measured height is used as
            // both sides, so the code is square and carries the launcher icon as an overlay.
            iv_qr?.post {
                val iv_qr_width = iv_qr.measuredHeight
                val flag = QRCodeUtil.createQRImage(str, iv_qr_width, iv_qr_width, BitmapFactory.decodeResource(iv_qr.resources, R.mipmap.ic_launcher), qrImgPath)
                // The image is loaded only when createQRImage reports success, so a failure leaves
                // the ImageView empty.
                if (flag) iv_qr.setImageBitmap(BitmapFactory.decodeFile(qrImgPath))
            }


            return v
        }
    }
}
