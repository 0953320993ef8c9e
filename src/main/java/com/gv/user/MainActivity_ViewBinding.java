/*
 * Stores 23 views from MainActivity's window into its fields, and later clears them. The
 * one-argument constructor searches from the window's decor view, so it finds the views only after
 * the content has been set; the two-argument form accepts any root view. unbind nulls the same
 * fields and the binding's own target, and can run only once.
 */
package com.gv.user;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.goviet.passenger.R;
import com.ui.SelectableRoundedImageView;

/**
 * ButterKnife binding for MainActivity. Every id must exist in activity_main with a matching
 * type, or the lookup throws.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the top of the whole window, so the ids from the content layout are found
    // beneath it.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.backCardView = Utils.findRequiredViewAsType(source, R.id.backCardView, "field 'backCardView'", CardView.class);
    // otherArea, deliverArea and rideArea use findRequiredView with no class check, so those
    // fields are plain View and only need the id to exist.
    target.otherArea = Utils.findRequiredView(source, R.id.otherArea, "field 'otherArea'");
    target.dragView = Utils.findRequiredViewAsType(source, R.id.dragView, "field 'dragView'", LinearLayoutCompat.class);
    target.dragView1 = Utils.findRequiredViewAsType(source, R.id.dragView1, "field 'dragView1'", FrameLayout.class);
    // The layout must declare SelectableRoundedImageView or a subclass for these ids, since the
    // class check rejects a plain ImageView.
    target.otherImageView = Utils.findRequiredViewAsType(source, R.id.otherImageView, "field 'otherImageView'", SelectableRoundedImageView.class);
    target.otherImageViewsel = Utils.findRequiredViewAsType(source, R.id.otherImageViewsel, "field 'otherImageViewsel'", SelectableRoundedImageView.class);
    target.tvOther = Utils.findRequiredViewAsType(source, R.id.tvOther, "field 'tvOther'", TextView.class);
    // userLocBtnImgView is bound as a LinearLayout, so the view with that id in the layout must be
    // a LinearLayout or a subclass of it.
    target.userLocBtnImgView = Utils.findRequiredViewAsType(source, R.id.userLocBtnImgView, "field 'userLocBtnImgView'", LinearLayout.class);
    target.imgSource = Utils.findRequiredViewAsType(source, R.id.imgSource, "field 'imgSource'", ImageView.class);
    target.imgDest = Utils.findRequiredViewAsType(source, R.id.imgDest, "field 'imgDest'", ImageView.class);
    target.deliverImgView = Utils.findRequiredViewAsType(source, R.id.deliverImgView, "field 'deliverImgView'", SelectableRoundedImageView.class);
    target.deliverImgViewsel = Utils.findRequiredViewAsType(source, R.id.deliverImgViewsel, "field 'deliverImgViewsel'", SelectableRoundedImageView.class);
    target.deliverArea = Utils.findRequiredView(source, R.id.deliverArea, "field 'deliverArea'");
    target.rideImgView = Utils.findRequiredViewAsType(source, R.id.rideImgView, "field 'rideImgView'", SelectableRoundedImageView.class);
    target.rideImgViewsel = Utils.findRequiredViewAsType(source, R.id.rideImgViewsel, "field 'rideImgViewsel'", SelectableRoundedImageView.class);
    target.tvDeliver = Utils.findRequiredViewAsType(source, R.id.tvDeliver, "field 'tvDeliver'", TextView.class);
    target.ivDeliver = Utils.findRequiredViewAsType(source, R.id.ivDeliver, "field 'ivDeliver'", ImageView.class);
    target.tvRide = Utils.findRequiredViewAsType(source, R.id.tvRide, "field 'tvRide'", TextView.class);
    target.rideArea = Utils.findRequiredView(source, R.id.rideArea, "field 'rideArea'");
    // mainArea and dragView are androidx LinearLayoutCompat, which is not an
    // android.widget.LinearLayout, and must be declared as that class or a subclass in the layout.
    target.mainArea = Utils.findRequiredViewAsType(source, R.id.mainArea, "field 'mainArea'", LinearLayoutCompat.class);
    target.pinImgView = Utils.findRequiredViewAsType(source, R.id.pinImgView, "field 'pinImgView'", ImageView.class);
    target.emeTapImgView = Utils.findRequiredViewAsType(source, R.id.emeTapImgView, "field 'emeTapImgView'", LinearLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mainContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each of the 23 fields set in the constructor; a field added there needs its own line
    // here.
    target.backCardView = null;
    target.otherArea = null;
    target.dragView = null;
    target.dragView1 = null;
    target.otherImageView = null;
    target.otherImageViewsel = null;
    target.tvOther = null;
    target.userLocBtnImgView = null;
    target.imgSource = null;
    target.imgDest = null;
    target.deliverImgView = null;
    target.deliverImgViewsel = null;
    target.deliverArea = null;
    target.rideImgView = null;
    target.rideImgViewsel = null;
    target.tvDeliver = null;
    target.ivDeliver = null;
    target.tvRide = null;
    target.rideArea = null;
    target.mainArea = null;
    target.pinImgView = null;
    target.emeTapImgView = null;
    target.mainContent = null;
  }
}
