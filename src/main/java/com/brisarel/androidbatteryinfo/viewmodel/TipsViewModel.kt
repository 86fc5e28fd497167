/*
 * Loads tips from BatteryTipDao as soon as the ViewModel is created. Every list the DAO flow emits
 * is republished through a read-only StateFlow, which starts empty.
 */
package com.brisarel.androidbatteryinfo.viewmodel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brisarel.androidbatteryinfo.database.BatteryTip
import com.brisarel.androidbatteryinfo.database.BatteryTipDao

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val TAG = "BATTERY_DEBUG_TAG"

class TipsViewModel(private val dao: BatteryTipDao) : ViewModel() {
    private val _tips = MutableStateFlow<List<BatteryTip>>(emptyList())
    val tips: StateFlow<List<BatteryTip>> = _tips

    init {
        Log.i(TAG, "init called from TipsViewModel.kt")
        getRandomTipsPerCategory()
    }

    fun getRandomTipsPerCategory() {
        viewModelScope.launch {
            // The collection runs until viewModelScope is cleared, so each later DAO emission
            // replaces the whole list. Each emission is also logged.
            dao.getRandomTipsPerCategory().collect {
                _tips.value = emptyList()
                _tips.value = it
                Log.i(TAG, _tips.value.toString())
            }
        }
    }
}
