package com.android.inputmethod.latin.utils;

import java.util.concurrent.TimeUnit;

/**
 * How strongly a word pair is remembered, and how that fades while the pair goes unused.
 */
public final class EntryCodec {
    /** What one use of a word pair adds to its frequency. */
    public static final int USE_FREQUENCY = 32;
    private static final int MAX_FREQUENCY = 255;
    /** An unused pair loses half its frequency at each turn of this period. */
    private static final long DECAY_PERIOD_MS = TimeUnit.DAYS.toMillis(1);

    private EntryCodec() {
    }

    /** The frequency (0 to 255, kept in a byte), validity and last use of a word pair. */
    public static final class Entry {
        public byte frequency;
        public boolean valid;
        private long timestamp;

        /**
         * A pair read back from a file with the frequency it had when last stored, decayed by the
         * periods that turned since then.
         */
        public Entry(final int frequency, final long now, final long lastTime) {
            // Counting the turns of the period rather than the time passed decays a pair the same
            // however often it is stored and read back.
            final long periods = now / DECAY_PERIOD_MS - lastTime / DECAY_PERIOD_MS;
            this.frequency = (byte) (periods >= 8 ? 0 : (frequency & MAX_FREQUENCY) >> Math.max(0, periods));
            this.valid = true;
            this.timestamp = lastTime;
        }

        /** A pair used now. */
        public Entry(final boolean valid) {
            this.frequency = (byte) USE_FREQUENCY;
            this.valid = valid;
            this.timestamp = System.currentTimeMillis();
        }

        public void setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
        }

        /** Adds a new use of the same pair to this one. */
        public void add(final Entry use) {
            frequency = (byte) Math.min(MAX_FREQUENCY, (frequency & MAX_FREQUENCY) + (use.frequency & MAX_FREQUENCY));
            valid = use.valid;
            timestamp = use.timestamp;
        }
    }

    /**
     * Whether a pair is worth storing: a valid pair that has not faded away, and while the
     * dictionary has no room left, only one used lately.
     */
    public static boolean isEntryValid(final byte frequency, final boolean valid,
            final boolean roomLeft) {
        return valid && (frequency & MAX_FREQUENCY) >= (roomLeft ? 1 : USE_FREQUENCY);
    }
}
