package common.player.audio.control;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;

/**
 * Holds at most one equalizer and one loudness enhancer. The effects may be missing on a device,
 * so every failure is ignored and playback goes on without them.
 */
public final class EqualizerHelper {

    /**
     * These fields are static, so only one audio session has effects at a time.
     */
    public static Equalizer equalizer;
    public static LoudnessEnhancer loudnessEnhancer;

    private EqualizerHelper() {
    }

    public static void attachEqualizer(int audioSessionId, Context context) {
        // The previous equalizer is released first, so at most one is held.
        releaseEqualizer();
        try {
            equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(true);
        } catch (Exception e) {
            // If construction or enabling fails, nothing is left held.
            releaseEqualizer();
        }
    }

    public static void releaseEqualizer() {
        if (equalizer != null) {
            try {
                equalizer.release();
            } catch (Exception ignored) {
            }
            equalizer = null;
        }
    }

    /**
     * level is in decibels; the enhancer takes millibels.
     */
    public static void applyBoost(int audioSessionId, int level) {
        releaseBoost();
        try {
            loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
            // Decibels times 100 gives millibels. For example, level 5 sets 500 mB.
            loudnessEnhancer.setTargetGain(level * 100);
            loudnessEnhancer.setEnabled(true);
        } catch (Exception e) {
            // If this fails, nothing is left held and playback goes on without a boost.
            releaseBoost();
        }
    }

    public static void resetBoost() {
        if (loudnessEnhancer != null) {
            try {
                // A failure here is ignored, so the release below still runs.
                loudnessEnhancer.setTargetGain(0);
            } catch (Exception ignored) {
            }
        }
        releaseBoost();
    }

    private static void releaseBoost() {
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.release();
            } catch (Exception ignored) {
            }
            loudnessEnhancer = null;
        }
    }
}
