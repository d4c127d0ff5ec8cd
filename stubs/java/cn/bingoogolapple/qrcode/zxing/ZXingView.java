/*
 * Stand-in for BGAQRCode-Android's ZXing scanner view (cn.bingoogolapple.qrcode.zxing, not served
 * here): decodes a QR code from a picture file with ZXing core.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mars.xlog.Log;

import java.util.EnumMap;
import java.util.Map;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String decodePicture(String picturePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        if (bitmap == null) {
            Log.w("ZXingView", "not a picture: %s", picturePath);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // Only QR codes are read here, through ZXing's QRCodeReader. The library's ZXingView
            // reads through a MultiFormatReader, so other barcode types can decode there.
            return new QRCodeReader().decode(binary, hints).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            Log.w("ZXingView", "decode failed: %s", e.toString());
            return null;
        }
    }
}
