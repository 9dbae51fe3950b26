/*
 * TextView that counts down five seconds while showing the remaining whole seconds. It calls the
 * listener's onStart when a countdown begins and onFinish when it runs out.
 */
package com.norneVio.HeadlineNativeAD;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时跳过按钮：显示剩余秒数，开始和结束时回调
 */
public class TTCountDownView extends TextView {

    private static final long DURATION = 5000;
    private CountDownTimer timer;
    private CountDownTimerListener listener;

    public interface CountDownTimerListener {
        void onStart();

        void onFinish();
    }

    public TTCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        // Any running timer is cancelled first, so a restart never leaves two timers writing the
        // text.
        stopCountDown();
        timer = new CountDownTimer(DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The value rounds up: 4200 ms left gives (4200+999)/1000 = 5, so the text shows
                // 5s, while 4000 ms shows 4s.
                setText("跳过 " + ((millisUntilFinished + 999) / 1000) + "s");
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        if (listener != null) {
            listener.onStart();
        }
        timer.start();
    }

    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
