/*
 * Holds a dark-theme flag that starts from whether the system configuration reports night mode on.
 * Each toggleTheme call flips the flag, and the UI can observe it through the read-only StateFlow.
 */
package com.brisarel.androidbatteryinfo.viewmodel

import android.app.Application
import android.content.res.Configuration

import androidx.lifecycle.AndroidViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ThemeViewModel(application: Application) : AndroidViewModel(application) {
    private val _isDarkTheme =
        MutableStateFlow(
            (application.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES,
        )
    val isDarkTheme: StateFlow<Boolean> = _isDarkTheme

    fun toggleTheme() {
        _isDarkTheme.value = !_isDarkTheme.value
    }
}
