/*
 * Pairs an integer icon with hint and value texts and a flag.
 */
package com.brisarel.androidbatteryinfo.dataclass

data class OverviewGridData(
    val icon: Int,
    val hintText: String,
    val valueText: String,
    val specialCase: Boolean
)
