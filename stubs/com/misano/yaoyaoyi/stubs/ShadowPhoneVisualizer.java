/*
 * Stand-in for the phone's audio visualizer, registered in robolectric.properties. It answers the
 * capture size range and maximum capture rate as a phone does and, while enabled, delivers
 * captures at the rate the app asked for. Each capture carries the waveform (8-bit unsigned) and
 * the FFT (Android's layout: real DC, real Nyquist, then real and imaginary pairs) of the samples
 * that PhoneMedia's playing song has at the player's position, with its sampling rate in mHz.
 */
package com.misano.yaoyaoyi.stubs;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowPhoneVisualizer extends ShadowVisualizer {
    private static final int OUTPUT_RATE_MHZ = 44100000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long periodMs = 100;
    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, periodMs);
            triggerDataCapture();
        }
    };

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        periodMs = 1000000L / rate;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Override
    @Implementation
    protected int native_setEnabled(boolean enabled) {
        handler.removeCallbacks(capture);
        if (enabled) {
            handler.postDelayed(capture, periodMs);
        }
        return super.native_setEnabled(enabled);
    }

    @Override
    @Implementation
    protected void native_release() {
        handler.removeCallbacks(capture);
        super.native_release();
    }

    @Override
    @Implementation
    protected int native_getSamplingRate() {
        PhoneMedia.Wav wav = PhoneMedia.playing();
        return wav == null ? OUTPUT_RATE_MHZ : wav.sampleRate * 1000;
    }

    @Override
    @Implementation
    protected int native_getWaveForm(byte[] waveform) {
        PhoneMedia.Wav wav = PhoneMedia.playing();
        for (int i = 0; i < waveform.length; i++) {
            waveform[i] = (byte) (((wav == null ? 0 : wav.sample(i)) >> 8) + 128);
        }
        return 0;
    }

    @Override
    @Implementation
    protected int native_getFft(byte[] fft) {
        PhoneMedia.Wav wav = PhoneMedia.playing();
        int n = fft.length;
        double[] x = new double[n];
        double[] cos = new double[n];
        double[] sin = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = wav == null ? 0 : wav.sample(i) >> 8;
            cos[i] = Math.cos(2 * Math.PI * i / n);
            sin[i] = Math.sin(2 * Math.PI * i / n);
        }
        for (int k = 0; k <= n / 2; k++) {
            double re = 0;
            double im = 0;
            for (int i = 0; i < n; i++) {
                re += x[i] * cos[k * i % n];
                im -= x[i] * sin[k * i % n];
            }
            re = re * 2 / n;
            im = im * 2 / n;
            if (k == 0) {
                fft[0] = clamp(re);
            } else if (k == n / 2) {
                fft[1] = clamp(re);
            } else {
                fft[2 * k] = clamp(re);
                fft[2 * k + 1] = clamp(im);
            }
        }
        return 0;
    }

    private static byte clamp(double value) {
        return (byte) Math.max(-128, Math.min(127, Math.round(value)));
    }
}
