/*
 * Holds at most one family-selection callback and one no-argument callback, and forwards calls to
 * whichever is set.
 */
package tw.com.valrolin.cidtpayment.model;

import tw.com.valrolin.cidtpayment.DataClass.CFamilyInfo;

public class CustomListener {

    public interface onCallBackListener {
        void SelectedFamily(CFamilyInfo cFamilyInfo, int position);
    }

    private onCallBackListener listener;

    public void setOnCallBackListener(onCallBackListener _onCallBackListener) {
        listener = _onCallBackListener;
    }

    private onGenericCallBack genericCallBack;

    public interface onGenericCallBack {
        void CallBack();
    }

    public void setOnGenericCallBackListener(onGenericCallBack _onCallBackListener) {
        genericCallBack = _onCallBackListener;
    }

    /**
     * This method and SelectedFamily throw NullPointerException if their setter has not been
     * called first.
     */
    public void DoSomething() {
        genericCallBack.CallBack();
    }


    public void SelectedFamily(CFamilyInfo cFamilyInfo, int position) {
        listener.SelectedFamily(cFamilyInfo, position);
    }

}
