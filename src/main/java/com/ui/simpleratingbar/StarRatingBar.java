/*
 * Creates the five star views in code and keeps them in an array; a tap on star n stores n as the
 * rating, repaints the stars, then tells the listener. Only taps change the rating, since the
 * setter is private, and the listener is called on every tap, even when the same star is tapped
 * again.
 */
package com.ui.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.goviet.passenger.R;

/**
 * A row of five stars: tapping a star rates that many stars (1 to 5) and tells the listener.
 * Nothing is rated at first (0).
 */
public class StarRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(int rating);
    }

    private static final int STAR_COUNT = 5;
    /** Each star's id, so a star can be tapped by name (star_1 ... star_5). */
    private static final int[] STAR_IDS = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};

    /**
     * Index i holds the star for rating i + 1.
     */
    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private int rating = 0;
    private OnRatingChangeListener ratingChangeListener;

    public StarRatingBar(Context context) {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 44 dp in pixels; e.g. density 3.0 gives stars 132 px square.
        int size = Math.round(44 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Copied into a final local so each click lambda keeps its own star value.
            final int value = i + 1;
            ImageView star = new ImageView(context);
            // Ids come from the array, so it must hold at least STAR_COUNT entries.
            star.setId(STAR_IDS[i]);
            star.setContentDescription(String.valueOf(value));
            star.setOnClickListener(v -> setRating(value));
            addView(star, new LayoutParams(size, size));
            stars[i] = star;
        }
        // Paints every star off, since the rating starts at 0.
        showRating();
    }

    private void setRating(int rating) {
        // The rating is stored and drawn before the listener runs, so the listener sees the stars
        // already updated.
        this.rating = rating;
        showRating();
        if (ratingChangeListener != null) {
            ratingChangeListener.onRatingChange(rating);
        }
    }

    private void showRating() {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Stars below the rating are lit: rating 3 lights indices 0 to 2 and leaves 3 and 4
            // off.
            stars[i].setImageResource(i < rating ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    public void setRatingChangeListener(OnRatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }
}
