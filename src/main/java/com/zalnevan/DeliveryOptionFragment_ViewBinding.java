/*
 * Injects the views of an inflated layout into the fields of DeliveryOptionFragment and clears
 * them again on unbind. The constructor looks up each id in the given view and casts it to the
 * field's declared type. ButterKnife's findRequiredViewAsType throws if an id is missing or has
 * another type, so the layout must contain all eleven views. Calling unbind once the views are no
 * longer needed stops the fragment from holding them.
 */
package com.zalnevan;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;

import com.goviet.passenger.R;
import com.ui.editBox.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.Utils;

public class DeliveryOptionFragment_ViewBinding implements Unbinder {

    /**
     * Held only between construction and unbind, which sets it to null.
     */
    private DeliveryOptionFragment target;

    public DeliveryOptionFragment_ViewBinding(DeliveryOptionFragment target, View source) {
        this.target = target;

        // The quoted description only feeds the exception message, naming which field failed to
        // bind.
        target.edtNote = Utils.findRequiredViewAsType(source, R.id.edtNote, "field 'edtNote'", MaterialEditText.class);
        target.addedPhotoFrame1 = Utils.findRequiredViewAsType(source, R.id.addedPhotoFrame1, "field 'addedPhotoFrame1'", FrameLayout.class);
        target.addedPhoto1 = Utils.findRequiredViewAsType(source, R.id.addedPhoto1, "field 'addedPhoto1'", ImageView.class);
        target.removeAddedPhoto1 = Utils.findRequiredViewAsType(source, R.id.removeAddedPhoto1, "field 'removeAddedPhoto1'", CircleImageView.class);
        target.addedPhotoFrame2 = Utils.findRequiredViewAsType(source, R.id.addedPhotoFrame2, "field 'addedPhotoFrame2'", FrameLayout.class);
        target.addedPhoto2 = Utils.findRequiredViewAsType(source, R.id.addedPhoto2, "field 'addedPhoto2'", ImageView.class);
        target.removeAddedPhoto2 = Utils.findRequiredViewAsType(source, R.id.removeAddedPhoto2, "field 'removeAddedPhoto2'", CircleImageView.class);
        target.selectPhoto = Utils.findRequiredViewAsType(source, R.id.selectPhoto, "field 'selectPhoto'", LinearLayout.class);
        target.getBillCheckBox = Utils.findRequiredViewAsType(source, R.id.getBillCheckBox, "field 'getBillCheckBox'", CheckBox.class);
        target.needFillTax = Utils.findRequiredViewAsType(source, R.id.needFillTax, "field 'needFillTax'", TextView.class);
        target.btnDone = Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", AppCompatButton.class);
    }

    @Override
    public void unbind() {
        // Drops the reference to the fragment and clears the view fields that were assigned on it.
        DeliveryOptionFragment target = this.target;
        this.target = null;
        // A second unbind finds the target already null and returns here, so repeated calls do
        // nothing.
        if (target == null) {
            return;
        }
        target.edtNote = null;
        target.addedPhotoFrame1 = null;
        target.addedPhoto1 = null;
        target.removeAddedPhoto1 = null;
        target.addedPhotoFrame2 = null;
        target.addedPhoto2 = null;
        target.removeAddedPhoto2 = null;
        target.selectPhoto = null;
        target.getBillCheckBox = null;
        target.needFillTax = null;
        target.btnDone = null;
    }
}
