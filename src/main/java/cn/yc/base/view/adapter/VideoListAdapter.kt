/*
 * A RecyclerView adapter that shows video content rows in one of two modes. In the plain mode it
 * shows one row per content bean. In chapter mode it shows one row per chapter of the first bean.
 * onCreate must run first, because it supplies the context, the inflater and the initial data
 * list. refreshData then fills the data and sets the mode flag, and that flag decides the layout,
 * the item count, the bound text and the object passed to the item listener.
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

class VideoListAdapter : RecyclerView.Adapter<VideoListAdapter.EdViewHolder>() {
    private var mLayout: LayoutInflater? = null
    private var mData: ArrayList<EdBean.AudioinfosBean.ContentsBean>? = null
    private var mViewHolder: EdViewHolder? = null
    private var mListener: BaseOnItemListener<Any>? = null
    private var hasChapter: Boolean = false
    private var mChapterData: ArrayList<EdBean.AudioinfosBean.ContentsBean.Chapter>? = null
    private var mCtx: Context? = null
    /**
     * While true, row clicks are not forwarded to the listener.
     */
    private var click = false

    fun setOnItemListener(listener: BaseOnItemListener<Any>) {
        mListener = listener
    }

    fun setClick(click: Boolean) {
        this.click = click
    }

    /**
     * Without this call mData stays null, so the plain-mode refreshData would drop its data
     * through the safe call. Calling it again replaces the list with an empty one.
     */
    fun onCreate(context: Context) {
        mCtx = context
        if (mLayout == null) mLayout = LayoutInflater.from(mCtx)
        mData = ArrayList()
    }

    /**
     * In chapter mode the given list replaces mData, and the chapters of its first element are
     * appended to mChapterData. For example, a first element with 3 chapters gives an item count
     * of 3. In plain mode the data is appended to mData. Null data changes nothing and triggers no
     * redraw.
     */
    fun refreshData(data: ArrayList<EdBean.AudioinfosBean.ContentsBean>?, hasChapter: Boolean = false) {
        Log.e("EdAdapter", "apply no ${mData?.size}")
        this.hasChapter = hasChapter
        if (data != null) {
            if (hasChapter) {
                this.mData = data
                if (mChapterData == null) mChapterData = ArrayList()
                // Chapter mode needs a non-empty list, because index 0 is read unconditionally.
                data[0].chapters?.let { mChapterData!!.addAll(it) }
            } else {
                mData?.addAll(data)
            }
            notifyDataSetChanged()
        }
    }

    fun getData(): ArrayList<EdBean.AudioinfosBean.ContentsBean>? {
        return mData
    }

    fun getChapterData(): ArrayList<EdBean.AudioinfosBean.ContentsBean.Chapter>? {
        return mChapterData
    }

    override fun onBindViewHolder(holder: EdViewHolder, position: Int) {
        Log.e("EdAdapter", "onBindViewHolder" + itemCount)
        mData?.let {
            // in chapter mode every row shows the first content's cover and author
            val bean = it.get(if (hasChapter) 0 else position)
            bean?.let {
                val uri = Uri.parse(bean.icon)
                // A fresh hierarchy is built on every bind. It uses the progressbar drawable as
                // the progress, retry and failure image, with the picture stretched to FIT_XY.
                var builder = GenericDraweeHierarchyBuilder(mCtx?.resources)
                builder.setFailureImage(R.drawable.progressbar).setRetryImage(R.drawable.progressbar).
                        setProgressBarImage(R.drawable.progressbar)
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                holder.itemView.findViewById<SimpleDraweeView>(R.id.video_list_item_img).setHierarchy(builder.build())
                holder.itemView.findViewById<SimpleDraweeView>(R.id.video_list_item_img).setImageURI(uri)

                if (hasChapter) {
                    // The row name comes from the chapter at this position, while the author comes
                    // from the first content bean.
                    holder.itemView.findViewById<TextView>(R.id.video_list_item_name).setText(mChapterData?.get(position)?.name
                            ?: "")
                    holder.itemView.findViewById<TextView>(R.id.list_item_author).setText(bean.author)
                    // The safe call tolerates a layout that has no age view.
                    holder.itemView.findViewById<TextView>(R.id.video_list_item_age)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.video_list_item_name).setText(bean.name
                            ?: "")
                    holder.itemView.findViewById<TextView>(R.id.video_list_item_age)?.visibility = View.VISIBLE
                    // The age range is shown as from-to, so age_from 3 and age_to 6 gives "3-6".
                    holder.itemView.findViewById<TextView>(R.id.video_list_item_age)?.setText(bean.age_from.toString() + "-" + bean.age_to)
                }
                // The listener closes over the bound position and passes the chapter or the
                // content bean at that index.
                holder.itemView.setOnClickListener {
                    if (!click && mListener != null) {
                        if (hasChapter) {
                            mListener!!.itemClick(mChapterData?.get(position))
                        } else mListener!!.itemClick(mData?.get(position))
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The count follows the mode: the chapter list size in chapter mode, otherwise the content
        // list size. A null list counts as 0.
        return if (hasChapter) mChapterData?.size ?: 0 else mData?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EdViewHolder {
        // The layout is chosen by the mode that is current when the holder is created.
        mViewHolder = EdViewHolder(mLayout?.inflate(if (hasChapter) R.layout.list_item_chapter else
            R.layout.item_video_list_item, parent, false))
        return mViewHolder!!
    }

    inner class EdViewHolder(v: View?) : RecyclerView.ViewHolder(v!!)

    inner class EmptyViewHolder(v: View?) : RecyclerView.ViewHolder(v!!)
}
