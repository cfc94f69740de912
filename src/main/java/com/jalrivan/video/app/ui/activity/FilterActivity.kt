/*
 * Builds a movie filter screen: rows of category, sub-category, area and year labels drive a
 * paged, three-column poster grid. Each label pick pushes a value into FilterViewModel and then
 * calls reloadMovies, which clears the adapter, resets the page and requests data. Results come
 * back through moviesLiveData, and the observer decides whether to replace the list, append to it,
 * show an empty view or end paging. The list can also grow through the adapter's load-more
 * callback. onCreate must size the items before building the adapter, and build the adapter before
 * anything reloads, because movieAdapter is lateinit.
 */
package com.jalrivan.video.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalrivan.video.R
import com.jalrivan.video.VideoApplication
import com.jalrivan.video.app.adapter.LoadMoreAdapter
import com.jalrivan.video.app.logic.model.Movie
import com.jalrivan.video.app.ui.viewmodel.FilterViewModel
import com.jalrivan.video.databinding.ActivityFilterBinding
import com.jalrivan.video.framework.base.BaseADActivity

import viewbinding.ViewBindingProperty

import utils.FilterLabel
import utils.ScreenUtils

class FilterActivity : BaseADActivity() {

    private val binding: ActivityFilterBinding by ViewBindingProperty(ActivityFilterBinding::class.java, this)
    /**
     * ViewModelProvider(this) scopes the view model to this activity, so its filter and page state
     * outlive configuration changes.
     */
    private val viewModel: FilterViewModel by lazy {
        ViewModelProvider(this).get(FilterViewModel::class.java)
    }
    /**
     * These stay 0 until computeItemSize runs; initRecyclerView passes them to the adapter, so
     * that call has to come first.
     */
    private var itemWidth = 0
    private var itemHeight = 0
    private var movieList = mutableListOf<Movie>()
    /**
     * Reading this before initRecyclerView throws UninitializedPropertyAccessException, and both
     * reloadMovies and the label listeners read it.
     */
    lateinit var movieAdapter: BaseQuickAdapter<Movie, BaseViewHolder>
    private val recyclerView by lazy { binding.recyclerView }
    private val searchBtn by lazy { binding.toolbarLayout.layoutTitleBar.searchBtn }

    /**
     * This is the running total of movies received since the current first page; the observer
     * resets it there and uses it to decide when to add an ad row.
     */
    private var loadedCount = 0

    /**
     * 监听各分类项有变化。
     */
    private fun initLabels() {
        //分类
        val mainClassifyList: MutableList<FilterLabel> = ArrayList()
        // The second argument of each main category goes to changeType and is matched in the
        // select listener below; 0 falls through to the merged sub-category list.
        mainClassifyList.add(FilterLabel("综合", 0))
        mainClassifyList.add(FilterLabel("电影", 1))
        mainClassifyList.add(FilterLabel("电视剧", 2))
        mainClassifyList.add(FilterLabel("动漫", 3))
        mainClassifyList.add(FilterLabel("综艺", 4))
        mainClassifyList.add(FilterLabel("纪录片", 5))
        // The 22 branch in the select listener can only be reached when this flag adds the entry.
        if (VideoApplication.ethicsEnabled) {
            mainClassifyList.add(FilterLabel("伦理", 22))
        }

        //电影子分类
        val classifyListForMv: MutableList<FilterLabel> = ArrayList()
        // Each child list starts with a type-0 header label, which changeChildType receives
        // unchanged when it is picked.
        classifyListForMv.add(FilterLabel("类型", 0))
        classifyListForMv.add(FilterLabel("动作片", 6))
        classifyListForMv.add(FilterLabel("爱情片", 7))
        classifyListForMv.add(FilterLabel("科幻片", 8))
        classifyListForMv.add(FilterLabel("战争片", 9))
        classifyListForMv.add(FilterLabel("剧情片", 10))
        classifyListForMv.add(FilterLabel("恐怖片", 11))
        classifyListForMv.add(FilterLabel("喜剧片", 12))
        classifyListForMv.add(FilterLabel("动漫电影", 17))

        //剧集子分类
        val classifyListForTv: MutableList<FilterLabel> = ArrayList()
        classifyListForTv.add(FilterLabel("类型", 0))
        classifyListForTv.add(FilterLabel("大陆剧", 13))
        classifyListForTv.add(FilterLabel("港澳剧", 14))
        classifyListForTv.add(FilterLabel("台湾剧", 15))
        classifyListForTv.add(FilterLabel("欧美剧", 16))
        classifyListForTv.add(FilterLabel("韩剧", 18))
        classifyListForTv.add(FilterLabel("日剧", 20))
        classifyListForTv.add(FilterLabel("泰剧", 21))

        //动漫、综艺、纪录片
        val classifyListForDM: MutableList<FilterLabel> =
            mutableListOf(FilterLabel("动漫", 3))
        // These single-entry lists reuse the type of their parent main category.
        val classifyListForZY: MutableList<FilterLabel> =
            mutableListOf(FilterLabel("综艺", 4))
        val classifyListForJL: MutableList<FilterLabel> =
            mutableListOf(FilterLabel("纪录片", 5))
        val classifyListForLL: MutableList<FilterLabel> =
            mutableListOf(FilterLabel("伦理", 22))

        //合并(综合)
        val classifyListForHB: MutableList<FilterLabel> = mutableListOf()
        // The merged list is shown at start and for 综合; it holds the movie and TV entries plus one
        // entry each for 动漫, 综艺 and 纪录片, but never the 伦理 entry.
        classifyListForHB.addAll(classifyListForMv)
        classifyListForHB.addAll(classifyListForTv)
        classifyListForHB.addAll(classifyListForDM)
        classifyListForHB.addAll(classifyListForZY)
        classifyListForHB.addAll(classifyListForJL)

        //地区
        val areaList: MutableList<FilterLabel> = ArrayList()
        // Every real area carries type 1, so the area listener only tells the header (0) apart
        // from a place, and it sends the place's text rather than a number.
        areaList.add(FilterLabel("地区", 0))
        areaList.add(FilterLabel("大陆", 1))
        areaList.add(FilterLabel("香港", 1))
        areaList.add(FilterLabel("台湾", 1))
        areaList.add(FilterLabel("澳门", 1))
        areaList.add(FilterLabel("美国", 1))
        areaList.add(FilterLabel("英国", 1))
        areaList.add(FilterLabel("韩国", 1))
        areaList.add(FilterLabel("日本", 1))
        areaList.add(FilterLabel("印度", 1))
        areaList.add(FilterLabel("泰国", 1))


        //年份
        val yearList: MutableList<FilterLabel> = ArrayList()
        // Each year label's type equals its year and the header is 0, but the listener still sends
        // the text, such as "2020".
        yearList.add(FilterLabel("年份", 0))
        yearList.add(FilterLabel("2022", 2022))
        yearList.add(FilterLabel("2021", 2021))
        yearList.add(FilterLabel("2020", 2020))
        yearList.add(FilterLabel("2019", 2019))
        yearList.add(FilterLabel("2018", 2018))
        yearList.add(FilterLabel("2017", 2017))
        yearList.add(FilterLabel("2016", 2016))
        yearList.add(FilterLabel("2015", 2015))
        yearList.add(FilterLabel("2014", 2014))
        yearList.add(FilterLabel("2013", 2013))
        yearList.add(FilterLabel("2012", 2012))

        val classifyLabels = binding.classifyLabels
        val childClassifyLabels = binding.childClassifyLabels
        val areaLabels = binding.areaLabels //地区
        val yearLabels = binding.yearLabels  //年份

        //显示一级分类
        classifyLabels.setLabels(mainClassifyList) { label, _, data ->
            data.text
        }

        //显示二级分类
        childClassifyLabels.setLabels(classifyListForHB) { label, _, data ->
            data.text
        }

        //显示地区
        areaLabels.setLabels(areaList) { label, _, data ->
            data.text
        }

        //显示年份
        yearLabels.setLabels(yearList) { label, _, data ->
            data.text
        }

        //当一级菜单改变时。
        classifyLabels.setOnLabelSelectChangeListener { label, data, isSelect, position ->
            if (data != null) {
                // The cast holds because every list given to setLabels holds FilterLabel items;
                // any other item type would throw ClassCastException.
                val tag = data as FilterLabel
                // For example, picking 电视剧 (type 2) swaps the second row to the TV list before the
                // type is sent.
                if (tag.type == 1) {
                    childClassifyLabels.setLabels(classifyListForMv) { label, _, data ->
                        data.text
                    }
                } else if (tag.type == 2) {
                    childClassifyLabels.setLabels(classifyListForTv) { label, _, data ->
                        data.text
                    }
                } else if (tag.type == 3) {
                    childClassifyLabels.setLabels(classifyListForDM) { label, _, data ->
                        data.text
                    }
                } else if (tag.type == 4) {
                    childClassifyLabels.setLabels(classifyListForZY) { label, _, data ->
                        data.text
                    }
                } else if (tag.type == 5) {
                    childClassifyLabels.setLabels(classifyListForJL) { label, _, data ->
                        data.text
                    }
                } else if (tag.type == 22) {
                    childClassifyLabels.setLabels(classifyListForLL) { label, _, data ->
                        data.text
                    }
                } else {
                    // Type 0 (综合), and any type not matched above, shows the merged list.
                    childClassifyLabels.setLabels(classifyListForHB) { label, _, data ->
                        data.text
                    }
                }

                // Only the main type is sent here, and this listener makes no changeChildType
                // call; the reload then refetches with the new type.
                viewModel.changeType(tag.type)
                //重新加载电影列表
                reloadMovies()
            }
        }

        //当二级菜单改变时。
        childClassifyLabels.setOnLabelSelectChangeListener { label, data, isSelect, position ->
            if (data != null) {
                val tag = data as FilterLabel
                // The raw type goes straight to the view model, 0 for the header included.
                viewModel.changeChildType(tag.type)
                reloadMovies()
            }
        }

        //当年份时间改变时。
        yearLabels.setOnLabelSelectChangeListener { label, data, isSelect, position ->
            if (data != null) {
                val tag = data as FilterLabel
                // The header (0) sends null, which leaves the year unset; any other pick sends its
                // label text.
                if (tag.type == 0) {
                    viewModel.changeYear(null)
                } else {
                    viewModel.changeYear(tag.text)
                }
                reloadMovies()
            }
        }
        //当地区改变时。
        areaLabels.setOnLabelSelectChangeListener { label, data, isSelect, position ->
            if (data != null) {
                val tag = data as FilterLabel
                // Like the year row, the header clears the area with null and a place sends its
                // name.
                if (tag.type == 0) {
                    viewModel.changeArea(null)
                } else {
                    viewModel.changeArea(tag.text)
                }

                reloadMovies()
            }
        }
    }

    /**
     * 初化加载更多
     */
    private fun initLoadMore() {
        // The callback below calls loadMovies without resetting, so paging relies on the observer
        // calling nextPage after each non-empty result.
        viewModel.resetPage()
        movieAdapter.loadMoreModule.setOnLoadMoreListener { viewModel.loadMovies() }
        movieAdapter.loadMoreModule.isAutoLoadMore = true
        // With this false, load-more does not fire while the first page is too short to fill the
        // screen.
        movieAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * 加载更多并显示。
     */
    private fun observeMovies() {
        viewModel.moviesLiveData.observe(this) {
            // getOrNull turns a failed Result into null, so errors follow the same path as an
            // empty page.
            val result = it.getOrNull()
            if (!result.isNullOrEmpty()) {
                movieAdapter.loadMoreModule.isEnableLoadMore = true
                // isFirstPage is checked before nextPage runs below, so the first page replaces
                // the list and later pages append.
                if (viewModel.isFirstPage()) {
                    loadedCount = 0
                    movieAdapter.setList(result)
                } else {
                    movieAdapter.addData(result)
                }

                movieAdapter.loadMoreModule.loadMoreComplete()
                // The page only advances after a non-empty result; an empty or failed page leaves
                // it where it was.
                viewModel.nextPage()

                // For example, with pages of 20, loadedCount reaches 20, 40 and then 60, so an ad
                // row is appended only after the third page.
                if (VideoApplication.featureFlag) {
                    loadedCount += result.size
                    //累计条数为3的倍数时插入一条广告。
                    if (loadedCount % 3 == 0) {
                        val adMovie = Movie(2)
                        movieAdapter.addData(adMovie)
                    }
                }
            } else {
                // A first page with nothing shows the empty layout; a later one calls loadMoreEnd
                // to stop further load-more calls.
                if (viewModel.isFirstPage()) {
                    movieAdapter.setEmptyView(createEmptyView())
                } else {
                    movieAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        }
    }

    private fun createEmptyView(): View {
        // Passing recyclerView as the parent with attachToRoot false gives the view proper layout
        // params without adding it.
        return layoutInflater.inflate(R.layout.empty_view, recyclerView, false)
    }

    /**
     * 初化RecyclerView
     */
    private fun initRecyclerView() {
        // movieList is the adapter's starting data; reloadMovies later replaces it with null.
        movieAdapter = LoadMoreAdapter(movieList, itemWidth, itemHeight)
        movieAdapter.animationEnable = true
        movieAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as Movie
            val intent = Intent(this@FilterActivity, DetailActivity::class.java)
            // The detail screen receives the id and channel code joined by '$', for example 123
            // and "abc" give "123$abc".
            intent.putExtra("movieItem", item.vodId.toString() + "$" + item.channelCode)
            startActivity(intent)
        }
        recyclerView.setLayoutManager(GridLayoutManager(this, 3))
        // In the three-column grid, an item with itemType 1 takes one cell and any other itemType
        // takes the full row, ad rows included.
        movieAdapter.setGridSpanSizeLookup { gridLayoutManager, _, position ->
            val data = movieAdapter.data[position]
            if (data.itemType != 1) 3 else 1
        }
        recyclerView.setAdapter(movieAdapter)
    }

    /**
     * Toolbar标题栏设置。
     */
    private fun initToolbar() {
        val titleText = binding.toolbarLayout.layoutTitleBar.title
        val backLayout = binding.toolbarLayout.layoutTitleBar.imgBack

        //设置标题。
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
        }
        titleText.text = "筛选影片"
        //返回按钮设置为可见。
        backLayout.visibility = View.VISIBLE
        // This local is captured by the click lambda and persists between clicks, which gives a
        // debounce per button.
        var backLastClickTime = 0L

        backLayout.setOnClickListener {
            val curTime = System.currentTimeMillis()
            val costTime = curTime - backLastClickTime
            backLastClickTime = System.currentTimeMillis()
            // The first click always passes because the stored time starts at 0, which makes the
            // gap huge.
            if (costTime < 1500L)//判断双击速度，过快（<1500毫秒）跳出方法。
                return@setOnClickListener

            finish()
        }
    }

    /**
     * 计算海报宽高。
     */
    private fun computeItemSize() {
        val pLeft = recyclerView.paddingLeft
        val pRight = recyclerView.paddingRight

        val screenWidth = resources.displayMetrics.widthPixels
        val paddingWidth = pLeft + pRight //此RecyclerView的padding。
        val actualWidth = screenWidth - paddingWidth //可用的实际屏幕宽度。
        // For example, a 1080 px screen with 30 px total padding gives 1050 / 3 = 350 px wide and
        // 350 * 4 / 3 = 466 px high, using integer division.
        itemWidth = actualWidth / 3
        itemHeight = itemWidth * 4 / 3
        val px = ScreenUtils.dpToPx(this, itemWidth)
        println(px)
        val px2 = ScreenUtils.dpToPx(this, itemHeight)
        println(px2)
    }

    /**
     * 重新加载电影列表。
     */
    private fun reloadMovies() {
        // Clearing the data and showing the loading layout as the empty view leaves the spinner up
        // until the observer replaces it or shows the empty layout.
        movieAdapter.setNewInstance(null)
        movieAdapter.setEmptyView(R.layout.loading_view)

        // The reset has to come before loadMovies so that the result counts as a first page and
        // replaces the old list.
        viewModel.resetPage()
        viewModel.loadMovies()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        //设置状态栏。
        val statusBarView = binding.toolbarLayout.layoutTitleBar.includeStatusBarHeightDynamic
        setStatusBarView(this, statusBarView)

        //顶栏按钮处理
        searchBtn.setImageResource(R.mipmap.icon_search_white)
        searchBtn.visibility = View.VISIBLE
        // A separate timestamp gives the search button its own 1500 ms debounce; it always opens
        // the search screen with the same preset keyword.
        var searchLastClickTime = 0L
        searchBtn.setOnClickListener {
            val curTime = System.currentTimeMillis()
            val costTime = curTime - searchLastClickTime
            searchLastClickTime = System.currentTimeMillis()
            if (costTime < 1500L)//判断双击速度，过快（<1500毫秒）跳出方法。
                return@setOnClickListener
            val intent = Intent(this, LocalSearchActivity::class.java)
            intent.putExtra("keywords", "神探")
            startActivity(intent)
        }
        // computeItemSize must come before initRecyclerView, and initRecyclerView before
        // initLoadMore, observeMovies and reloadMovies, which all use movieAdapter; observeMovies
        // is registered before the first reloadMovies request.
        initToolbar()
        computeItemSize()
        initLabels()
        initRecyclerView()
        initLoadMore()
        observeMovies()
        reloadMovies()

        //加载广告位。
        loadAd("nativeAd")
    }
}
