/*
 * Binds the views of ChooseLocationActivity's layout to its fields and clears them again. The
 * constructor looks up each view by id in the given root view and stores it, cast to the expected
 * type, in the matching field of the activity. unbind must be called at most once: it drops the
 * target reference, nulls every bound field so the views can be released, and a second call
 * throws.
 */
package com.gv.user;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.goviet.passenger.R;

public class ChooseLocationActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null means the bindings were already cleared.
   */
  private ChooseLocationActivity target;

  /**
   * source is the root view to search; every lookup is required, so a layout lacking any of these
   * ids or holding a view of another type makes construction fail.
   */
  public ChooseLocationActivity_ViewBinding(ChooseLocationActivity target, View source) {
    this.target = target;

    // The quoted description names the field in the error raised when the lookup fails.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPinLocImage = Utils.findRequiredViewAsType(source, R.id.pinLocImage, "field 'mPinLocImage'", LottieAnimationView.class);
    target.mConfirmButton = Utils.findRequiredViewAsType(source, R.id.button_confirm, "field 'mConfirmButton'", MaterialButton.class);
    target.mPlacesSearchRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_search, "field 'mPlacesSearchRecyclerView'", RecyclerView.class);
    target.mSourceEditText = Utils.findRequiredViewAsType(source, R.id.edt_from, "field 'mSourceEditText'", EditText.class);
    target.mSourceEndLayout = Utils.findRequiredViewAsType(source, R.id.source_end_layout, "field 'mSourceEndLayout'", FrameLayout.class);
    target.mClearSourceTextImageView = Utils.findRequiredViewAsType(source, R.id.clear_source_image_view, "field 'mClearSourceTextImageView'", ImageView.class);
    target.mSourceIndicator = Utils.findRequiredViewAsType(source, R.id.source_indicator, "field 'mSourceIndicator'", CircularProgressIndicator.class);
    target.mDestinationEditText = Utils.findRequiredViewAsType(source, R.id.edt_destination, "field 'mDestinationEditText'", EditText.class);
    target.mDestinationEndLayout = Utils.findRequiredViewAsType(source, R.id.destination_end_layout, "field 'mDestinationEndLayout'", FrameLayout.class);
    target.mClearDestinationTextImageView = Utils.findRequiredViewAsType(source, R.id.clear_destination_image_view, "field 'mClearDestinationTextImageView'", ImageView.class);
    target.mDestinationIndicator = Utils.findRequiredViewAsType(source, R.id.destination_indicator, "field 'mDestinationIndicator'", CircularProgressIndicator.class);
    target.userLocCardView = Utils.findRequiredViewAsType(source, R.id.user_location_cardview, "field 'userLocCardView'", CardView.class);
    target.mSavedPlacesLayout = Utils.findRequiredViewAsType(source, R.id.saved_addresses_layout, "field 'mSavedPlacesLayout'", LinearLayout.class);
    target.mSavedPlacesRecyclerView = Utils.findRequiredViewAsType(source, R.id.saved_addresses_list, "field 'mSavedPlacesRecyclerView'", RecyclerView.class);
    target.mAddPlacesLayout = Utils.findRequiredViewAsType(source, R.id.add_places_layout, "field 'mAddPlacesLayout'", LinearLayoutCompat.class);
  }

  @Override
  public void unbind() {
    ChooseLocationActivity target = this.target;
    // Guards against a second unbind, which would otherwise silently null fields of nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding keeps no reference to the activity afterwards.
    this.target = null;

    // Every field set in the constructor is reset here, so the activity holds no views after
    // unbinding.
    target.mToolbar = null;
    target.mPinLocImage = null;
    target.mConfirmButton = null;
    target.mPlacesSearchRecyclerView = null;
    target.mSourceEditText = null;
    target.mSourceEndLayout = null;
    target.mClearSourceTextImageView = null;
    target.mSourceIndicator = null;
    target.mDestinationEditText = null;
    target.mDestinationEndLayout = null;
    target.mClearDestinationTextImageView = null;
    target.mDestinationIndicator = null;
    target.userLocCardView = null;
    target.mSavedPlacesLayout = null;
    target.mSavedPlacesRecyclerView = null;
    target.mAddPlacesLayout = null;
  }
}
