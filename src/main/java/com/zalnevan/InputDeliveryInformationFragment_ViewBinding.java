/*
 * Binds the delivery-information fragment's views to its fields and clears them again. The
 * constructor looks up each view in source by id, checks its type and stores it in the target.
 * unbind nulls the same fields and forgets the target, so calling unbind a second time throws.
 */
package com.zalnevan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.google.android.material.chip.ChipGroup;
import com.goviet.passenger.R;
import com.ui.LabeledTextInputLayout;
import com.ui.editBox.MaterialEditText;

public class InputDeliveryInformationFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is how a repeated unbind is detected.
     */
    private InputDeliveryInformationFragment target;

    @UiThread
    public InputDeliveryInformationFragment_ViewBinding(InputDeliveryInformationFragment target, View source) {
        this.target = target;

        target.edtName = Utils.findRequiredViewAsType(source, R.id.edtName, "field 'edtName'", LabeledTextInputLayout.class);
        target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edtPhone, "field 'edtPhone'", LabeledTextInputLayout.class);
        target.edtCOD = Utils.findRequiredViewAsType(source, R.id.edtCOD, "field 'edtCOD'", MaterialEditText.class);
        target.codNoteText = Utils.findRequiredViewAsType(source, R.id.codNoteText, "field 'codNoteText'", TextView.class);
        target.edtDescription = Utils.findRequiredViewAsType(source, R.id.edtDescription, "field 'edtDescription'", LabeledTextInputLayout.class);
        // Field and id names do not always match: edtWeight comes from selectWeight, locationImage
        // from leading_image_view, shortAddress from main_address and fullAddress from address.
        target.edtWeight = Utils.findRequiredViewAsType(source, R.id.selectWeight, "field 'edtWeight'", LabeledTextInputLayout.class);
        target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btnContinue, "field 'btnContinue'", AppCompatButton.class);
        target.locationHolder = Utils.findRequiredViewAsType(source, R.id.locationHolder, "field 'locationHolder'", ConstraintLayout.class);
        target.locationImage = Utils.findRequiredViewAsType(source, R.id.leading_image_view, "field 'locationImage'", ImageView.class);
        target.shortAddress = Utils.findRequiredViewAsType(source, R.id.main_address, "field 'shortAddress'", TextView.class);
        target.fullAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'fullAddress'", TextView.class);
        target.noAddress = Utils.findRequiredViewAsType(source, R.id.no_address, "field 'noAddress'", TextView.class);
        target.errorLocationNotInput = Utils.findRequiredViewAsType(source, R.id.errorLocationNotInput, "field 'errorLocationNotInput'", TextView.class);
        // selectCategoryGroup is the category_chip_group ChipGroup, and errorCategoryInput is read
        // from inputCategoryError.
        target.selectCategoryGroup = Utils.findRequiredViewAsType(source, R.id.category_chip_group, "field 'selectCategoryGroup'", ChipGroup.class);
        target.errorInvalidCOD = Utils.findRequiredViewAsType(source, R.id.errorInvalidCOD, "field 'errorInvalidCOD'", TextView.class);
        target.errorCategoryInput = Utils.findRequiredViewAsType(source, R.id.inputCategoryError, "field 'errorCategoryInput'", TextView.class);
        target.mPackageDetailLayout = Utils.findRequiredViewAsType(source, R.id.package_detail_layout, "field 'mPackageDetailLayout'", LinearLayout.class);
    }

    @Override
    @UiThread
    public void unbind() {
        InputDeliveryInformationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared first; afterwards every bound field of the fragment is null and
        // must not be used until a new binding is made.
        this.target = null;

        target.edtName = null;
        target.edtPhone = null;
        target.edtCOD = null;
        target.codNoteText = null;
        target.edtDescription = null;
        target.edtWeight = null;
        target.btnContinue = null;
        target.locationHolder = null;
        target.locationImage = null;
        target.shortAddress = null;
        target.fullAddress = null;
        target.noAddress = null;
        target.errorLocationNotInput = null;
        target.selectCategoryGroup = null;
        target.errorInvalidCOD = null;
        target.errorCategoryInput = null;
        target.mPackageDetailLayout = null;
    }
}
