/*
 * Shows a paged list of purchase records in a pull-to-refresh XListView, with a drop-down filter
 * whose options and current selection come from the server. Refresh and load-more both call
 * PurchaseHistoryApi.load with the current filter value. Refresh replaces dataList, load-more
 * appends to it, and both then pass the response to handleData, which overwrites the filter
 * options and selection and updates the filter label. Picking a filter row sets sortSelect and
 * starts a new refresh. The adapter reads dataList directly, so each change to that list is
 * followed by notifyDataSetChanged.
 */
package com.prirenix.app000005.personalcenter

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.limxing.xlistview.view.XListView
import com.prirenix.app000005.R
import com.prirenix.app000005.WebshellActivity
import com.prirenix.app000005.common.Constants
import com.prirenix.app000005.common.OnNoRepeatClickListener
import com.prirenix.app000005.common.callback.HttpCallback
import com.prirenix.app000005.common.uibase.BaseFragment
import com.prirenix.app000005.common.utils.ImageLoader
import com.prirenix.app000005.personalcenter.bean.FinancialRecordObject
import com.prirenix.app000005.personalcenter.bean.PurchaseHistoryObject
import platform.http.error.HttpError
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The key is not kept in a field; it reaches onCreate only through the arguments Bundle set in
 * init.
 */
class MineAccountPurchaseHistoryFragment(key: String) : BaseFragment() {

    /** The system recreates the fragment with this one; onCreate takes the key from the arguments. */
    constructor() : this("")

    /**
     * Built in onCreateView over the same dataList instance, so it shows whatever that list holds
     * once notified.
     */
    private var adapter: ListAdapter? = null
    var xListView: XListView? = null
    var tvFilter: TextView? = null
    var rlFilter: RelativeLayout? = null
    var llFilter: LinearLayout? = null

    /**
     * Copied from each successful response by handleData.
     */
    var nextPage: Int = 0

    /**
     * Shared with the adapter: onRefresh clears and refills it, and onLoadMore appends to it and
     * takes its last id as the paging cursor.
     */
    val dataList = ArrayList<PurchaseHistoryObject.PurchaseHistoryItem>()

    /**
     * Rows for the filter panel; empty until the first successful load, so opening the panel
     * before then shows no rows.
     */
    var sortList: ArrayList<FinancialRecordObject.SortItem> = ArrayList()
    /**
     * Its value is sent with every load and its name is the filter label text.
     */
    var sortSelect: FinancialRecordObject.SortItem = FinancialRecordObject.SortItem()

    init {
        // The constructor key, kept in the arguments, seeds the filter value sent with the first
        // load. After any successful load, handleData replaces sortSelect with the server's
        // selected item.
        arguments = Bundle().apply { putString("key", key) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sortSelect.value = arguments!!.getString("key")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        val contentView = inflater.inflate(R.layout.activity_mine_account_purchase_history, null)
        xListView = contentView.findViewById(R.id.lv_mine_account_purchase_history_list)
        tvFilter = contentView.findViewById(R.id.tv_filter)
        rlFilter = contentView.findViewById(R.id.rl_filter)
        llFilter = contentView.findViewById(R.id.ll_filter)
        val shudouHint = contentView.findViewById<TextView>(R.id.tv_shudou_hint)
        // Opens the rules page in WebshellActivity; the no-repeat listener guards against rapid
        // double taps.
        shudouHint.setOnClickListener(object : OnNoRepeatClickListener() {
            override fun onNoRepeatClick(v: View?) {
                activity!!.startActivity(WebshellActivity.createIntent(activity, Constants.usingRuleUrl))
            }
        })
        // Tapping the dimmed area around the panel closes it.
        rlFilter!!.setOnClickListener {
            filterGone()
        }
        tvFilter!!.setOnClickListener {
            // rlFilter's visibility is the open or closed state of the panel.
            if (rlFilter!!.visibility == View.GONE) {
                filterShow()
            } else {
                filterGone()
            }
        }
        adapter = ListAdapter(context!!, dataList)
        xListView?.setPullLoadEnable(true)
        val emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null)
        val emptyText = emptyView.findViewById<TextView>(R.id.text)
        emptyText.text = "暂无消费记录"
        (xListView!!.parent as ViewGroup).addView(emptyView)
        xListView?.setEmptyView(emptyView)
        xListView?.setAdapter(adapter)
        // onRefresh reloads from the first page, onLoadMore appends the page after the last loaded item
        xListView?.setXListViewListener(object : XListView.IXListViewListener {
            override fun onRefresh() {
                // "new" with cursor 0 asks for the first page under the current filter.
                PurchaseHistoryApi.load(sortSelect.value, "new", 0, object : HttpCallback<PurchaseHistoryObject>() {
                    public override fun onSuccess(data: PurchaseHistoryObject) {
                        // Clearing first makes a refresh replace the rows instead of appending.
                        dataList.clear()
                        dataList.addAll(data.list)
                        adapter?.notifyDataSetChanged()
                        if (xListView != null) {
                            xListView!!.stopRefresh(true)
                        }
                        // fewer than 10 items means there is no further page
                        if (data.list.size < 10) {
                            xListView?.setPullLoadEnable(false)
                        } else {
                            xListView?.setPullLoadEnable(true)
                        }
                        // Runs after the list update and may replace sortSelect with the server's
                        // selected item.
                        handleData(data)
                    }

                    override fun onFailure(error: HttpError?) {
                        super.onFailure(error)
                        if (xListView != null) {
                            xListView!!.stopRefresh(false)
                        }
                    }
                })
            }

            override fun onLoadMore() {
                if (dataList.size > 0) {
                    // The cursor is the id of the last loaded row; if it is 57, the call is
                    // load(value, "next", 57).
                    PurchaseHistoryApi.load(sortSelect.value, "next", dataList[dataList.size - 1].id.toLong(), object : HttpCallback<PurchaseHistoryObject>() {
                        public override fun onSuccess(data: PurchaseHistoryObject) {
                            if (data.list != null) {
                                dataList.addAll(data.list)
                            }
                            adapter?.notifyDataSetChanged()
                            if (xListView != null) {
                                // A null or empty page stops loading with the no-more message
                                // instead of the plain stop.
                                if (data.list != null && data.list.size > 0) {
                                    xListView!!.stopLoadMore()
                                } else {
                                    xListView!!.stopLoadMore(R.string.refresh_no_more)
                                }
                            }
                            // Load-more is only switched off here; the next successful refresh
                            // with a full page switches it back on.
                            if (data.list == null || data.list.size < 10) {
                                xListView?.setPullLoadEnable(false)
                            }
                            handleData(data)
                        }

                        override fun onFailure(error: HttpError?) {
                            super.onFailure(error)
                            if (xListView != null) {
                                xListView!!.stopLoadMore(R.string.refresh_load_more_fail)
                            }
                        }
                    })
                } else {
                    // With no rows there is no cursor to page from, so the footer is only reset.
                    xListView?.stopLoadMore()
                }
            }
        })
        xListView?.startRefresh()
        return contentView

    }

    /**
     * The server's response overrides any locally chosen filter, so the label shows what the
     * server reports as selected.
     */
    fun handleData(data: PurchaseHistoryObject) {
        nextPage = data.nextPage
        sortList = data.filter_list.list
        sortSelect = data.filter_list.select
        refreshFilterText()
    }

    fun refreshFilterText() {
        // An empty name hides the label, and with it the only way to open the panel.
        if (TextUtils.isEmpty(sortSelect.name)) {
            tvFilter!!.visibility = View.GONE
        } else {
            tvFilter!!.visibility = View.VISIBLE
            tvFilter!!.text = sortSelect.name
        }
    }

    /**
     * Rows are rebuilt from sortList on every open, and the row whose value equals the current
     * selection is highlighted and shown with a check icon.
     */
    fun filterShow() {
        val drawable = resources.getDrawable(R.drawable.filter_up)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvFilter!!.setCompoundDrawables(null, null, drawable, null)
        rlFilter!!.visibility = View.VISIBLE
        llFilter!!.removeAllViews()

        for (item in sortList) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.financial_filter_item, null)
            val nameView = itemView.findViewById<TextView>(R.id.tv_name)
            nameView.text = item.name
            if (sortSelect.value == item.value) {
                nameView.setTextColor(resources.getColor(R.color.c_ef3a3a))
                val checkIcon = itemView.findViewById<View>(R.id.iv_check)
                checkIcon.visibility = View.VISIBLE
            }
            itemView.setOnClickListener {
                // Setting the selection before startRefresh makes the refresh request use the new
                // value.
                sortSelect = item
                xListView?.startRefresh()
                filterGone()
                refreshFilterText()
            }
            llFilter!!.addView(itemView)
        }
    }

    /**
     * Switches the label arrow to the down icon and hides the panel; the rows stay in llFilter
     * until the next open rebuilds them.
     */
    fun filterGone() {
        val drawable = resources.getDrawable(R.drawable.filter_down)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvFilter!!.setCompoundDrawables(null, null, drawable, null)
        rlFilter!!.visibility = View.GONE
    }

    private inner class ListAdapter(var context: Context, var lists: List<PurchaseHistoryObject.PurchaseHistoryItem>) : BaseAdapter() {

        /**
         * One formatter per adapter instance gives minute precision with a fixed locale.
         */
        private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        override fun getItem(position: Int): Any {
            return lists[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return lists.size
        }

        /**
         * A new row is inflated only when there is no view to recycle; a recycled view brings its
         * Holder back through its tag, so lookups are done once per row view.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val holder: Holder
            if (view == null) {
                holder = Holder()
                view = LayoutInflater.from(context).inflate(R.layout.mine_account_purchase_history_list_item, null)
                holder.pic = view!!.findViewById<View>(R.id.im_buy_rewaed) as ImageView
                holder.titleText = view.findViewById<View>(R.id.tv_mine_account_purchase_history_item_title) as TextView
                holder.detailText = view.findViewById<View>(R.id.tv_mine_account_purchase_history_item_detail) as TextView
                holder.moneyText = view.findViewById<View>(R.id.tv_mine_account_purchase_history_item_money) as TextView
                holder.moneyTextChar = view.findViewById<View>(R.id.tv_mine_account_purchase_history_item_money_char) as TextView
                holder.timeText = view.findViewById<View>(R.id.tv_mine_account_purchase_history_item_time) as TextView
                view.tag = holder
            } else {
                holder = view.tag as Holder
            }

            val item = getItem(position) as PurchaseHistoryObject.PurchaseHistoryItem
            holder.titleText?.text = item.title
            holder.detailText?.text = item.detail
            // The amount and its suffix come as HTML and are rendered as styled text.
            holder.moneyText?.text = Html.fromHtml(item.money)
            holder.moneyTextChar?.text = Html.fromHtml(item.moneyChar)
            // item.time is taken as seconds and multiplied by 1000 to give the milliseconds that
            // Date expects.
            holder.timeText?.text = TIME_FORMAT.format(Date(item.time * 1000))
            // icon_buy is the placeholder used for the row image.
            ImageLoader.loadImage(holder.pic, item.pic, R.drawable.icon_buy)
            return view
        }

        inner class Holder {
            var buy_reward: ImageView? = null
            var titleText: TextView? = null
            var detailText: TextView? = null
            var moneyText: TextView? = null
            var moneyTextChar: TextView? = null
            var timeText: TextView? = null
            var pic: ImageView? = null
        }
    }


}
