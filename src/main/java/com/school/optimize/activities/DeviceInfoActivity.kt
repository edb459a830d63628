/*
 * Builds a system information screen: when the activity is created it fills text views with
 * device, OS, display, network, storage, sensor, CPU and battery details. A broadcast receiver is
 * registered after that first fill and unregistered in onDestroy; on each power or battery
 * broadcast it refreshes the battery fields. Every battery getter reads the activity's own intent,
 * which the receiver replaces with each ACTION_BATTERY_CHANGED broadcast. Until one arrives, the
 * getters read the launching intent, and missing extras fall back to "-" or to the else branches.
 * Section icons collapse or expand their panels, and onResume reapplies the theme-specific
 * backgrounds.
 */
package com.school.optimize.activities

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.jaredrummler.android.device.DeviceName
import com.school.optimize.R
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.UsefulUtils
import com.school.optimize.utils.Utils

import java.io.File

import unnamed.DeviceInfo
import unnamed.NetworkInfoHelper

@Suppress("DEPRECATION")
class DeviceInfoActivity : AppCompatActivity() {
    /**
     * Set to the activity in onCreate and used as the Context for drawables, network lookups and
     * the battery service.
     */
    lateinit var context:Context
    /**
     * Assigned in onCreate before onResume can run, so applyThemeBackgrounds can read the theme
     * setting from it.
     */
    lateinit var sessionManager: SessionManager

    /**
     * Listens for power connected, power disconnected and battery changed. Only the
     * battery-changed broadcast carries the extras the getters read, so the two power events just
     * redraw from the last stored intent.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The battery getters read the activity intent, so keep the latest battery broadcast there
            if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
                setIntent(intent)
            }
            // Refresh all battery-related stats in UI
            findViewById<TextView>(R.id.tv_battery_health).text = getBatteryHealth()
            findViewById<TextView>(R.id.tv_battery_per).text = getBatteryLevel()
            findViewById<TextView>(R.id.tv_battery_plugged).text = getPluggedType()
            findViewById<TextView>(R.id.tv_charging_status).text = getChargingStatus()
            findViewById<TextView>(R.id.tv_technology).text = getBatteryTechnology()
            findViewById<TextView>(R.id.tv_temperature).text = getBatteryTemperature()
            findViewById<TextView>(R.id.tv_battery_voltage).text = getBatteryVoltage()
            findViewById<TextView>(R.id.tv_battery_capacity).text = getBatteryCapacity()
        }
    }

    /**
     * Theme is applied before setContentView so the layout inflates with it. The receiver is
     * registered last, after every view it writes to has been filled once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeTheme(this)
        setContentView(R.layout.activity_device_info)

        context = this
        sessionManager = SessionManager.getInstance(this)

        setupToolbar()
        populateDeviceInfo()
        setupClickListeners()

        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_BATTERY_CHANGED)
        }
        registerReceiver(batteryReceiver, intentFilter)


    }

    override fun onDestroy() {
        super.onDestroy()
        // Must stay paired with the registerReceiver call in onCreate; if that registration moves
        // to another lifecycle method, this call has to move with it.
        unregisterReceiver(batteryReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a theme change made elsewhere shows up when the user returns to
        // this screen.
        applyThemeBackgrounds()
        Utils.setStatusBarColor(this)
    }

    private fun setupToolbar() {
        findViewById<ImageView>(R.id.iv_toolbar_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_toolbar_title).apply {
            visibility = View.VISIBLE
            text = getString(R.string.system_info)
        }
    }

    @SuppressLint("SetTextI18n", "HardwareIds")
    private fun populateDeviceInfo() {

        // The model lookup is asynchronous, so the name, model and code-name fields are filled
        // later by showDeviceModel, not during this method.
        loadDeviceModel()
        findViewById<TextView>(R.id.tv_manufacturer).text = Build.MANUFACTURER
        try {
            // If the lookup throws, the field shows "-" instead of leaving the layout's default
            // text.
            findViewById<TextView>(R.id.tv_device_id).text = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tv_device_id).text = "-"
        }
        findViewById<TextView>(R.id.tv_serial_number).text = DeviceInfo.getIMEI()
        findViewById<TextView>(R.id.tv_version).text = UsefulUtils.getApiLevel()
        findViewById<TextView>(R.id.tv_build).text = Build.DISPLAY
        findViewById<TextView>(R.id.tv_kernel).text = System.getProperty("os.version")
        // Evaluated once at creation; the root checks may start up to three shell processes here.
        findViewById<TextView>(R.id.tv_rooted).text = getString(if (isRooted()) R.string.yes else R.string.no)
        findViewById<TextView>(R.id.tv_cpu_info).text = getCpuInfo()
        findViewById<TextView>(R.id.tv_connected_via).text = NetworkInfoHelper.getConnectionType(context)
        findViewById<TextView>(R.id.tv_mac_address).text = NetworkInfoHelper.getMacAddress("wlan0")
        findViewById<TextView>(R.id.tv_ip_address_v4).text = NetworkInfoHelper.getIPAddress(true)
        // Passing true asks the helper for the IPv4 form and false for the IPv6 form, filling the
        // two separate fields.
        findViewById<TextView>(R.id.tv_ip_address_v6).text = NetworkInfoHelper.getIPAddress(false)

        val dm = resources.displayMetrics
        val height = dm.heightPixels
        val width = dm.widthPixels
        // Width is shown first, so a 1080 by 2340 portrait screen reads "1080 x 2340 pixels".
        findViewById<TextView>(R.id.tv_resolution).text = "$width x $height pixels"
        findViewById<TextView>(R.id.tv_density_scaling).text = dm.density.toString()
        findViewById<TextView>(R.id.tv_dpi).text = dm.densityDpi.toString()
        findViewById<TextView>(R.id.tv_pixel_inch_x).text = dm.xdpi.toString()
        findViewById<TextView>(R.id.tv_pixel_inch_y).text = dm.ydpi.toString()
        findViewById<TextView>(R.id.tv_sensor_info).text = getSensorInfo()


        findViewById<TextView>(R.id.tv_internal_storage).text = UsefulUtils.internalStorage()
        findViewById<TextView>(R.id.tv_external_storage).text = UsefulUtils.externalStorage()

        // First battery fill, read from the launching intent; the receiver overwrites these same
        // eight fields on later broadcasts.
        findViewById<TextView>(R.id.tv_battery_health).text = getBatteryHealth()
        findViewById<TextView>(R.id.tv_battery_per).text = getBatteryLevel()
        findViewById<TextView>(R.id.tv_battery_plugged).text = getPluggedType()
        findViewById<TextView>(R.id.tv_charging_status).text = getChargingStatus()
        findViewById<TextView>(R.id.tv_technology).text = getBatteryTechnology()
        findViewById<TextView>(R.id.tv_temperature).text = getBatteryTemperature()
        findViewById<TextView>(R.id.tv_battery_voltage).text = getBatteryVoltage()
        findViewById<TextView>(R.id.tv_battery_capacity).text = getBatteryCapacity()
    }

    private fun setupClickListeners() {
        // Each listener passes the activity itself as the binding argument, so every handler looks
        // up its views on this activity.
        findViewById<ImageView>(R.id.iv_toolbar_back).setOnClickListener { onBackClicked(this, it) }
        findViewById<ImageView>(R.id.iv_network_info).setOnClickListener { toggleNetworkInfo(this, it) }
        findViewById<ImageView>(R.id.iv_battery_info).setOnClickListener { toggleBatteryInfo(this, it) }
        findViewById<ImageView>(R.id.iv_storage_info).setOnClickListener { toggleStorageInfo(this, it) }
        findViewById<ImageView>(R.id.iv_sensor_info).setOnClickListener { toggleSensorInfo(this, it) }
        findViewById<ImageView>(R.id.iv_cpu_info).setOnClickListener { toggleCpuInfo(this, it) }
    }

    private fun onBackClicked(binding: DeviceInfoActivity, it: View?) { binding.finish() }

    private fun toggleNetworkInfo(binding: DeviceInfoActivity, it: View?) {
        // Only VISIBLE switches to GONE; any other state, including INVISIBLE, switches to
        // VISIBLE. The sibling toggles below follow the same rule for their own panels.
        if (binding.findViewById<LinearLayout>(R.id.ll_network_info).visibility == View.VISIBLE) binding.findViewById<LinearLayout>(R.id.ll_network_info).visibility = View.GONE
        else binding.findViewById<LinearLayout>(R.id.ll_network_info).visibility = View.VISIBLE
    }

    private fun toggleBatteryInfo(binding: DeviceInfoActivity, it: View?) {
        if (binding.findViewById<LinearLayout>(R.id.ll_battery_info).visibility == View.VISIBLE) binding.findViewById<LinearLayout>(R.id.ll_battery_info).visibility = View.GONE
        else binding.findViewById<LinearLayout>(R.id.ll_battery_info).visibility = View.VISIBLE
    }

    private fun toggleStorageInfo(binding: DeviceInfoActivity, it: View?) {
        if (binding.findViewById<LinearLayout>(R.id.ll_storage).visibility == View.VISIBLE) binding.findViewById<LinearLayout>(R.id.ll_storage).visibility = View.GONE
        else binding.findViewById<LinearLayout>(R.id.ll_storage).visibility = View.VISIBLE
    }

    private fun toggleSensorInfo(binding: DeviceInfoActivity, it: View?) {
        // Unlike the other sections, the sensor list is a single TextView, so that view is toggled
        // directly.
        if (binding.findViewById<TextView>(R.id.tv_sensor_info).visibility == View.VISIBLE) binding.findViewById<TextView>(R.id.tv_sensor_info).visibility = View.GONE
        else binding.findViewById<TextView>(R.id.tv_sensor_info).visibility = View.VISIBLE
    }

    private fun toggleCpuInfo(binding: DeviceInfoActivity, it: View?) {
        if (binding.findViewById<LinearLayout>(R.id.ll_cpu_info).visibility == View.VISIBLE) binding.findViewById<LinearLayout>(R.id.ll_cpu_info).visibility = View.GONE
        else binding.findViewById<LinearLayout>(R.id.ll_cpu_info).visibility = View.VISIBLE
    }

    /**
     * Checks run from cheapest to most costly and stop at the first hit: build tags, then a known
     * file path, then three shell lookups for an su binary.
     */
    private fun isRooted(): Boolean {
        val buildTags = Build.TAGS
        // test-keys in the build tags marks a build signed with test keys instead of release keys.
        if (buildTags != null && buildTags.contains("test-keys")) return true

        try {
            val file = File("/system/app/Superuser.apk")
            if (file.exists()) return true
        } catch (ignored: Exception) { }

        // The short-circuit order means the absolute /system/xbin path is tried first and the
        // PATH-based lookup last.
        return canExecuteCommand("/system/xbin/which su") ||
                canExecuteCommand("/system/bin/which su") ||
                canExecuteCommand("which su")
    }

    /**
     * True means the command ran and exited with code 0. Its output is never read.
     */
    private fun canExecuteCommand(command: String): Boolean {
        // Declared outside the try so the finally block can destroy the process even when waitFor
        // throws; if exec itself fails it stays null and nothing is destroyed.
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(command)
            // Blocks the calling thread until the command exits; which exits with 0 only when it
            // finds the binary.
            process.waitFor() == 0
        } catch (ignored: Exception) {
            false
        } finally {
            process?.destroy()
        }
    }

    /**
     * themeType 0 selects the blue set and 2 the green set; any other stored value, including 1,
     * uses the default set.
     */
    private fun applyThemeBackgrounds() {
        val themeType = sessionManager.getInt("themeType")
        // The Triple holds toolbar background, card background and header icon, in that order.
        val (toolbarBg, cardBg, iconMain) = when (themeType) {
            0 -> Triple(R.drawable.bg_toolbar_blue, R.drawable.bg_section_card_blue, R.drawable.ic_system_info_blue)
            2 -> Triple(R.drawable.bg_toolbar_green, R.drawable.bg_section_card_green, R.drawable.ic_system_info_green)
            else -> Triple(R.drawable.bg_toolbar, R.drawable.bg_section_card, R.drawable.ic_system_info)
        }

        // Every card gets its own getDrawable call, so each view receives its own drawable object.
        findViewById<LinearLayout>(R.id.ll_toolbar).background = ContextCompat.getDrawable(context, toolbarBg)
        findViewById<LinearLayout>(R.id.ll_sub_device_details).background = ContextCompat.getDrawable(context, cardBg)
        findViewById<LinearLayout>(R.id.ll_sub_android_details).background = ContextCompat.getDrawable(context, cardBg)
        findViewById<LinearLayout>(R.id.ll_sub_display_info).background = ContextCompat.getDrawable(context, cardBg)
        findViewById<LinearLayout>(R.id.ll_network_info).background = ContextCompat.getDrawable(context, cardBg)
        findViewById<LinearLayout>(R.id.ll_battery_info).background = ContextCompat.getDrawable(context, cardBg)
        findViewById<LinearLayout>(R.id.ll_storage).background = ContextCompat.getDrawable(context, cardBg)
        findViewById<TextView>(R.id.tv_sensor_info).background = ContextCompat.getDrawable(context, cardBg)
        findViewById<LinearLayout>(R.id.ll_cpu_info).background = ContextCompat.getDrawable(context, cardBg)

        findViewById<LinearLayout>(R.id.ll_sub_device_details).background = ContextCompat.getDrawable(context, cardBg)

        findViewById<ImageView>(R.id.iv_system_info).setImageDrawable(ContextCompat.getDrawable(context, iconMain))
    }

    /**
     * Returns "-" when the intent is missing or the battery-present extra is false or absent.
     * Otherwise it maps the health constant to text; an absent extra reads as 0, which matches no
     * constant and gives "Unknown".
     */
    private fun getBatteryHealth(): String {
        val present = intent?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false) ?: false
        var health = "-"
        if (present) {
            val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)
            val healthString = when (health) {
                BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
                BatteryManager.BATTERY_HEALTH_COLD -> "Cold"
                BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Over Heat"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over Voltage"
                BatteryManager.BATTERY_HEALTH_UNKNOWN -> "Unknown"
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Unspecified Failure Heat"
                else -> "Unknown"
            }

            return healthString.toString()
        }
       return health
    }

    private fun getBatteryLevel(): String {
        // Both values default to -1 when the extra is absent, and the method then returns "-".
        var level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        var scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1)


        if(level != -1 && scale != -1){
            // Level is scaled to a percent and truncated. For example, level 128 with scale 255
            // gives 50.19, shown as "50 %".
            return (level!!.toFloat() / scale!!.toFloat() * 100.0f).toInt().toString() + " %"
        }
        return "-"
    }
    private fun getBatteryTechnology(): String {
        // Missing extras or an empty technology string both give "-".
        var extra = intent.extras
        if (extra != null) {
            val technology = extra.getString(BatteryManager.EXTRA_TECHNOLOGY)
            if (!TextUtils.isEmpty(technology)) {
                return technology.toString()
            }
        }

        return "-"
    }
    private fun getBatteryVoltage(): String {
        // Voltage is in millivolts; an absent extra reads as 0 and gives "-".
        var voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,0)
        if (voltage > 0) {
            return "$voltage mV"
        }
        return "-"
    }
    private fun getBatteryTemperature(): String {
        var temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0)
        if (temperature > 0) {
            // The extra is in tenths of a degree, so 315 becomes "31.5°C". Zero, negative or
            // absent values show "-".
            return (temperature / 10f).toString() + "°C"
        }
        return "-"
    }
    private fun getBatteryCapacity(): String {
       // Unlike the other battery getters, this one queries the battery service directly, so it
       // does not depend on the stored intent.
       var capacity = getFullBatteryCapacity(context)
        if (capacity > 0) {
            return "$capacity mAh"
        }
        return "-"
    }
    private fun getFullBatteryCapacity(context: Context): Long {
        val bm = context.getSystemService(BATTERY_SERVICE) as BatteryManager
        // The charge counter is in microampere-hours, the capacity a percent of the full charge.
        val remaining = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        val total = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // Divides the remaining charge by the percent to get a full charge, then converts from
        // microampere-hours to milliampere-hours. For example, 2,000,000 µAh at 50 % gives 40,000
        // × 100 / 1000 = 4000 mAh.
        return ((remaining.toFloat() / total) * 100.0f / 1000).toLong()
    }
    private fun getCpuInfo() : String{
        // Runs cat as a child process and reads its standard output. Any exception is printed and
        // whatever text was read so far is returned, which may be an empty string.
        val command = arrayOf("/system/bin/cat", "/proc/cpuinfo")
        val bytes = ByteArray(1024)
        var cpuInfo = ""
        try {
            val process = ProcessBuilder(*command).start()
            val inputStream = process.inputStream
            // Reads at most 1024 bytes per pass and appends each chunk until read returns -1 at
            // end of stream.
            var count = inputStream.read(bytes)
            while (count != -1) {
                cpuInfo += String(bytes, 0, count)
                count = inputStream.read(bytes)
            }
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cpuInfo
    }
    /**
     * Lists the sensor names one per line with no trailing newline. An empty list, or an
     * exception, gives an empty string.
     */
    private fun getSensorInfo(): String {
        val sb = StringBuilder()
        try {
            val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
            val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
            for (i in sensorList.indices) {
                val sensor = sensorList[i]
                val name = sensor.name
                // The separator goes before every name except the first, so three sensors produce
                // exactly two line breaks.
                if (i > 0) sb.append("\n")
                sb.append(name.trimIndent())
            }
        } catch (ignored: Exception) { }
        return sb.toString()
    }

    private fun getChargingStatus(): String {
        // An absent extra reads as -1 and falls to the else branch, so the field shows
        // "Discharging". The not-charging status shows the same text.
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        return when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "Charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "Discharging"
            BatteryManager.BATTERY_STATUS_FULL -> "Full"
            BatteryManager.BATTERY_STATUS_UNKNOWN -> "Unknown"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "Discharging"
            else -> "Discharging"
        }
    }
    private fun loadDeviceModel() {
        // The library answers through a callback, and the result or error is passed on to
        // showDeviceModel.
        DeviceName.with(this).request { deviceModelResponse, e ->
            showDeviceModel(this, deviceModelResponse, e) }
    }

    private fun showDeviceModel(
        device: DeviceInfoActivity,
        deviceModelResponse: DeviceName.DeviceInfo?,
        e: Exception?
    ) {
        // A null response fills all three fields with "-"; the exception argument is not read.
        if (deviceModelResponse != null) {
            device.findViewById<TextView>(R.id.tv_device_name).text = deviceModelResponse.name
            device.findViewById<TextView>(R.id.tv_model).text = deviceModelResponse.model
            device.findViewById<TextView>(R.id.tv_code_name).text = deviceModelResponse.codename
        }else{
            device.findViewById<TextView>(R.id.tv_device_name).text = "-"
            device.findViewById<TextView>(R.id.tv_model).text = "-"
            device.findViewById<TextView>(R.id.tv_code_name).text = "-"
        }
    }

    private fun getPluggedType(): String {
        // An absent extra reads as 0, which matches none of the plug constants and shows "None".
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        return when (plugged) {
            BatteryManager.BATTERY_PLUGGED_AC -> "AC Main"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "Wireless"
            else -> "None"
        }
    }

}
