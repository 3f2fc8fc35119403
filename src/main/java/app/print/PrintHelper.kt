/*
 * Prints a list of image files. A single image is decoded and handed to
 * androidx.print.PrintHelper, scaled to fit the page. Any other count goes to the system
 * PrintManager with a PdfPrintAdapter built from the paths.
 */
package app.print

import android.content.Context
import android.graphics.BitmapFactory
import android.print.PrintManager
import com.lenovo.lfh.smartscanner.R
import java.io.File
import java.io.IOException

class PrintHelper {
    companion object {
        @Throws(IOException::class)
        fun printPaths(context: Context, paths: List<String>) {
            System.out.print("====== list:" + paths.size)
            // One path goes to androidx.print.PrintHelper; two or more, and also an empty list, go to the print
            // framework.
            if (paths.size == 1) {
                val printHelper =
                    androidx.print.PrintHelper(context)
                printHelper.setScaleMode(androidx.print.PrintHelper.SCALE_MODE_FIT)
                val path: String = paths.first()
                val file = File(path)
                // Reads the whole file into memory before decoding it.
                val bytes: ByteArray = file.readBytes()
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // The job name is the last path segment, so "/a/b/c.jpg" gives "c.jpg".
                printHelper.printBitmap(
                    path.split('/').last(),
                    bitmap
                ) { // Don't care
                }
            } else {
                val printManager =
                    context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                // The job is titled with the app name plus " Document". Passing null attributes
                // leaves the print settings to the framework.
                printManager.print(
                    context.getString(R.string.app_name) + " Document",
                    PdfPrintAdapter(context, paths),
                    null
                )
            }
        }
    }
}
