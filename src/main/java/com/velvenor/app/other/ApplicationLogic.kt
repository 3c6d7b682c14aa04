/*
 * Inspects the environment the app runs in: the debuggable flag, an attached debugger, emulator
 * build properties, hooking frameworks, su binaries, and the package name and signing data. Each
 * check is independent and works out its answer afresh on every call, with no cached result. Every
 * check except checkIsTamper treats a lookup failure as false.
 */
package com.velvenor.app.other

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import java.io.File

/** Checks of the environment the app runs in; each returns true when its condition holds. */
class ApplicationLogic(private val context: Context) {

    /**
     * True when the installed build has FLAG_DEBUGGABLE set in its application flags.
     */
    fun checkIsDebugEnabled(): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * waitingForDebugger covers the period after the app was started to wait for a debugger and
     * before one attaches.
     */
    fun checkIsDebugging(): Boolean = Debug.isDebuggerConnected() || Debug.waitingForDebugger()

    fun checkIsEmulator(): Boolean {
        val markers = listOf("generic", "goldfish", "ranchu", "sdk_gphone", "emulator", "vbox", "genymotion")
        val props = listOf(
            Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND,
            Build.DEVICE, Build.PRODUCT, Build.HARDWARE
        ).map { (it ?: "").lowercase() }
        // Matches any marker as a substring of any lowercased property; for example, a MODEL of
        // "sdk_gphone64_x86_64" hits "sdk_gphone". Null properties become empty strings and match
        // nothing. The "Android SDK" test is case-sensitive.
        return props.any { p -> markers.any { p.contains(it) } } || Build.MODEL?.contains("Android SDK") == true
    }

    fun checkIsHook(): Boolean {
        val classes = listOf(
            "de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS", "re.frida.server.Server"
        )
        // A class counts if it can be loaded by name from this process.
        if (classes.any { exists(it) }) return true
        val packages = listOf(
            "de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate",
            "re.frida.server", "io.va.exposed"
        )
        // A package counts only if the package manager returns info for it.
        if (packages.any { installed(it) }) return true
        return try {
            // Scans each line of this process's memory map. A read failure counts as no match.
            File("/proc/self/maps").readLines().any {
                it.contains("frida", true) || it.contains("XposedBridge") || it.contains("substrate", true)
            }
        } catch (e: Exception) {
            false
        }
    }

    fun checkIsRoot(): Boolean {
        val paths = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
        )
        // True if any listed path exists or the build tags contain test-keys. Null tags count as
        // false.
        return paths.any { File(it).exists() } || Build.TAGS?.contains("test-keys") == true
    }

    /** True when the package is not ours or carries no signing certificate. */
    fun checkIsTamper(): Boolean {
        // Any other package name is reported at once, before signing data is read.
        if (context.packageName != "com.velvenor.app") return true
        // A lookup failure counts as tampering, the reverse of the other checks' failure default.
        return try {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            info.signatures.isNullOrEmpty()
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Catching Throwable covers linkage errors as well as ClassNotFoundException, so any load
     * failure means absent.
     */
    private fun exists(name: String) = try {
        Class.forName(name); true
    } catch (e: Throwable) {
        false
    }

    /**
     * A missing package throws NameNotFoundException, which lands here and means not installed.
     */
    private fun installed(pkg: String) = try {
        context.packageManager.getPackageInfo(pkg, 0); true
    } catch (e: Exception) {
        false
    }
}
