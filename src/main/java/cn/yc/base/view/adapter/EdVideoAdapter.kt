/*
 * Feeds a RecyclerView with video content entries. onCreate sets the Context, the inflater and a
 * new list, and the data methods do nothing until it has run. refreshData appends the fetched
 * contents and empty appends one type-1 placeholder, and each is followed by a full redraw.
 * getItemViewType returns each entry's type, falling back to 10 when it is null;
 * onCreateViewHolder inflates the video row for 10 and the empty layout for any other value. Video
 * rows show an icon, name, author, age range and price, and report clicks to the listener unless
 * clicks are switched off.
 */
package cn.yc.base.view.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.yc.base.R
import cn.yc.base.bean.EdBean
import cn.yc.base.listener.BaseOnItemListener

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView

class EdVideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var mListener: BaseOnItemListener<EdBean.AudioinfosBean.ContentsBean>? = null
    private var mLayout: LayoutInflater? = null
    private var mCtx: Context? = null
    private var mData: ArrayList<EdBean.AudioinfosBean.ContentsBean>? = null
    private var mViewHolder: EdVideoViewHolder? = null
    private var mEmpViewHolder: EmptyViewHolder? = null
    /**
     * When true, row clicks are ignored and the listener is not called.
     */
    private var click: Boolean = false

    constructor() : super()

    fun setOnItemListener(listener: BaseOnItemListener<EdBean.AudioinfosBean.ContentsBean>) {
        this.mListener = listener
    }
    fun setClick(click: Boolean){
        this.click = click
    }
    fun onCreate(context: Context) {
        mCtx = context
        mLayout = mLayout ?: LayoutInflater.from(context)
        // The list is replaced on every call, so rows added before are lost.
        mData = ArrayList()
    }

    /*
     * 清空数据时调用
     */
    fun clearData(){
        mData?.isNotEmpty()
        var sz = mData?.size ?: 0
        Log.e("EdAdapter", "apply ${sz}")
        // The adapter is notified only when something was actually removed.
        if(sz>0){
            mData?.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the adapter's own list, so any change the caller makes to it changes the rows
     * without a notify call.
     */
    fun getData(): ArrayList<EdBean.AudioinfosBean.ContentsBean>?{
        return mData
    }
    
    /**
     * Type 1 is not 10, so the placeholder is drawn with the generic empty layout and is never
     * bound.
     */
    fun empty(){
        val content = EdBean.AudioinfosBean.ContentsBean()
        content.type = 1
        mData?.add(content)
        notifyDataSetChanged()
    }

    /*
     * 刷新数据
     */
    fun refreshData(edBean: EdBean){
        Log.e("EdAdapter", "apply no ${mData?.size}== ${edBean.audioinfos?.contents?.size}")
        // Leaves the rows untouched when onCreate has not run or the response has no contents;
        // otherwise new entries go after the existing ones.
        if(mData == null) return
        if(edBean.audioinfos == null || edBean.audioinfos?.contents == null) return
        mData?.addAll(edBean.audioinfos?.contents!!)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.e("EdAdapter", "onBindViewHolder${getItemCount()}")
        if (mData == null) return
        if (mData?.get(position) == null) return
        // Only video holders are bound; the placeholder's holder is skipped.
        if (holder is EdVideoViewHolder) {
            val bean = mData?.get(position)
            val iconUrl = bean?.icon
            val uri = Uri.parse(iconUrl)

            // There is no rounding here, and FIT_XY stretches the icon to fill the view.
            val hierarchy = GenericDraweeHierarchyBuilder(mCtx?.resources)
                    .setFailureImage(R.drawable.progressbar)
                    .setRetryImage(R.drawable.progressbar)
                    .setProgressBarImage(R.drawable.progressbar)//加载进度drawable
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build()
            // Each lookup uses a safe call, so a layout without one of these ids skips that field
            // instead of throwing.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.video_item_img)?.hierarchy = hierarchy
            holder.itemView.findViewById<SimpleDraweeView>(R.id.video_item_img)?.setImageURI(uri)
            holder.itemView.findViewById<TextView>(R.id.video_item_name)?.text = bean?.name ?: ""
            holder.itemView.findViewById<TextView>(R.id.video_item_author)?.text = bean?.author ?: ""
            // A missing bound prints as null; for example, age_from 3 with age_to null shows
            // "3-null".
            holder.itemView.findViewById<TextView>(R.id.video_item_age)?.text = "${bean?.age_from}-${bean?.age_to}"
            var toll: String? = mCtx?.getString(R.string.free)
            // Elvis binds tighter than the comparison, so this reads (price ?: 0) > 0. A null or 0
            // price keeps the free text, and a price of 15 shows "15".
            if(bean?.price ?: 0 > 0){
                toll = "${bean?.price}"
            }
            holder.itemView.findViewById<TextView>(R.id.video_item_toll)?.text = toll
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The position is captured at bind time, and the click is dropped while the
                    // click flag is set.
                    if(click) return
                    mListener?.itemClick(mData?.get(position))
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A null type falls back to 10, so such entries get the video layout.
        return mData?.get(position)?.type ?: 10
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 10) {
            mViewHolder = EdVideoViewHolder(mLayout?.inflate(R.layout.item_ed_video, parent, false))
            return mViewHolder!!
        }else {
            mEmpViewHolder = EmptyViewHolder(mLayout?.inflate(R.layout.empty, parent, false))
            return mEmpViewHolder!!
        }
    }

    inner class EdVideoViewHolder : RecyclerView.ViewHolder {
        /**
         * Throws when the inflater was null, which happens if onCreate has not been called.
         */
        constructor(itemView: View?) : super(itemView!!)
    }

    inner class EmptyViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View?) : super(itemView!!)
    }
}
