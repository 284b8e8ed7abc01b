/*
 * A stand-in for Google Play services' barcode detector, whose decoder lives in the Play services app
 * and can't run here: a Robolectric shadow of BarcodeDetector (registered in robolectric.properties)
 * that decodes the luminance of each camera frame with zxing, reading only the formats the builder
 * was given.
 */
package stubs.vision;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {
    /** zxing's format for each Barcode format bit, lowest bit first (Barcode.CODE_128 = 1 ... AZTEC = 4096). */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private int formats;

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    /** Answers the barcode found in the frame, keyed like a tracking id by its content. */
    @Implementation
    protected SparseArray<Barcode> detect(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        byte[] luminance = new byte[width * height];
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        data.rewind();
        data.get(luminance);

        List<BarcodeFormat> wanted = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if (formats == Barcode.ALL_FORMATS || (formats & (1 << i)) != 0) {
                wanted.add(FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))), hints);
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            for (int i = 0; i < FORMATS.length; i++) {
                if (FORMATS[i] == result.getBarcodeFormat()) {
                    barcode.format = 1 << i;
                }
            }
            barcodes.append(barcode.rawValue.hashCode(), barcode);
        } catch (ReaderException e) {
            // nothing readable in this frame
        }
        return barcodes;
    }

    /** Keeps the formats asked for, for the detector it builds. */
    @Implements(BarcodeDetector.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        private BarcodeDetector.Builder realBuilder;
        private int formats;

        @Implementation
        protected BarcodeDetector.Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return realBuilder;
        }

        @Implementation
        protected BarcodeDetector build() {
            BarcodeDetector detector = reflector(BuilderReflector.class, realBuilder).build();
            ((ShadowBarcodeDetector) Shadow.extract(detector)).formats = formats;
            return detector;
        }
    }

    @ForType(BarcodeDetector.Builder.class)
    interface BuilderReflector {
        @Direct
        BarcodeDetector build();
    }
}
