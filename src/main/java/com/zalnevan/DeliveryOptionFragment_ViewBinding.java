package com.zalnevan;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.f_2;

import butterknife.Unbinder;

import com.goviet.passenger.R;
import com.ui.editBox.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import binding.ViewBinder;

public class DeliveryOptionFragment_ViewBinding implements Unbinder {

    private DeliveryOptionFragment target;

    public DeliveryOptionFragment_ViewBinding(DeliveryOptionFragment target, View source) {
        this.target = target;

        target.edtNote = ViewBinder.findRequiredViewAsType(source, R.id.edtNote, "field 'edtNote'", MaterialEditText.class);
        target.addedPhotoFrame1 = ViewBinder.findRequiredViewAsType(source, R.id.addedPhotoFrame1, "field 'addedPhotoFrame1'", FrameLayout.class);
        target.addedPhoto1 = ViewBinder.findRequiredViewAsType(source, R.id.addedPhoto1, "field 'addedPhoto1'", ImageView.class);
        target.removeAddedPhoto1 = ViewBinder.findRequiredViewAsType(source, R.id.removeAddedPhoto1, "field 'removeAddedPhoto1'", CircleImageView.class);
        target.addedPhotoFrame2 = ViewBinder.findRequiredViewAsType(source, R.id.addedPhotoFrame2, "field 'addedPhotoFrame2'", FrameLayout.class);
        target.addedPhoto2 = ViewBinder.findRequiredViewAsType(source, R.id.addedPhoto2, "field 'addedPhoto2'", ImageView.class);
        target.removeAddedPhoto2 = ViewBinder.findRequiredViewAsType(source, R.id.removeAddedPhoto2, "field 'removeAddedPhoto2'", CircleImageView.class);
        target.selectPhoto = ViewBinder.findRequiredViewAsType(source, R.id.selectPhoto, "field 'selectPhoto'", LinearLayout.class);
        target.getBillCheckBox = ViewBinder.findRequiredViewAsType(source, R.id.getBillCheckBox, "field 'getBillCheckBox'", CheckBox.class);
        target.needFillTax = ViewBinder.findRequiredViewAsType(source, R.id.needFillTax, "field 'needFillTax'", TextView.class);
        target.btnDone = ViewBinder.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", f_2.class);
    }

    @Override
    public void unbind() {
        // This only drops the reference to the fragment. The view fields that were assigned on the
        // fragment keep their values.
        target = null;
    }
}
