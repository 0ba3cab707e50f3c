package com.welmetra.digitalr.truck.customviews;

/**
 * Thumb enumerated type
 */
enum Thumb {
    /**
     * Names which of the two RangeSeekBar thumbs a touch is moving.
     */
    MIN, MAX
}
