package tw.com.valrolin.cidtpayment;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen; the manifest entry lets it follow the device orientation.
 */
public class CaptureActivityAnyOrientation extends CaptureActivity {
}
