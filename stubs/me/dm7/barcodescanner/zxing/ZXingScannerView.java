// Stand-in for the QR scanner view of the me.dm7.barcodescanner library, which no registry serves.
// It does the real work with the served com.google.zxing:core: it opens the camera, takes its preview
// frames, decodes a QR code in a frame and hands the result to the handler on the main thread.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private Camera camera;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            final Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (resultHandler != null) {
                        resultHandler.handleResult(result);
                    }
                }
            });
        } catch (Exception yok) {
            // bu karede QR kod yok: sonraki kare beklenir
        }
    }
}
