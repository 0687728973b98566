/*
 * Scans Aztec and QR codes, either from live camera frames or from an image file the user picks,
 * and returns the first non-empty raw value to the caller as a string extra. Camera frames are
 * turned into bitmaps and sent to an ML Kit scanner, while picked file URIs arrive through a
 * picker listener and are decoded on the IO dispatcher. The scanner client is created only after a
 * permission delegate reports a grant. The camera starts delivering frames only after camera
 * permission is granted and it is bound to the activity lifecycle. Lifecycle and permission
 * callbacks are passed on to both permission delegates, and the companion builds the launch intent
 * and maps a returned intent to a result type.
 */
package ru.raltenor.ux.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.ComponentActivity

import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.frame.Frame

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.IOException

import ru.raltenor.R
import ru.raltenor.delegate.FileInfo
import ru.raltenor.barcodescanner.helper.FilePickerDelegate
import ru.raltenor.barcodescanner.helper.FilePickerListener
import ru.raltenor.barcodescanner.permissions.CameraPermissionDelegate
import ru.raltenor.barcodescanner.permissions.FilePermissionDelegate

class BarcodeCaptureActivity : ComponentActivity() {

    companion object {
        const val BACK_PRESSED_CODE = -1
        const val RESULT_EXTRA = "RESULT_EXTRA"

        fun newInstance(
            context: Context
        ): Intent {
            return Intent(context, BarcodeCaptureActivity::class.java)
        }

        /**
         * The int extra is read first with a default of 0, and if it equals -1 the result is
         * BackPressed. Otherwise the same key is read as a string. For example, an intent from
         * finishWithResult("abc") holds a string under the key, so the int read gives 0 and the
         * result is Success("abc"). A null intent or a missing string gives Close.
         */
        fun getData(intent: Intent?): BarcodeScanningResult {
            return if (intent != null) {
                val backCode = intent.getIntExtra(RESULT_EXTRA, 0)
                if (backCode == BACK_PRESSED_CODE) {
                   BackPressed()

                }  else {
                    val value = intent.getStringExtra(RESULT_EXTRA)
                    value?.let { Success(it) } ?: Close()
                }
            } else {
                Close()
            }
        }
    }

    /**
     * Both the camera path and the file path end here on success, putting the text under
     * RESULT_EXTRA with RESULT_OK before closing.
     */
    private fun finishWithResult(value: String) {
        val result = Intent()
        result.putExtra(RESULT_EXTRA, value)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun showFileError() {
        Toast.makeText(this, R.string.from_file_barcode_reader_error, Toast.LENGTH_LONG).show()
    }

    private lateinit var camera: CameraView
    lateinit var tourchButton: ImageView
    lateinit var cameraPermission: CameraPermissionDelegate
    lateinit var filePermission: FilePermissionDelegate
    private lateinit var filePickerDelegate: FilePickerDelegate
    private var torchOn: Boolean = false
    private lateinit var scanner: BarcodeScanner
    /**
     * The same options object builds the scanner in either permission callback, so both paths
     * detect only Aztec and QR formats.
     */
    private val scannerOptions = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_AZTEC, Barcode.FORMAT_QR_CODE)
        .build()
    private val filePickerListener = FileUriListener()

    /**
     * Runs for each preview frame. The bitmap flag is true unless the device is in landscape, and
     * the image is passed with rotation 0. When detection finds barcodes, only the first one's raw
     * value is used. A null or empty value is ignored, so scanning goes on with later frames. The
     * bitmap is recycled inside the success and failure listeners, after the asynchronous scan has
     * run.
     */
    private val frameProcessor: (Frame) -> Unit = { frame ->
        var bitmap: Bitmap? = null
        try {
            bitmap = frame.toBitmap(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
            if (bitmap != null) {
                val image = InputImage.fromBitmap(bitmap, 0)
                scanner.process(image)
                    .addOnSuccessListener {
                        if (it.isNotEmpty()) {
                            val text = it.first().rawValue
                            if (!text.isNullOrEmpty()) {
                                finishWithResult(text)
                            }
                        }
                        bitmap.recycle()
                    }
                    .addOnFailureListener {
                        bitmap.recycle()
                    }
            }
        } catch (e: IOException) {
            bitmap?.recycle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_capture)
        camera = findViewById(R.id.camera)
        camera.setAudio(Audio.OFF)
        camera.setPlaySounds(false)
        camera.setAutoFocusResetDelay(0L)
        camera.setPictureMetering(false)
        camera.setFacing(Facing.BACK)
        // Frames handed to the processor are limited to 1080 wide by 1920 high.
        camera.setFrameProcessingMaxHeight(1920)
        camera.setFrameProcessingMaxWidth(1080)
        // No frames arrive until the camera gets a lifecycle owner, which happens only in the
        // camera grant callback below.
        camera.addFrameProcessor { frameProcessor(it) }
        cameraPermission = CameraPermissionDelegate(this) { granted ->
            if (granted) {
                // The scanner is created once camera or storage permission is granted. Until then no
                // frames arrive, so frameProcessor never touches the uninitialized scanner.
                scanner = BarcodeScanning.getClient(scannerOptions)
                camera.setLifecycleOwner(this)
            }
        }
        cameraPermission.onCreate(savedInstanceState)
        filePickerDelegate = FilePickerDelegate(this, filePickerListener)
        // On a file permission grant, the scanner is created only if the camera grant has not
        // already done so, and then the picker opens. The chosen file comes back through
        // FileUriListener.
        filePermission = FilePermissionDelegate(this) { granted ->
            if (granted) {
                if (!::scanner.isInitialized) {
                    scanner = BarcodeScanning.getClient(scannerOptions)
                }
                filePickerDelegate.pickFile()
            }
        }
        filePermission.onCreate(savedInstanceState)
        tourchButton = findViewById(R.id.torch_btn)
        // Each tap flips between torch and flash off. torchOn is not written to the saved state,
        // so a recreated activity starts with it false.
        tourchButton.setOnClickListener {
            torchOn = !torchOn
            if (torchOn) {
                camera.setFlash(Flash.TORCH)
            } else {
                camera.setFlash(Flash.OFF)
            }
        }
        val cameraFrame = findViewById<CameraFrame>(R.id.camera_frame)
    }

    override fun onPause() {
        cameraPermission.onPause()
        filePermission.onPause()
        super.onPause()
    }

    /**
     * Every permission result is passed to both delegates, whatever the request code, and then to
     * super.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        cameraPermission.onRequestPermissionsResult(
            requestCode,
            permissions.asIterable().toList(),
            grantResults.asIterable().toList()
        )
        filePermission.onRequestPermissionsResult(
            requestCode,
            permissions.asIterable().toList(),
            grantResults.asIterable().toList()
        )
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        cameraPermission.onResume()
    }

    /**
     * Both delegates write into outState before super, and onCreate hands the same bundle back to
     * them through savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        cameraPermission.saveState(outState)
        filePermission.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Decodes a picked file and does nothing if the URI is null. Reading the image runs on
     * Dispatchers.IO, and an IOException shows the error toast after switching to the main thread.
     * A scan that finds no barcodes, whose first value is empty, or that fails shows the error
     * toast. Otherwise the first raw value finishes the activity.
     */
    inner class FileUriListener : FilePickerListener {
        override suspend fun onFileUriReady(fileInfo: FileInfo) {
            val uri = fileInfo.uri
            if (uri != null) {
                withContext(Dispatchers.IO) {
                    try {
                        val image = InputImage.fromFilePath(
                            this@BarcodeCaptureActivity,
                            uri
                        )
                        scanner.process(image)
                            .addOnSuccessListener {
                                if (it.isNotEmpty()) {
                                    val text = it.first().rawValue
                                    if (!text.isNullOrEmpty()) {
                                        finishWithResult(text)
                                    } else {
                                        showFileError()
                                    }

                                } else {
                                    showFileError()
                                }
                            }
                            .addOnFailureListener {
                                showFileError()
                            }
                    } catch (e: IOException) {
                        withContext(Dispatchers.Main) {
                            showFileError()
                        }
                    }
                }
            }
        }

        /**
         * Cancelling the picker and picker errors take no action here, so the activity stays open
         * with no message.
         */
        override fun onCancel() {

        }

        override fun onError(errorMessage: String?) {

        }
    }
}
