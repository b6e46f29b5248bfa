/*
 * Hosts a three-tab telephony screen. The tabs are added first, and then AdpTelefonia is built
 * with tabCount so the pager has one page per tab. A page-change listener moves the tab indicator
 * when the user swipes. A tab-selected listener moves the pager when the user taps a tab, so the
 * two stay in step. Each tab selection also hides the soft keyboard.
 */
package com.solravo.coppel.app.ui.dashboard

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import io.cordova.payjoy.R

class ActTelefonia : AppCompatActivity() {
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    lateinit var ivReturn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_coppel_telefonia)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.vpTelefonia)
        ivReturn = findViewById(R.id.ivReturn)

        ivReturn.setOnClickListener {
            finish()
        }

        // Tab order must match the positions in AdpTelefonia.getItem: 0 is Contactos, 1 is
        // Recientes and 2 is Marcar.
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Contactos"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Recientes"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Marcar"))
        tabLayout!!.tabGravity = TabLayout.GRAVITY_FILL
        // tabCount is read after the three addTab calls, so it is 3 here.
        val adapter = AdpTelefonia(this, supportFragmentManager, tabLayout!!.tabCount)
        viewPager!!.adapter = adapter
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // currentFocus is null when no view has focus, and then the keyboard step is
                // skipped.
                val view: View? = currentFocus
                view?.let { hiddenKeyboard(it) }
                viewPager!!.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun hiddenKeyboard(v: View) {
        val keyboard = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.hideSoftInputFromWindow(v.windowToken, 0)
    }
}
