/*
 * Shows each download's serial number and, when the item has a download entity, a progress bar
 * labelled with its status. The numeric status both picks the prefix text and decides whether the
 * bar is shown: statuses 0 to 5 show it and any other value hides it. Items without an entity
 * leave the bar as it is.
 */
package com.jalrivan.video.app.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daimajia.numberprogressbar.NumberProgressBar
import com.jalrivan.video.R
import download.DownloadItem

class DownloadAdapter(layoutResId: Int, urlList: MutableList<DownloadItem>?) :
    BaseQuickAdapter<DownloadItem, BaseViewHolder>(layoutResId, urlList) {
    override fun convert(holder: BaseViewHolder, item: DownloadItem) {
        holder.setText(R.id.serial_num, item.serialNum)

        if (item.downloadEntity != null) {
            var downloadProgressBar = holder.getView<NumberProgressBar>(R.id.downloadProgressBar)
            // Status 4, labelled as done below, forces the bar to 100 whatever currentProgress
            // holds.
            if (item.downloadEntity?.status == 4) {
                downloadProgressBar.progress = 100
            } else {
                // Other statuses use currentProgress after toInt(), which drops any fraction, so
                // 57.9 shows 57; a null currentProgress throws on the !!.
                downloadProgressBar.progress = item.downloadEntity?.currentProgress!!.toInt()
            }

            // The labels are 0 waiting to start, 1 preparing, 2 downloading, 3 paused, 4 done and
            // 5 retry; an unknown status hides the bar.
            when (item.downloadEntity?.status) {
                1 -> {
                    downloadProgressBar.visibility = View.VISIBLE
                    downloadProgressBar.prefix = "准备中"
                }
                2 -> {
                    downloadProgressBar.visibility = View.VISIBLE
                    downloadProgressBar.prefix = "下载中"
                }
                4 -> {
                    downloadProgressBar.visibility = View.VISIBLE
                    downloadProgressBar.prefix = "完成"
                }
                3 -> {
                    downloadProgressBar.visibility = View.VISIBLE
                    downloadProgressBar.prefix = "暂停"
                }
                0 -> {
                    downloadProgressBar.visibility = View.VISIBLE
                    downloadProgressBar.prefix = "待启动"
                }
                5 -> {
                    downloadProgressBar.visibility = View.VISIBLE
                    downloadProgressBar.prefix = "重试"
                }
                else -> downloadProgressBar.visibility = View.GONE
            }
        }
    }
}
