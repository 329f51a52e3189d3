package com.garvivo;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer shake detector whose sampling and thresholds can be tuned. A shake is counted when,
 * among the (two or more) samples of the visible time range, the share at or above the magnitude
 * threshold exceeds the given percentage; onShake fires once minNumShakes shakes fall within the
 * shaking window of each other.
 */
public class CustomShakeDetector implements SensorEventListener {
    public interface ShakeListener {
        void onShake();
    }

    private static final long NS_PER_MS = 1_000_000L;

    private final ShakeListener mShakeListener;
    private int mMinNumShakes = 1;
    private int mMaxSamples = 40;
    private long mMinTimeBetweenSamplesNs = 20 * NS_PER_MS;
    private long mVisibleTimeRangeNs = 250 * NS_PER_MS;
    private int mMagnitudeThreshold = 25;
    private int mPercentOverThresholdForShake = 60;
    private long mShakingWindowNs = 3000 * NS_PER_MS;

    private float[] mMagnitudes;
    private long[] mTimestamps;
    private int mCurrentIndex;
    private int mSampleCount;
    private long mLastSampleNs = -1;
    private long mLastShakeNs;
    private int mNumShakes;

    public CustomShakeDetector(ShakeListener listener) {
        mShakeListener = listener;
        reset();
    }

    /** Listens to the accelerometer, when the device has one. */
    public void start(SensorManager manager) {
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setValue(int minNumShakes, int maxSample, int minTimeBetweenSampleMS, int visibleTimeRangeMS,
                         int magnitudeThreshold, int percentOverThresholdForShake, int shakingWindowS) {
        mMinNumShakes = minNumShakes;
        mMaxSamples = maxSample;
        mMinTimeBetweenSamplesNs = minTimeBetweenSampleMS * NS_PER_MS;
        mVisibleTimeRangeNs = visibleTimeRangeMS * NS_PER_MS;
        mMagnitudeThreshold = magnitudeThreshold;
        mPercentOverThresholdForShake = percentOverThresholdForShake;
        mShakingWindowNs = shakingWindowS * 1000 * NS_PER_MS;
        reset();
    }

    private void reset() {
        mMagnitudes = new float[mMaxSamples];
        mTimestamps = new long[mMaxSamples];
        mCurrentIndex = 0;
        mSampleCount = 0;
        mNumShakes = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = event.timestamp;
        if (mLastSampleNs >= 0 && now - mLastSampleNs < mMinTimeBetweenSamplesNs) {
            return;
        }
        mLastSampleNs = now;
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];
        mMagnitudes[mCurrentIndex] = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        mTimestamps[mCurrentIndex] = now;
        mCurrentIndex = (mCurrentIndex + 1) % mMaxSamples;
        mSampleCount = Math.min(mSampleCount + 1, mMaxSamples);

        if (mNumShakes > 0 && now - mLastShakeNs > mShakingWindowNs) {
            mNumShakes = 0;
        }

        int visible = 0;
        int overThreshold = 0;
        for (int i = 0; i < mSampleCount; i++) {
            if (now - mTimestamps[i] <= mVisibleTimeRangeNs) {
                visible++;
                if (mMagnitudes[i] >= mMagnitudeThreshold) {
                    overThreshold++;
                }
            }
        }
        // At most one shake per visible time range; its samples are dropped so a movement counts once.
        if (visible >= 2 && now - mLastShakeNs > mVisibleTimeRangeNs
                && overThreshold * 100 > mPercentOverThresholdForShake * visible) {
            mSampleCount = 0;
            mNumShakes++;
            mLastShakeNs = now;
            if (mNumShakes >= mMinNumShakes) {
                mNumShakes = 0;
                mShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
