package com.solravo.coppel.app.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Common superclass of the PayJoy screens that extend it; it adds nothing to AppCompatActivity.
 */
open class BaseActivity : AppCompatActivity()
