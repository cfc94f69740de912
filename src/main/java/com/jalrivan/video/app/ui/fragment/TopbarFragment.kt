/*
 * Inflates the home screen's top bar, puts the title argument into it and opens
 * LocalSearchActivity when the search box is tapped. The title has to come through newInstance,
 * because requireArguments throws when the fragment has no arguments.
 */
package com.jalrivan.video.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.jalrivan.video.R
import com.jalrivan.video.app.ui.activity.LocalSearchActivity

/**
 * The home screen's top bar: its title and a search box that opens the search screen.
 */
class TopbarFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_topbar, container, false).apply {
            // When the bundle has no title key, getString gives null and the title is left blank.
            findViewById<TextView>(R.id.topbar_title).text = requireArguments().getString("title")
            findViewById<View>(R.id.topbar_search).setOnClickListener {
                // The view's own context is used, so the click needs no attached activity
                // reference beyond the view's.
                startActivity(Intent(context, LocalSearchActivity::class.java))
            }
        }

    companion object {
        fun newInstance(title: String) = TopbarFragment().apply { arguments = bundleOf("title" to title) }
    }
}
