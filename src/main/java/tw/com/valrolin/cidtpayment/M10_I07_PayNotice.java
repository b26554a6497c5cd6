/*
 * Shows the notice layout; its back button calls finish() with no result set.
 */
package tw.com.valrolin.cidtpayment;

import android.app.Activity;
import android.os.Bundle;

/**
 * Payment notice (繳費注意事項). Back finishes with RESULT_CANCELED.
 */
public class M10_I07_PayNotice extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m10_i07_pay_notice);
        findViewById(R.id.btn_m10i07_Back).setOnClickListener(v -> finish());
    }
}
