package app.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.media.ExifInterface
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import java.io.FileOutputStream
import java.io.IOException

class PdfPrintAdapter(private var context: Context, private var pagePaths: List<String>) : PrintDocumentAdapter() {
    private var pdfDocument: PdfDocument? = null
    private var pageHeight: Int? = null
    private var pageWidth: Int? = null

    private fun drawPage(page: PdfDocument.Page, i: Int) {
        try {
            val canvas: Canvas = page.canvas
            if (pagePaths.size > i) {
                val paint = Paint()
                val path: String = pagePaths.get(i)
                val options = BitmapFactory.Options()
                options.inPurgeable = true
                // Decodes at half width and half height, a quarter of the pixels.
                options.inSampleSize = 2
                val bm = BitmapFactory.decodeFile(path, options)
                val rotate: Int = readRotation(path)
                var currentW: Int
                var currentH: Int
                currentW = bm.getWidth()
                currentH = bm.getHeight()
                // A 90 or 270 degree turn swaps width and height, so the fit is computed on the
                // upright image.
                if (rotate == 90 || rotate == 270) {
                    currentW = bm.getHeight()
                    currentH = bm.getWidth()
                }

                val scale: Float
                val offsetW: Float
                val offsetH: Float
                // Without a media size the bitmap is drawn unscaled at the page origin.
                if (pageWidth != null && pageHeight != null) {
                    //把图片限定在纸张范围内
                    scale = minOf(pageWidth!! / currentW.toFloat(), pageHeight!! / currentH.toFloat())
                    // Centres the image: the side that fills the page gets offset 0.
                    offsetW = (pageWidth!! - currentW * scale) / 2
                    offsetH = (pageHeight!! - currentH * scale) / 2
                } else {
                    scale = 1f
                    offsetW = 0f
                    offsetH = 0f
                }
                val nBm = rotateBitmap(bm, rotate)
                val matrix = Matrix()
                matrix.postScale(scale, scale)
                matrix.postTranslate(offsetW, offsetH)
                canvas.drawBitmap(nBm, matrix, paint)
                nBm.recycle()
            }
        } catch (e: Exception) {
            // Any failure leaves this page blank; onWrite still finishes and adds it.
            e.printStackTrace()
        }
    }

    private fun readRotation(file: String): Int {
        var rotation = 0
        try {
            val exif = ExifInterface(file)
            val ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Flipped and transposed orientations fall through and count as 0.
            when (ori) {
                ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
                ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
                ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
                else -> {}
            }
        } catch (e: IOException) {
            // An unreadable file is treated as unrotated.
            return 0
        }
        return rotation
    }

    fun rotateBitmap(nBm: Bitmap, angle: Int): Bitmap {
        var bm = nBm
        // At angle 0 the same bitmap is returned, not a copy.
        if (angle != 0) {
            val m = Matrix()
            m.postRotate(angle.toFloat())
            bm = Bitmap.createBitmap(nBm, 0, 0, nBm.width, nBm.height, m, true)
        }
        return bm
    }

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?, callback: LayoutResultCallback?, extras: Bundle?) {
        // Each layout builds a new document, sized from the new attributes.
        pdfDocument = PrintedPdfDocument(context, newAttributes!!)
        // Pages are sized in points (1/72 inch); the media size is in mils (1/1000 inch).
        pageHeight = newAttributes.mediaSize?.heightMils?.times(72)?.div(1000)
        pageWidth = newAttributes.mediaSize?.widthMils?.times(72)?.div(1000)
        // Respond to cancellation request
        if (cancellationSignal != null && cancellationSignal.isCanceled) {
            callback?.onLayoutCancelled()
            return
        }
        val pageCount: Int = pagePaths.size
        if (pageCount > 0) {
            // Layout fails for an empty path list, so no write follows.
            val info: PrintDocumentInfo = PrintDocumentInfo.Builder("scanner.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount)
                .build()
            // Content layout reflow is complete
            callback?.onLayoutFinished(info, true)
        } else {
            // Otherwise report an error to the print framework
            callback?.onLayoutFailed("Page count is zero.")
        }
    }

    override fun onWrite(ranges: Array<PageRange>?, destination: ParcelFileDescriptor?, cancellationSignal: CancellationSignal?, callback: WriteResultCallback?) {
        // A write may follow an earlier write without a new layout; its pages go to a new document.
        pdfDocument = pdfDocument ?: PdfDocument()
        // Iterate over each page of the document.
        var i = 0
        for (path in pagePaths) {
            // Page numbers are zero-based and follow the order of pagePaths.
            val pageIndex: Int = i++
            // Check if cancellation was requested
            var cancel = false
            // Start a new page with the current page size
            val page: PdfDocument.Page? = pdfDocument?.startPage(PdfDocument.PageInfo.Builder(pageWidth!!, pageHeight!!, pageIndex).create())
            if (cancellationSignal != null) {
                cancel = cancellationSignal.isCanceled
            }
            // Cancellation is checked once per page, before anything is drawn on it.
            if (cancel) {
                callback?.onWriteCancelled()
                try {
                    pdfDocument?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    pdfDocument = null
                }
                return
            } else {
                page?.let {
                    // Draw page content for printing.
                    drawPage(it, pageIndex)
                }
            }
            // Close page and add it to the print document.
            pdfDocument?.finishPage(page)
        }
        // Write PDF document to file descriptor.
        try {
            pdfDocument?.writeTo(FileOutputStream(destination?.fileDescriptor))
        } catch (e: Exception) {
            callback?.onWriteFailed(e.toString())
            return
        } finally {
            // The document is closed and cleared on every path; a later write starts a new one.
            pdfDocument?.close()
            pdfDocument = null
        }
        // Every page was written, whichever ranges were asked for.
        callback?.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
    }
}
