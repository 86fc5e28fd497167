/*
 * Seeds the battery_tips table with a fixed set of thirty tips, five in each of six categories.
 * populateDatabase is called from AppDatabase's creation callback inside an IO coroutine; it
 * builds the whole list in memory and hands it to the DAO in one insertTips call. The category
 * strings are also the grouping key for getRandomTipsPerCategory, so each distinct spelling forms
 * its own group. The file-level JvmName makes Java see the function as a static method of a class
 * named AppDatabaseKt.
 */
@file:JvmName("AppDatabaseKt")

package com.brisarel.androidbatteryinfo.database

/**
 * Suspending because insertTips is a suspend DAO method, so it must run in a coroutine such as the
 * one onCreate launches. Each call adds all thirty rows again, because none of them carries an id
 * that could match an existing row.
 */
suspend fun populateDatabase(dao: BatteryTipDao) {
    // Every tip leaves id at its default 0, which Room treats as unset for an autoGenerate key, so
    // on an empty table SQLite assigns ids 1 through 30 in list order. Category text must match
    // exactly across entries: the five Charging entries form one group, while a differently
    // spelled category would become a seventh group holding a single tip.
    val tips = listOf(
        // **Battery Health & Lifespan**
        BatteryTip(category = "Battery Health", tip = "Avoid charging above 80% to extend battery lifespan. Keeping your charge between 20-80% helps slow down battery wear and prolong its overall lifespan."),
        BatteryTip(category = "Battery Health", tip = "Avoid deep discharges; recharge before reaching 20%. Draining your battery too low can strain lithium-ion cells, reducing their long-term efficiency."),
        BatteryTip(category = "Battery Health", tip = "Battery calibration is unnecessary for modern lithium-ion batteries. Unlike older battery types, frequent full discharges are not needed and may cause unnecessary wear."),
        BatteryTip(category = "Battery Health", tip = "Fast charging generates more heat, impacting battery health over time. While convenient, high-speed charging produces excess heat that accelerates battery degradation."),
        BatteryTip(category = "Battery Health", tip = "Turn off unnecessary background apps to reduce battery drain. Apps running in the background consume energy even when not in use, leading to faster depletion."),

        // **Charging Best Practices**
        BatteryTip(category = "Charging", tip = "Use the original charger to ensure stable charging voltage. Third-party chargers may deliver inconsistent power, causing overheating or slower charging."),
        BatteryTip(category = "Charging", tip = "Avoid charging your phone overnight to prevent overcharging. While modern devices regulate charging, keeping your battery at 100% for long periods can stress it."),
        BatteryTip(category = "Charging", tip = "Wireless charging generates more heat than wired charging. The energy transfer in wireless charging is less efficient, leading to additional heat buildup."),
        BatteryTip(category = "Charging", tip = "Charging your phone in airplane mode can speed up charging time. Disabling wireless connections reduces power consumption, allowing faster energy replenishment."),
        BatteryTip(category = "Charging", tip = "Charge your phone in short bursts rather than going from 0% to 100%. Partial charging reduces heat buildup and helps maintain battery longevity."),

        // **Temperature & Environmental Impact**
        BatteryTip(category = "Temperature", tip = "Avoid using your phone in extreme heat or cold conditions. Extreme temperatures can damage the battery, causing reduced efficiency and even shutdowns."),
        BatteryTip(category = "Temperature", tip = "Remove the phone case while charging to prevent overheating. Some cases trap heat, which can slow down charging and degrade battery life."),
        BatteryTip(category = "Temperature", tip = "Keep your device between 10\u00b0C and 35\u00b0C for optimal battery performance. Operating outside this range can lead to poor performance and shorter battery lifespan."),
        BatteryTip(category = "Temperature", tip = "If your phone overheats, turn it off and let it cool down. Continuous overheating can damage internal components and reduce battery efficiency."),
        BatteryTip(category = "Temperature", tip = "Never charge your phone under direct sunlight or in a hot car. Heat exposure during charging accelerates battery wear and increases safety risks."),

        // **Battery Life Optimization**
        BatteryTip(category = "Battery Life", tip = "Use Dark Mode to save battery on OLED displays. Dark pixels consume less energy on OLED screens, leading to noticeable battery savings."),
        BatteryTip(category = "Battery Life", tip = "Lower screen brightness to reduce power consumption. High brightness drains battery quickly, so adjusting it manually or using adaptive brightness helps."),
        BatteryTip(category = "Battery Life", tip = "Turn off live wallpapers as they drain battery faster. Animated wallpapers use GPU resources, leading to unnecessary energy usage."),
        BatteryTip(category = "Battery Life", tip = "Enable battery saver mode when running low on power. This mode reduces background activity, extends battery life, and limits power-heavy processes."),
        BatteryTip(category = "Battery Life", tip = "Reduce screen timeout duration to save energy. Keeping your display on longer than necessary results in additional battery drain."),

        // **Power-Saving Techniques**
        BatteryTip(category = "Power Saving", tip = "Disable Bluetooth and Wi-Fi when not in use. Keeping them enabled unnecessarily drains battery over time."),
        BatteryTip(category = "Power Saving", tip = "Close unused apps running in the background. Some apps continue consuming power even when not actively used."),
        BatteryTip(category = "Power Saving", tip = "Reduce vibration settings to save battery life. Vibration motors use more energy than regular notification sounds."),
        BatteryTip(category = "Power Saving", tip = "Turn off auto-sync for apps that don\u2019t need frequent updates. Syncing in the background increases power consumption, especially for multiple apps."),
        BatteryTip(category = "Power Saving", tip = "Use Wi-Fi instead of mobile data whenever possible to save energy. Cellular networks consume more power than Wi-Fi connections."),

        // **General Tips & Maintenance**
        BatteryTip(category = "General", tip = "Restart your phone occasionally to improve battery performance. This helps clear background processes that could be draining power."),
        BatteryTip(category = "General", tip = "Keep your apps updated to benefit from battery optimizations. Developers often include improvements that reduce power consumption."),
        BatteryTip(category = "General", tip = "Uninstall apps you no longer use to free up resources. Unused apps can still drain battery due to background processes."),
        BatteryTip(category = "General", tip = "Keep your phone\u2019s software up to date for better energy efficiency. System updates often include optimizations that improve battery performance."),
        BatteryTip(category = "General", tip = "Use adaptive brightness to optimize screen power consumption. This allows your device to automatically adjust brightness based on ambient light.")
    )

    // Room runs a list insert in one transaction, so either all rows land or none do. With every
    // id generated, no row here hits a key conflict, so IGNORE skips nothing.
    dao.insertTips(tips) // Insert into database

}// end of populateDatabase()
