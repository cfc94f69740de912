/*
 * Runs a search screen that shows saved search terms as selectable labels and a ranking list
 * fetched from the network, then opens a sheet of online results for the chosen term. Every entry
 * path (submitting typed text, picking a history label, tapping a ranking entry) writes the shared
 * query field and then calls showSearchAll, which reads that field. Only submitted searches go
 * through saveSearchHistory. It checks the DAO for the term on a worker thread, inserts the term
 * if it is new, and then appends it to historyList and the labels on the UI thread. Click handlers
 * ignore taps that come within 1500 ms of the previous tap.
 */
package com.jalrivan.video.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.maxkeppeler.sheets.core.SheetStyle
import com.maxkeppeler.sheets.info.InfoSheet
import com.jalrivan.video.R
import com.jalrivan.video.app.logic.AppDatabase
import com.jalrivan.video.app.logic.model.Movie
import com.jalrivan.video.app.logic.model.Ranking
import com.jalrivan.video.app.logic.model.SearchHistory
import com.jalrivan.video.app.ui.viewmodel.LocalSearchViewModel
import com.jalrivan.video.databinding.ActivityLocalSearchBinding
import com.jalrivan.video.framework.base.BaseADActivity
import com.jalrivan.video.framework.widget.SearchAllSheet
import dao.SearchHistoryDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.maxkeppeler.sheets.core.IconButton
import repository.HistoryRepository
import viewbinding.ViewBindingProperty
import java.util.Date
import kotlin.concurrent.thread

class LocalSearchActivity : BaseADActivity() {

    val binding: ActivityLocalSearchBinding by ViewBindingProperty(ActivityLocalSearchBinding::class.java, this)

    private val viewModel by lazy {
        ViewModelProvider(this)[LocalSearchViewModel::class.java]
    }

    /**
     * Built on first use from the database singleton. getAll and deleteAll run on the main thread
     * here, while the lookup and insert for new terms run in saveSearchHistory's worker.
     */
    val searchHistoryDao by lazy {
        AppDatabase.getInstance(this).searchHistoryDao()
    }

    /**
     * Current search term shared by all entry paths; showSearchAll reads it directly, so it must
     * be assigned before that call.
     */
    private var query = ""

    /**
     * Decides what back does in onBackPressed: true lets the activity close, while false makes
     * back reset the label selection and show the ranking list instead.
     */
    private var isDefaultState = true

    private lateinit var historyList: MutableList<String>
    private lateinit var movies: MutableList<Movie>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_search)

        setStatusBarView(this, binding.vIncludeStatusBarHeightDynamic)

        historyList = mutableListOf()
        movies = mutableListOf()

        //加载历史搜索记录
        val history = searchHistoryDao.getAll()
        // On a null or empty result historyList stays empty and the history container keeps its
        // layout visibility.
        if (!history.isNullOrEmpty()) {
            historyList = history.map { it.vodName }.toMutableList()
            binding.historyContainer.visibility = View.VISIBLE
        }

        // The mapper returns each string itself as the label text.
        binding.searchHistoryLabels.setLabels(historyList) { label, position, data -> data }
        // Picking a label searches again without saving, since the term is already stored;
        // deselect events, where isSelect is false, are ignored.
        binding.searchHistoryLabels.setOnLabelSelectChangeListener { label, data, isSelect, position ->
            if (data != null && isSelect) {
                query = data as String
                binding.searchView.setQuery(query, false)
                showSearchAll(query)
            }
        }

        val searchPlate: View? = binding.searchView.findViewById(R.id.search_plate)
        searchPlate?.setBackgroundColor(0)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(newText: String?): Boolean {

                if (newText != null) {
                    // Clears any label highlight so no history term still looks active once a
                    // typed search runs.
                    binding.searchHistoryLabels.clearAllSelect()
                    query = newText

                    saveSearchHistory(searchHistoryDao)

                    showSearchAll(query)
                }

                // Returning false leaves the SearchView's own submit handling in place after this
                // listener.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Blank or whitespace-only text never overwrites query, so clearing the box keeps
                // the last non-blank term: typing "ab" and then deleting both letters leaves query
                // as "a".
                if (newText != null && !TextUtils.isEmpty(newText)) {
                    if (newText.trim().isNotEmpty()) {
                        if (query != newText) {
                            query = newText
                        }
                    }
                }

                return false
            }
        })

        // 1500ms 内的重复点击被忽略
        var backLastClickTime = 0L
        // The time is stored on every tap, even an ignored one, so taps at 0, 1000 and 2000 ms act
        // only on the first, because each gap is 1000 ms. The first tap always acts, because the
        // starting value is 0.
        binding.searchImgBack.setOnClickListener {
            val interval = System.currentTimeMillis() - backLastClickTime
            backLastClickTime = System.currentTimeMillis()
            if (interval >= 1500L) finish()
        }

        var deleteLastClickTime = 0L
        binding.deleteHistory.setOnClickListener {
            val interval = System.currentTimeMillis() - deleteLastClickTime
            deleteLastClickTime = System.currentTimeMillis()
            if (interval >= 1500L) {
                InfoSheet().show(this@LocalSearchActivity) {
                    style(SheetStyle.DIALOG)
                    this@LocalSearchActivity.setTheme(R.style.BottomSheetSignNightTheme)
                    title("清空记录")
                    content("将清空搜索记录，确定？")
                    onNegative(R.string.cancel) { }
                    // Empties the on-screen list and labels, then deletes the table rows on the
                    // main thread.
                    onPositive(R.string.ok) {
                        binding.historyContainer.visibility = View.GONE
                        historyList.clear()
                        binding.searchHistoryLabels.setLabels(historyList)

                        searchHistoryDao.deleteAll()
                    }
                    cancelableOutside(false)
                    draggable(false)
                }
            }
        }

        //排行榜列表
        initRankingList()

        //加载原生广告
        loadAd("nativeAd")
    }

    private fun initRankingList() {
        val mAdapter =
            object : BaseQuickAdapter<Ranking, BaseViewHolder>(R.layout.item_ranking, null) {
                override fun convert(holder: BaseViewHolder, item: Ranking) {

                    holder.setText(R.id.item_ranking_title, item.rankingName)
                    // Each ranking packs its entries into one string separated by "$"; an empty
                    // content still yields one empty entry, because split returns a single empty
                    // string.
                    val contentList = item.content.split("$").toMutableList()
                    val view = holder.getView<RecyclerView>(R.id.item_ranking_recyclerview)
                    val rankingListAdapter = object :
                        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ranking_list, contentList) {
                        override fun convert(holder: BaseViewHolder, item: String) {
                            // 使用absoluteAdapterPosition获取准确位置
                            val position = holder.absoluteAdapterPosition + 1

                            // Numbering is 1-based, so the first entry shows 1 and gets the rank_1
                            // colour; entries after the third get no colour from this code.
                            holder.setText(R.id.item_ranking_list_num, position.toString())
                            holder.setText(R.id.item_ranking_list_text, item)

                            when (position) {
                                1 -> holder.setBackgroundResource(R.id.item_ranking_list_layout, R.color.rank_1)
                                2 -> {
                                    holder.setBackgroundResource(R.id.item_ranking_list_layout, R.color.rank_2)
                                }

                                3 -> holder.setBackgroundResource(R.id.item_ranking_list_layout, R.color.rank_3)
                            }

                            // Being a local of convert, this debounce time starts again at 0 each
                            // time the row is bound.
                            var lastClickTime = 0L
                            holder.itemView.setOnClickListener {
                                val interval = System.currentTimeMillis() - lastClickTime
                                lastClickTime = System.currentTimeMillis()
                                if (interval >= 1500L) {
                                    binding.searchHistoryLabels.clearAllSelect()

                                    query = item
                                    binding.searchView.setQuery(query, false)
                                    showSearchAll(query)

                                }
                            }
                        }
                    }
                    view.adapter = rankingListAdapter
                    view.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                }
            }

        // 配置RecyclerView
        binding.rankingRecyclerview.apply {
            layoutManager = LinearLayoutManager(this@LocalSearchActivity)
                .apply { orientation = LinearLayoutManager.VERTICAL }
            adapter = mAdapter
        }

        // Fetches rankings off the main thread. A null response, a status other than 200 or a null
        // result leaves the list empty. setList is posted to the UI thread because it changes
        // views.
        GlobalScope.launch {
            val response = HistoryRepository.fetchRanking()
            if (response != null && response.status == 200) {
                val result = response.result
                result?.let {
                    runOnUiThread { mAdapter.setList(it) }
                }
            }
        }
    }

    override fun onBackPressed() {
        if (isDefaultState) {
            super.onBackPressed()
        } else {
            binding.searchHistoryLabels.clearAllSelect()
            binding.rankingRecyclerview.visibility = View.VISIBLE
            isDefaultState = true
        }
    }

    /**
     * If the window has no decor view yet, peekDecorView returns null and only the focus is
     * cleared.
     */
    private fun hideKeyboard() {
        // 清除SearchView的焦点
        binding.searchView.clearFocus()

        // 尝试获取系统服务，以管理软键盘的显示和隐藏
        window.peekDecorView()?.let { view ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 在线搜索
     */
    private fun showSearchAll(title: String) {
        hideKeyboard()
        // The sheet searches with the query field, while title only feeds the heading; every
        // caller here passes query, so both match.
        SearchAllSheet().show(this, query) {
            title("全网搜> $title")
            closeButton(IconButton(R.mipmap.icon_close)) { dismiss() }

            setOnMovieClick { movie ->
                val intent = Intent(this@LocalSearchActivity, DetailActivity::class.java)
                // The detail screen receives the id and channel joined by "$", so vodId 12 with
                // channelCode "a" becomes "12$a".
                val code = "${movie.vodId}" + "$" + "${movie.channelCode}"
                intent.putExtra("movieItem", code)
                this@LocalSearchActivity.startActivity(intent)
            }

            // With swiping, outside taps and dragging all turned off, the close button is the
            // sheet's own way to dismiss it.
            allowSwipeDismiss(false)
            dimBackground(false)
            cancelableOutside(false)
            draggable(false)
            setFinishOnTouchOutside(false)
        }
    }

    private fun saveSearchHistory(searchHistoryDao: SearchHistoryDao) {
        // The worker keeps the term of this search, whatever is typed after it.
        val query = this.query
        thread {
            // Counting first keeps duplicates out: a term already stored is neither inserted again
            // nor moved in the list.
            val count = searchHistoryDao.countByName(query)
            if (count == 0) {
                val currentDate = Date()
                searchHistoryDao.insert(SearchHistory(query, currentDate))
                // The new term goes to the end of historyList, and the container is shown again in
                // case an empty history or a clear had hidden it.
                runOnUiThread {
                    historyList.add(query)
                    binding.searchHistoryLabels.setLabels(historyList) { label, position, data -> data }
                    binding.historyContainer.visibility = View.VISIBLE
                }
            }
        }
    }

}
