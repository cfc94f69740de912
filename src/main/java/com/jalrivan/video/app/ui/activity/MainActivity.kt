/*
 * Runs the app's main screen: a welcome layout covers the content until the movie page reports
 * that it has loaded, then fades out over a ViewPager2 of category pages. The pager is tied to a
 * tab strip and a bottom navigation bar. onCreate sets things up in a fixed order: the theme
 * before super, the layout, the top bar, a one-off background worker, the pager and its listeners,
 * and last a permission-guarded region check. That check either sends the user to ErrorActivity or
 * goes on to a version lookup in a coroutine. The lookup may show a maintenance or upgrade bottom
 * sheet, and both sheets lead to openMarket.
 */
package com.jalrivan.video.app.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.viewpager2.widget.ViewPager2
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.tabs.TabLayoutMediator
import com.maxkeppeler.sheets.info.InfoSheet
import com.jalrivan.video.R
import com.jalrivan.video.VideoApplication
import com.jalrivan.video.app.adapter.FragmentViewPagerAdapter
import com.jalrivan.video.app.job.AppWorker
import com.jalrivan.video.app.logic.model.AppVersion
import com.jalrivan.video.app.ui.fragment.MovieFragment
import com.jalrivan.video.app.ui.fragment.TopbarFragment
import com.jalrivan.video.databinding.ActivityMainBinding
import com.jalrivan.video.framework.base.BaseActivity
import com.jalrivan.video.framework.widget.TabTextHelper
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import manager.ActivityStack
import permission.MainActivityPermissionsDispatcher
import repository.AppRepository
import util.AppUtils
import viewbinding.ViewBindingProperty
import java.io.IOException
import java.util.Locale

@RuntimePermissions
class MainActivity : BaseActivity() {
    val logTag: String = "MainActivity"

    /**
     * Every use of binding in this class comes after setContentView in onCreate.
     */
    val binding: ActivityMainBinding by ViewBindingProperty(ActivityMainBinding::class.java, this)

    /**
     * Only the home branch of onBottomNavItemSelected writes this, so it holds the last item that
     * keeps the user on this screen; onResume restores it after Filter or Me opened another
     * activity.
     */
    private var selectedNavItemId = R.id.bottom_nav_home
    /**
     * Filled by setupViewPager in step with titles, so titles[i] labels fragments[i].
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    /**
     * Keys go to MovieFragment.newInstance and values become tab titles; mapOf keeps insertion
     * order, so the pages run movie, tv, carton, show, documentary, and index 0 is the movie page
     * the home item jumps to.
     */
    private val categoryNames = mapOf(
        "movie" to "电影",
        "tv" to "电视剧",
        "carton" to "动漫",
        "show" to "综艺",
        "documentary" to "纪录片"
    )

    /**
     * Fade time of the welcome layout in milliseconds, set to 1000 in onCreate.
     */
    private var animDuration = 0

    /** The location listeners that the region check registers; they are removed when the screen is destroyed. */
    private val locationListeners = ArrayList<LocationListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBarView(this, binding.vIncludeStatusBarHeightDynamic)
        ActivityStack.add(this)

        // If the stored image cannot be loaded, error() shows the bundled welcome_bg drawable
        // instead; DATA keeps the downloaded source on disk.
        val welcomeBg = getSharedPreferences("search_video", Context.MODE_PRIVATE).getString("welcome_bg", "")
        Glide.with(this)
            .load(welcomeBg)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.welcome_bg)
            .into(binding.welcomeBg)
        binding.welcomeText.text = AppUtils.getAppName(this)

        animDuration = 1000

        initTopbarFragment()
        enqueueAppWorker()
        setupViewPager()
        setupListeners()
        // The PermissionsDispatcher helper runs checkRegionAndLocation once location permission is
        // granted, possibly after onRequestPermissionsResult; a denial goes to redirectToError
        // through @OnPermissionDenied.
        MainActivityPermissionsDispatcher.checkRegionAndLocationWithPermissionCheck(this)
    }

    override fun onResume() {
        super.onResume()
        // Filter and Me open other activities but leave their item selected, so on return the bar
        // is set back to the item last chosen on this screen.
        if (binding.bottomNav.selectedItemId == R.id.bottom_nav_filter || binding.bottomNav.selectedItemId == R.id.bottom_nav_me) {
            binding.bottomNav.selectedItemId = selectedNavItemId
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters every listener the region check added, so the LocationManager stops calling
        // into this activity.
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        locationListeners.forEach { locationManager.removeUpdates(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the dispatcher, which then either resumes checkRegionAndLocation or
        // calls redirectToError.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * replace swaps whatever is in home_search_layout, so calling this again does not stack top
     * bars.
     */
    fun initTopbarFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.home_search_layout, TopbarFragment.newInstance(resources.getString(R.string.nav_home)))
            .commit()
    }

    /**
     * Maps a page index to one of five gradients, and any other index falls back to the first; for
     * example, position 3 gives gradient_color_4, applied to the status bar spacer, the tab strip
     * and avater_layout together.
     */
    private fun updateGradientBackground(position: Int) {
        val gradientRes = when (position) {
            0 -> R.drawable.gradient_color_1
            1 -> R.drawable.gradient_color_2
            2 -> R.drawable.gradient_color_3
            3 -> R.drawable.gradient_color_4
            4 -> R.drawable.gradient_color_5
            else -> R.drawable.gradient_color_1
        }
        binding.vIncludeStatusBarHeightDynamic.setBackgroundResource(gradientRes)
        binding.mainTabLayout.setBackgroundResource(gradientRes)
        findViewById<LinearLayout>(R.id.avater_layout).setBackgroundResource(gradientRes)
    }

    // Decides from SIM data, then from the device location, whether the region is restricted
    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun checkRegionAndLocation() {
        // Each later stage runs only while this is still false, so the first stage that matches
        // decides and the rest are skipped.
        var isRestricted = false
        val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val simCountryIso = telephonyManager.simCountryIso
        if (!TextUtils.isEmpty(simCountryIso)) {
            // Upper-casing with Locale.US keeps the comparison independent of the device language.
            if (simCountryIso.uppercase(Locale.US).contains("CN")) {
                isRestricted = true
            }
        }

        if (!isRestricted) {
            val simOperator = telephonyManager.simOperator
            // simOperator begins with the three-digit mobile country code, so startsWith compares
            // just that prefix; with no SIM the string is empty and this stage does not match.
            if (!TextUtils.isEmpty(simOperator) && simOperator.startsWith("460")) {
                isRestricted = true
            }
        }

        if (!isRestricted) {
            var currentLocation: Location? = null
            val locationManager: LocationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            // These listeners do nothing. The decision below uses the last known fix read right
            // away, so a fix that arrives later does not change the result.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1f, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                }

                override fun onProviderEnabled(provider: String) {
                }

                override fun onProviderDisabled(provider: String) {
                }
            }.also { locationListeners.add(it) })

            // Returns the cached GPS fix, or null if there is none; only then is the network
            // provider tried.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (currentLocation == null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1f, object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                    }

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                    }

                    override fun onProviderEnabled(provider: String) {
                    }

                    override fun onProviderDisabled(provider: String) {
                    }
                }.also { locationListeners.add(it) })
                currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            if (currentLocation != null) {
                val geocoder = Geocoder(this)
                var addressList: List<Address>? = null
                try {
                    // Asks for at most one address; an IOException leaves addressList null, and
                    // the location stage then does not mark the region restricted.
                    addressList = geocoder.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1)
                } catch (e: IOException) {
                }
                addressList?.let {
                    // Only a single-result list is inspected; an empty list leaves the region
                    // unrestricted.
                    if (it.size == 1) {
                        val address = it[0]
                        // Either field may match; both are nullable, and == true treats null as no
                        // match.
                        if (address.countryCode?.contains("CN") == true || address.countryName?.contains("China") == true) {
                            isRestricted = true
                        }
                    }
                }
            } else {
                // Without any known location the region counts as restricted
                isRestricted = true
            }
        }

        // With featureFlag set, a restricted user still reaches checkVersion; otherwise
        // redirectToError finishes the screen and return skips the version check.
        if (isRestricted) {
            if (!VideoApplication.featureFlag) {
                redirectToError()
                return
            }
        }
        checkVersion()
    }

    fun checkVersion() {
        // The request runs in a GlobalScope coroutine, not tied to the activity, so each dialog is
        // posted with runOnUiThread to show on the main thread.
        GlobalScope.launch {
            try {
                // The app name read from manifest meta-data is what the server is queried with.
                val appName = AppUtils.getMetaData(this@MainActivity, "appName")
                val baseResponse = AppRepository.getAppVersion(appName)
                val appVersion = baseResponse.result

                if (appVersion != null) {
                    // A version code of 1000 marks this app as no longer maintained
                    if (appVersion.versionCode == 1000) {
                        runOnUiThread {
                            showMaintenanceDialog(appVersion)
                        }
                    } else {
                        val versionCode = appVersion.versionCode
                        val localVersion = AppUtils.getApkVersionCode(this@MainActivity)
                        // The local code is compared as an Int; for example, server 12 against
                        // local 10 shows the upgrade sheet, while an equal or lower server code
                        // shows nothing.
                        if (versionCode > localVersion.toInt()) {
                            runOnUiThread {
                                showUpgradeDialog(appVersion)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in the lookup or the comparison opens ErrorActivity, and this
                // activity is not finished here.
                startActivity(Intent(this@MainActivity, ErrorActivity::class.java))
            }
        }
    }

    /**
     * The sheet cannot be dismissed by tapping outside or dragging; OK opens the store page for
     * newName and finishes, and cancel finishes only when isForce is 1.
     */
    private fun showMaintenanceDialog(appVersion: AppVersion) {
        InfoSheet().show(this) {
            this@MainActivity.setTheme(R.style.BottomSheetSignNightTheme)
            title("更新版本")
            content("很抱歉通知您，当前APP已经停止维护，如果您需要继续使用，请您下载新版本APP")
            onNegative(R.string.cancel) {
                if (appVersion.isForce == 1) finish()
            }
            onPositive(R.string.ok) {
                openMarket(appVersion.newName)
                finish()
            }
            cancelableOutside(false)
            draggable(false)
        }
    }

    /**
     * OK opens this app's own store listing without finishing, so the user can come back; cancel
     * finishes only when isForce is 1.
     */
    private fun showUpgradeDialog(appVersion: AppVersion) {
        InfoSheet().show(this) {
            this@MainActivity.setTheme(R.style.BottomSheetSignNightTheme)
            title("升级")
            content("当前版本较低，需要升级")
            onNegative(R.string.cancel) {
                if (appVersion.isForce == 1) finish()
            }
            onPositive(R.string.ok) {
                openMarket("com.jalrivan.video")
            }
            cancelableOutside(false)
            draggable(false)
        }
    }

    /**
     * The request has no constraints and is enqueued on every onCreate, so each creation of this
     * screen, recreation included, queues another run.
     */
    fun enqueueAppWorker() {
        val request = OneTimeWorkRequest.Builder(AppWorker::class.java).build()
        WorkManager.getInstance(this).enqueue(request)
    }

    fun setupViewPager() {
        for ((key, value) in categoryNames) {
            if (key == "movie") {
                val movieFragment = MovieFragment.newInstance(key)
                // Once the movie page is ready, show the content and fade out the welcome layout
                movieFragment.setOnLoadListener {
                    binding.contentLayout.visibility = View.VISIBLE
                    (if (binding.welcomeLayout.visibility == View.VISIBLE) binding.welcomeLayout else null)?.let {
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                it.visibility = View.GONE
                            }
                        }.let { listener ->
                            it.animate().alpha(0f).setDuration(animDuration.toLong()).setListener(listener)
                        }
                    }
                }
                fragments.add(movieFragment)
            } else {
                fragments.add(MovieFragment.newInstance(key))
            }
            titles.add(value)
        }

        // A separate registry is moved straight to RESUMED here and nothing else in this class
        // changes its state.
        val lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        val adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments, lifecycleRegistry)
        binding.viewPager.adapter = adapter

        val tabConfig = TabTextHelper()
        tabConfig.bind(binding.mainTabLayout)
        tabConfig.setSelectedBold(true)
            .setSizeFollowsSelection(true)
            .setNormalTextSize(16f)
            .setSelectedTextSize(20f)
            .attach()

        // Keeps two pages on each side of the current one alive; on page 2, all five pages are
        // retained.
        binding.viewPager.offscreenPageLimit = 2
        // Tab i takes titles[i], which relies on titles having been filled in the same order as
        // fragments.
        TabLayoutMediator(binding.mainTabLayout, binding.viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()

        // A null tint list shows the icons in their own colours.
        binding.bottomNav.setItemIconTintList(null)
    }

    fun setupListeners() {
        binding.bottomNav.setOnItemSelectedListener { item ->
            onBottomNavItemSelected(item)
        }

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            // Fires throughout a drag with the leftmost visible page; dragging from page 2 back
            // toward 1 reports 1 at once, so the gradient changes before the page settles.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                updateGradientBackground(position)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateGradientBackground(position)
            }
        })
    }

    /**
     * Returning true marks the item as selected, Filter and Me included, which is why onResume
     * resets the selection; unknown items return false and leave it unchanged.
     */
    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.bottom_nav_home -> {
                selectedNavItemId = R.id.bottom_nav_home
                // false jumps straight to the movie page without a smooth scroll.
                binding.viewPager.setCurrentItem(0, false)
                return true
            }
            R.id.bottom_nav_filter -> {
                startActivity(Intent(this, FilterActivity::class.java))
                return true
            }
            R.id.bottom_nav_me -> {
                startActivity(Intent(this, SettingActivity::class.java))
                return true
            }
            else -> return false
        }
    }

    /**
     * A null or empty packageName returns without doing anything; marketPkg limits the intent to
     * that store app, and passing null or empty lets any handler of the market scheme take it.
     */
    fun openMarket(packageName: String?, marketPkg: String? = "com.android.vending") {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return
            }
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            // NEW_TASK opens the store in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            runOnUiThread {
                startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called by the dispatcher when location permission is denied and by checkRegionAndLocation
     * for a restricted region; finish removes this screen so Back does not return to it.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun redirectToError() {
        startActivity(Intent(this, ErrorActivity::class.java))
        finish()
    }
}
