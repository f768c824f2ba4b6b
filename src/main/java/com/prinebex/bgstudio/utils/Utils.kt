/*
 * Static helpers for an Android app: segmenting an image by shrinking it for a model and
 * stretching the result back, converting between dp and px, reading screen size, checking
 * connectivity and installed packages, tinting toggle icons, and refreshing a cached JSON file.
 * The helpers sit in the companion object with @JvmStatic, so Java code calls them as plain static
 * methods. getColor, the screen-size methods and setButton read the shared mActivity, which must
 * be assigned first. setButton and isSelected share state through each view's tag, where setButton
 * stores a color resource id that isSelected compares against.
 */
package com.prinebex.bgstudio.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.prinebex.bgstudio.Data.ContentData
import com.prinebex.bgstudio.R
import com.prinebex.bgstudio.ml.DeeplabModel
import com.prinebex.bgstudio.ml.ImageUtils
import java.io.IOException
import org.json.JSONException

class Utils {
    private val jsoncode = 1

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException, so the
         * owning activity must set it before any helper that uses it runs.
         */
        lateinit var mActivity: Activity

        @JvmStatic
        fun SegmentImage(bitmap: Bitmap): Bitmap {
            Log.d("Bitmap info", bitmap.width.toString())

            val targetWidth = bitmap.width
            val targetHeight = bitmap.height

            // Scale the longest side down to the model's input size
            val cropSize = 513
            // The longer side is mapped to 513 and the shorter keeps the aspect ratio; for example
            // 1026x513 gives ratio 0.5 and a 513x257 input, since Math.round rounds 256.5 up.
            val ratio = cropSize / Math.max(bitmap.width, bitmap.height).toFloat()

            val resizedBitmap = ImageUtils.tfResizeBilinear(
                bitmap,
                Math.round(bitmap.width * ratio),
                Math.round(bitmap.height * ratio)
            )
            val segmantedBitmap = DeeplabModel.segment(resizedBitmap)

            // The mask is stretched back to the caller's original width and height so it lines up
            // with the input bitmap pixel for pixel.
            val spreadBitmap = BitmapUtils.scaleBitmap(segmantedBitmap, targetWidth, targetHeight)
            // Only the rescaled copy is returned, so the model output is recycled here and must
            // not be used afterwards.
            segmantedBitmap.recycle()

            return spreadBitmap
        }

        @JvmStatic
        fun dp2px(dp: Int): Int {
            // This scales by the physical horizontal dpi over 160 rather than the logical density;
            // with an xdpi of 320, 10 dp becomes 20 px.
            return Math.round(dp * (Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
        }

        @JvmStatic
        fun getColor(id: Int): Int {
            return mActivity.resources.getColor(id)
        }

        @SuppressLint("NewApi")
        @JvmStatic
        fun getScreenHeight(): Int {
            // Display.getSize reports the size for the current orientation, so height and width
            // swap when the device rotates.
            val display = mActivity.windowManager.defaultDisplay
            val t_size = Point()
            display.getSize(t_size)
            val width = t_size.x
            val height = t_size.y
            return height
        }

        @SuppressLint("NewApi")
        @JvmStatic
        fun getScreenWidth(): Int {
            val display = mActivity.windowManager.defaultDisplay
            val t_size = Point()
            display.getSize(t_size)
            val width = t_size.x
            val height = t_size.y
            return width
        }

        @JvmStatic
        fun getToPx(dp: Int): Float {
            val r = Resources.getSystem()
            // This uses the logical density and does not round, so with density 2.0, 10 dp gives
            // 20.0f, and the result can differ from dp2px.
            return dp * r.displayMetrics.density
        }

        @JvmStatic
        fun isNetworkAvailable(p_context: Context): Boolean {
            // A missing connectivity service counts as offline; otherwise any single network in
            // the CONNECTED state is enough to return true.
            val connectivityManager = p_context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
            val allNetworkInfo = connectivityManager.allNetworkInfo
            if (allNetworkInfo != null) {
                for (i in allNetworkInfo.indices)
                    if (allNetworkInfo[i].state == NetworkInfo.State.CONNECTED) return true
            }
            return false
        }

        @JvmStatic
        fun isPackageExisted(context: Context, targetPackage: String): Boolean {
            val pm = context.packageManager
            try {
                // Only whether the lookup succeeds matters; NameNotFoundException means the
                // package is not visible as installed.
                val info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }

            return true
        }

        @JvmStatic
        fun isSelected(v: View): Boolean {
            // A view that setButton has never touched has no tag and counts as unselected.
            if (v.tag == null) return false
            return if (v.tag as Int == R.color.icon_select)
                true
            else
                false
        }

        @JvmStatic
        fun modifyHSV(colorValue: Int, hueMod: Float, saturationMod: Float, brightnessMod: Float): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(colorValue, hsv)
            hsv[0] += hueMod
            hsv[1] += saturationMod
            hsv[2] += brightnessMod

            // HSVToColor returns a fully opaque color, so any alpha in colorValue is dropped; for
            // example red shifted by 120 in hue becomes green.
            return Color.HSVToColor(hsv)
        }

        @JvmStatic
        fun px2dp(px: Int): Int {
            // This inverts dp2px with rounding, so a round trip can come back off by one.
            return Math.round(px / (Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
        }

        @JvmStatic
        fun setButton(view: View, isSelected: Boolean) {
            val icon = view as ImageView
            if (isSelected) {
                icon.setColorFilter(mActivity.resources.getColor(R.color.icon_select))
                // The resource id is stored as the tag so isSelected can read the state back
                // later.
                icon.tag = R.color.icon_select

            } else {
                icon.setColorFilter(mActivity.resources.getColor(R.color.icon_color))
                icon.tag = R.color.icon_color
            }
        }

        // Re-downloads data.json when the cached copy is missing or older than the refresh interval
        @JvmStatic
        fun update_data(context: Context): String {
            try {
                var data = ""
                val sharedPref = context.getSharedPreferences("data", Context.MODE_PRIVATE)
                // -1 is the marker for no earlier download.
                val lastTime = sharedPref.getLong("date", -1)
                val currentTime = System.currentTimeMillis()
                // The window is 360000 ms, which is six minutes; inside it the cached file is
                // reused if present.
                if (lastTime != -1L && (currentTime - lastTime) < 360000) {
                    // A non-empty result is taken to mean data.json is already in the cache.
                    if (StorageUtils.checkFileExistInCache(context, "data.json") != "")
                        data = StorageUtils.readTextFileFromCache(context, "data.json")
                    else {
                        val new_data = Downloader.readTextFromUrl(ContentData.base_url + "/" + "data.json")

                        StorageUtils.saveJsonToCache(context, new_data, "data.json")
                        val sharedPref1 = context.getSharedPreferences("data", Context.MODE_PRIVATE)
                        with(sharedPref1.edit()) {
                            // The timestamp is written only after the save succeeds, so a failed
                            // download leaves the old time in place.
                            putLong("date", currentTime)
                            apply()
                        }
                        // The text is read back from the cache rather than taken from new_data, so
                        // the caller gets exactly what was stored.
                        data = StorageUtils.readTextFileFromCache(context, "data.json")
                    }
                } else {
                    val new_data = Downloader.readTextFromUrl(ContentData.base_url + "/" + "data.json")
                    StorageUtils.saveJsonToCache(context, new_data, "data.json")
                    val sharedPref1 = context.getSharedPreferences("data", Context.MODE_PRIVATE)
                    with(sharedPref1.edit()) {
                        putLong("date", currentTime)
                        apply()
                    }
                    data = StorageUtils.readTextFileFromCache(context, "data.json")
                }
                val check_time = System.currentTimeMillis()
                // This logs how many milliseconds the lookup or download took.
                Log.d("TAG TIME", (check_time - currentTime).toString())
                return data

            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // IO and JSON failures end here with an empty string, so callers must treat "" as no
            // data; other exceptions still propagate.
            return ""
        }


    }
}
