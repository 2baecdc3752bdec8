/*
 * Binds a list of Novel records into ranked rows for a ListView-style list, reusing inflated rows
 * through a ViewHolder kept in each row's tag. setList must run before the list is shown, because
 * getCount reads the lateinit list and Kotlin throws on an uninitialized lateinit property.
 * getView styles the first three rank badges, fills in the cover, name, tag, author and latest
 * chapter, and shows either the update time or the click count depending on rankType. Tapping a
 * row logs an analytics event carrying the rank type and opens the novel's schema through
 * PushRouter.
 */
package com.prirenix.app000005.find.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.prirenix.app000005.R
import com.prirenix.app000005.model.Novel
import com.prirenix.app000005.common.push.PushRouter
import com.prirenix.app000005.common.utils.ImageLoader
import com.prirenix.app000005.common.utils.NovelTextUtils
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

//周月排行适配器 ；sell（畅销排行）  update（更新排行）
class WeekMonthAdapter(private var context: Context, private var rankType: String) : BaseAdapter() {
    private lateinit var list: ArrayList<Novel>

    /**
     * setList does not call notifyDataSetChanged, so a list that is already shown refreshes only
     * when that is called separately.
     */
    fun setList(list: ArrayList<Novel>) {
        this.list = list
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: ViewHolder
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in the recycled view's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sell_well_update, null)
            holder = ViewHolder()
            holder.tvNum = convertView!!.findViewById<View>(R.id.tv_num) as TextView
            holder.ivBook = convertView.findViewById<View>(R.id.im_book) as ImageView
            holder.tvBookName = convertView.findViewById<View>(R.id.tv_book_name) as TextView
            holder.tvTag = convertView.findViewById<View>(R.id.tv_tag) as TextView
            holder.tvAuthor = convertView.findViewById<View>(R.id.tv_author) as TextView
            holder.tvUpdate = convertView.findViewById<View>(R.id.tv_update) as TextView
            holder.tvTime = convertView.findViewById<View>(R.id.tv_time) as TextView
            holder.tvClick = convertView.findViewById<View>(R.id.tv_click_num) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val item = list[position]
        if (item != null) {
            //设置角标数字和底色
            if (position == 0) {
                holder.tvNum.setBackgroundResource(R.drawable.read_oval)
                holder.tvNum.setTextColor(context.resources.getColor(R.color.c_ffffff))
            } else if (position == 1) {
                holder.tvNum.setBackgroundResource(R.drawable.yellow_oval)
                holder.tvNum.setTextColor(context.resources.getColor(R.color.c_ffffff))
            } else if (position == 2) {
                holder.tvNum.setBackgroundResource(R.drawable.gray_oval)
                holder.tvNum.setTextColor(context.resources.getColor(R.color.c_ffffff))
            } else {
                holder.tvNum.setBackgroundDrawable(null)
                holder.tvNum.setTextColor(context.resources.getColor(R.color.c_999999))
            }
            // The shown rank is 1-based, so position 0 displays "1".
            holder.tvNum.text = (position + 1).toString()

            //设置图书封面、书名、分类、作者、最新的章节、时间、点击量
            ImageLoader.loadImage(holder.ivBook, item.cover, R.drawable.common_image_not_loaded_70_90)
            holder.tvBookName.setText(item.name)
            holder.tvTag.setText(item.tag)
            holder.tvAuthor.setText(item.author)
            if (item.lastChapter != null) {
                holder.tvUpdate.setText("更新至:" + item.lastChapter.title)
                val format = SimpleDateFormat("MM-dd HH:mm")
                // updateTime is in seconds and is scaled to milliseconds before formatting. For
                // example, 1000 becomes 1,000,000 ms, which is then shown as month-day hour:minute
                // in the device's default time zone.
                holder.tvTime.setText(format.format(item.lastChapter.updateTime.toLong() * 1000))
            } else {
                // The update and time fields are reset so that a recycled row shows no stale
                // chapter or time.
                holder.tvUpdate.setText("更新至:")
                holder.tvTime.setText("")
            }
            holder.tvClick.setText(NovelTextUtils.formatCount(item.clicks))

            //如果是畅销榜或者更新榜，就显示时间，否则显示点击量
            if (rankType == "sell" || rankType == "update") {
                holder.tvTime.visibility = View.VISIBLE
                holder.tvClick.visibility = View.GONE
                holder.tvUpdate.setTextColor(context.resources.getColor(R.color.c_ef3a3a))
            } else {
                holder.tvTime.visibility = View.GONE
                holder.tvClick.visibility = View.VISIBLE
                holder.tvUpdate.setTextColor(context.resources.getColor(R.color.c_666666))
            }

            //点击每项Item项跳转到书籍详情
            convertView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val map = HashMap<String, String>()
                    map.put("NAME",rankType)
                    MobclickAgent.onEvent(context,"BILLBOARD_BOOK_DETAIL",map)
                    PushRouter.openUrl(context, item.schema)
                }
            })
        }
        return convertView
    }

    override fun getItem(position: Int): Any? {
        // An empty list returns null instead of indexing into the list.
        return if (list != null && list.size != 0) list[position] else null
    }

    override fun getCount(): Int {
        return if (list != null && list.size != 0) list.size else 0
    }

    /**
     * The item id is just the position, so ids do not stay attached to a novel when the list
     * changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Caches a row's child views so that findViewById runs only once per inflated row.
     */
    open class ViewHolder {
        lateinit var tvNum: TextView
        lateinit var ivBook: ImageView
        lateinit var tvBookName: TextView
        lateinit var tvTag: TextView
        lateinit var tvAuthor: TextView
        lateinit var tvUpdate: TextView
        lateinit var tvTime: TextView
        lateinit var tvClick: TextView
    }
}
