/*
 * Feeds a RecyclerView with category entries. onCreate must run first to set the Context, the
 * inflater and an empty list; until then the other methods work through null fields and do
 * nothing. refreshData places the fetched categories between two padding entries of type 1 on each
 * side. getItemViewType returns each entry's type as the view type, so onCreateViewHolder picks
 * the category layout for 10, a padding layout for 1 and a generic empty layout for any other
 * value. Only type-10 rows are bound with an icon, a name and a click that reports the entry to
 * the listener.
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
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

class EdAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private var mListener: BaseOnItemListener<EdBean.AudioinfosBean.CatsBean>? = null
    private var mLayout: LayoutInflater? = null
    private var mCtx: Context? = null
    private var mData: ArrayList<EdBean.AudioinfosBean.CatsBean>? = null
    private var mViewHolder: EdViewHolder? = null
    private var mEmpViewHolder: EmptyViewHolder? = null
    private var mEmptyViewHolder: EdEmptyViewHolder? = null
    /**
     * When true, row clicks are ignored and the listener is not called.
     */
    private var click: Boolean = false

    constructor() : super()

    fun setOnItemListener(listener: BaseOnItemListener<EdBean.AudioinfosBean.CatsBean>) {
        this.mListener = listener
    }
    fun setClick(click: Boolean){
        this.click = click
    }

    fun onCreate(context: Context) {
        mCtx = context
        // An existing inflater is kept, but the list is replaced on every call, so any rows
        // already held are dropped.
        mLayout = mLayout ?: LayoutInflater.from(context)
        mData = ArrayList()
    }

    /*
     * 清空数据时调用
     */
    fun clearData(){
        mData?.isNotEmpty()
        var sz = mData?.size ?: 0
        Log.e("EdAdapter", "apply ${sz}")
        // The adapter is notified only when something was removed, so clearing an empty or unset
        // list causes no redraw.
        if(sz>0){
            mData?.clear()
            notifyDataSetChanged()
        }
    }

    /*
     * 刷新数据
     */
    fun refreshData(edBean: EdBean){
        Log.e("EdAdapter", "apply no ${mData?.size}")
        // One padding entry of type 1 is added twice before and twice after the categories, so
        // three categories give seven rows with padding at positions 0, 1, 5 and 6. Rows are
        // appended, so calling this without clearData first keeps the earlier rows.
        val cats = EdBean.AudioinfosBean.CatsBean()
        cats.type = 1
        mData?.add(cats)
        mData?.add(cats)
        // A missing audioinfos or cats list adds nothing, which leaves only the four padding rows.
        mData?.addAll(edBean.audioinfos?.cats ?: ArrayList())
        mData?.add(cats)
        mData?.add(cats)
        for(m in 0..((mData?.size ?: 0) - 1)){
            Log.e("EdAdapter", "refreshData ${mData?.get(m)?.toString()}")
        }
        notifyDataSetChanged()
    }

    /**
     * Type 12 is routed to the generic empty layout by onCreateViewHolder; there is no notify call
     * here, so the row shows up on the next notify.
     */
    fun empty(){
        val cats = EdBean.AudioinfosBean.CatsBean()
        cats.type = 12
        mData?.add(cats)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.e("EdAdapter", "onBindViewHolder${getItemCount()}")
        if (mData == null) return
        if (mData?.get(position) == null) return
        // Only type-10 rows held in an EdViewHolder are bound; padding and empty rows keep their
        // inflated layout as it is.
        if (mData?.get(position)?.type == 10 && holder is EdViewHolder) {

            val iconUrl = mData?.get(position)?.cat_icon_url
            val uri = Uri.parse(iconUrl)
            val roundingParams = RoundingParams.fromCornersRadius(7f)
            // Corner radius is 7 with a white border; the colour falls back to 0 when no Context
            // is set.
            roundingParams.borderColor = mCtx?.resources?.getColor(R.color.white) ?: 0

            // A new hierarchy is built on every bind, and the progress-bar drawable serves as the
            // loading, failure and retry image.
            val hierarchy = GenericDraweeHierarchyBuilder(mCtx?.resources)
                    .setRoundingParams(roundingParams)
                    .setFailureImage(R.drawable.progressbar)
                    .setRetryImage(R.drawable.progressbar)
                    .setProgressBarImage(R.drawable.progressbar)//加载进度drawable
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.ed_item_img).hierarchy = hierarchy
            holder.itemView.findViewById<SimpleDraweeView>(R.id.ed_item_img).setImageURI(uri)
            holder.itemView.findViewById<TextView>(R.id.ed_item_tv).text = mData?.get(position)?.cat_name
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The position is captured at bind time and is looked up again in the list
                    // when the click happens.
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
        // A null type falls back to 10, so such entries use the category layout.
        return mData?.get(position)?.type ?: 10
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 10 maps to item_ed, 1 maps to item_ed_empty, and any other value maps to the empty
        // layout; each branch also stores the latest holder in a field.
        if (viewType == 10) {
            mViewHolder = EdViewHolder(mLayout?.inflate(R.layout.item_ed, parent, false))
            return mViewHolder!!
        } else if(viewType == 1){
            mEmptyViewHolder = EdEmptyViewHolder(mLayout?.inflate(R.layout.item_ed_empty, parent, false))
            return mEmptyViewHolder!!
        } else {
            mEmpViewHolder = EmptyViewHolder(mLayout?.inflate(R.layout.empty, parent, false))
            return mEmpViewHolder!!
        }
    }

    inner class EdViewHolder : RecyclerView.ViewHolder {
        /**
         * Throws when the inflater was null, which happens if onCreate has not been called.
         */
        constructor(itemView: View?) : super(itemView!!)
    }

    inner class EmptyViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View?) : super(itemView!!)
    }

    inner class EdEmptyViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View?) : super(itemView!!)
    }
}
