/*
 * Initializes Realm once when the process starts, before any activity is created.
 */
package tw.com.valrolin.cidtpayment;

import android.app.Application;

import io.realm.Realm;

public class MyPayment extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }

}
