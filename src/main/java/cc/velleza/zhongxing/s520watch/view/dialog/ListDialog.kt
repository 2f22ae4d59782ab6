/*
 * Shows a grid dialog docked at the bottom of the screen, offering seven image-and-label choices
 * and reporting the chosen one to an ItemClickListener. onCreate fills the drawable and label
 * lists and attaches the adapter. show then pins the window full-width to the bottom and plays a
 * show animation. dismiss plays a hide animation before the dialog really closes. The back key and
 * item clicks both go through that animated dismiss.
 */
package cc.velleza.zhongxing.s520watch.view.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import cc.velleza.zhongxing.s520watch.R

import cn.yc.base.search
import cn.yc.base.view.custom.percent.PercentLinearLayout

class ListDialog : Dialog {
    private var mListener: ItemClickListener? = null
    /**
     * Labels come from R.array.user_type_58, and index i pairs with mDrawableIds[i], so the array
     * needs at least seven entries or binding runs past its end.
     */
    private var mDataList: ArrayList<String> = ArrayList()
    private var mDrawableIds: ArrayList<Int> = ArrayList()
    /**
     * Read only in onCreate, so changing it after the dialog is first created does not repaint the
     * root.
     */
    internal var backgroundSnackBar = Color.parseColor("#333333")
    internal var activity: Activity

    constructor(activity: Activity, listener: ItemClickListener) : super(activity, android.R.style.Theme_Translucent) {
        this.activity = activity
        this.mListener = listener
    }

    /**
     * Leaves mListener null, so item clicks made through this constructor only dismiss the dialog.
     */
    constructor(activity: Activity, text: String) : super(activity, android.R.style.Theme_Translucent) {
        this.activity = activity
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_list)
        setCanceledOnTouchOutside(true)
        (findViewById(R.id.root) as PercentLinearLayout).setBackgroundColor(backgroundSnackBar)
        // Guards against appending duplicate entries to both lists if onCreate runs again on this
        // instance.
        if (mDrawableIds.isEmpty()) {
            mDrawableIds.add(R.drawable.type_58_index01)
            mDrawableIds.add(R.drawable.type_58_index02)
            mDrawableIds.add(R.drawable.type_58_index03)
            mDrawableIds.add(R.drawable.type_58_index04)
            mDrawableIds.add(R.drawable.type_58_index05)
            mDrawableIds.add(R.drawable.type_58_index06)
            mDrawableIds.add(R.drawable.type_58_index07)
            val loginUsers = activity.resources.getStringArray(R.array.user_type_58)
            if (null != loginUsers) {
                for (userName in loginUsers) {
                    mDataList.add(userName);
                }
            }
        }
        val mRecyclerView = findViewById(R.id.dialog_recycler) as? RecyclerView?

        mRecyclerView?.layoutManager = GridLayoutManager(activity, 3)
        mRecyclerView?.adapter = MyAdapter()
    }

    override fun show() {
        // super.show() comes first because the first call triggers onCreate, so the window and
        // root view exist before they are adjusted.
        super.show()
        val dialogWindow = window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.x = 0
            lp.y = 0
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT

            lp.alpha = 1.0f// 透明度
            // Together with the MATCH_PARENT width, this docks the dialog along the bottom edge
            // like a snackbar.
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            dialogWindow.attributes = lp
        }

        (findViewById(R.id.root) as? PercentLinearLayout)?.visibility = View.VISIBLE

        val animShow = AnimationUtils.loadAnimation(activity, R.anim.snackbar_show_animation)

        (findViewById(R.id.root) as? PercentLinearLayout)?.startAnimation(animShow)
    }


    /**
     * The real close is deferred to onAnimationEnd, so the dialog stays open for the length of the
     * hide animation.
     */
    override fun dismiss() {
        val animHide = AnimationUtils.loadAnimation(activity, R.anim.snackbar_hide_animation)
        animHide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                super@ListDialog.dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        (findViewById(R.id.root) as? PercentLinearLayout)?.startAnimation(animHide)
    }

    /**
     * Back goes through the animated dismiss, and the empty onBackPressed below stops the default
     * cancel from closing the dialog without it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
        }
        return super.onKeyDown(keyCode, event)
    }


    inner class MyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return mDrawableIds.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_list_item, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (holder is MyViewHolder) {
                (holder.itemView.findViewById(R.id.dialog_list_item_bg) as ImageView).setBackgroundResource(mDrawableIds[position])
                (holder.itemView.findViewById(R.id.dialog_list_item_title) as TextView).text = search(mDataList[position], "@")

                // The value runs from the label's first "@" to its end and keeps the "@": "ab@cd"
                // gives startIndex 2, endIndex 5 and "@cd". The name is the text shown in the
                // title view.
                holder.itemView.setOnClickListener {
                    val startIndex = mDataList[position].indexOf("@")
                    val endIndex = mDataList[position].length
                    mListener?.onItem(mDataList[position].substring(startIndex,endIndex), (holder.itemView.findViewById(R.id.dialog_list_item_title) as TextView).text.toString());
                    // Closes the dialog after reporting, using the animated dismiss.
                    this@ListDialog.dismiss();
                }
            }

        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        }
    }

    interface ItemClickListener {
        fun onItem(value: String, name: String);
    }

    /**
     * Left empty so that the back key handled in onKeyDown is the only way back closes the dialog.
     */
    override fun onBackPressed() {

    }


    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
    }
}
