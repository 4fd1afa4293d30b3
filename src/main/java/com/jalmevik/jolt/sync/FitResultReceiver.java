package com.jalmevik.jolt.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries GoogleFitService's results back to the screen or job that asked for them. Results are
 * delivered on the handler's thread, and dropped while no Receiver is set.
 */
public class FitResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public FitResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
