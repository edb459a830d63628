package com.school.optimize.helpers

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The WebView the help and payment layouts name; the screens use only WebView's own methods. */
class HelpWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
