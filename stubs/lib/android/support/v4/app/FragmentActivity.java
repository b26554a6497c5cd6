/*
 * Stand-in for the old support library's FragmentActivity (excluded from the build), written for this project.
 * zxing-android-embedded 3.5.0's IntentIntegrator names it in forSupportFragment, so the JVM's verifier loads it
 * when IntentIntegrator loads (parseActivityResult, initiateScan); nothing calls it. Jetifier maps it to this.
 */
package android.support.v4.app;

/**
 * Subclasses androidx's FragmentActivity, which the support library's own class of this name does
 * not.
 */
public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
