/*
 * Connects UserVerificationActivity's view fields to its layout, as ButterKnife does. The
 * constructor finds each view in source by its id and assigns it to the matching activity field;
 * unbind sets those fields back to null. findRequiredViewAsType fails, naming the quoted field,
 * when a view is missing or has another type, so every id listed must exist in the inflated layout
 * with that type.
 */
package com.gv.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.goviet.passenger.R;

import butterknife.internal.Utils;

public class UserVerificationActivity_ViewBinding implements Unbinder {
    /**
     * Kept until unbind; becoming null marks the binding as cleared.
     */
    private UserVerificationActivity target;

    public UserVerificationActivity_ViewBinding(UserVerificationActivity target, View source) {
        this.target = target;

        // Each id here must match the @BindView id on the activity field and the view in
        // activity_user_verification; a field added on one side needs a line on the other.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.actionHolder1 = Utils.findRequiredViewAsType(source, R.id.actionHolder1, "field 'actionHolder1'", RelativeLayout.class);
        target.docActionImg1 = Utils.findRequiredViewAsType(source, R.id.docActionImg1, "field 'docActionImg1'", ImageView.class);
        target.docActionDesc1 = Utils.findRequiredViewAsType(source, R.id.docActionDesc1, "field 'docActionDesc1'", TextView.class);
        target.docImgView1 = Utils.findRequiredViewAsType(source, R.id.docImgView1, "field 'docImgView1'", ImageView.class);
        target.docDescView1 = Utils.findRequiredViewAsType(source, R.id.docDescView1, "field 'docDescView1'", TextView.class);
        target.actionHolder2 = Utils.findRequiredViewAsType(source, R.id.actionHolder2, "field 'actionHolder2'", RelativeLayout.class);
        target.docActionImg2 = Utils.findRequiredViewAsType(source, R.id.docActionImg2, "field 'docActionImg2'", ImageView.class);
        target.docActionDesc2 = Utils.findRequiredViewAsType(source, R.id.docActionDesc2, "field 'docActionDesc2'", TextView.class);
        target.docImgView2 = Utils.findRequiredViewAsType(source, R.id.docImgView2, "field 'docImgView2'", ImageView.class);
        target.docDescView2 = Utils.findRequiredViewAsType(source, R.id.docDescView2, "field 'docDescView2'", TextView.class);
        target.actionHolder3 = Utils.findRequiredViewAsType(source, R.id.actionHolder3, "field 'actionHolder3'", RelativeLayout.class);
        target.docActionImg3 = Utils.findRequiredViewAsType(source, R.id.docActionImg3, "field 'docActionImg3'", ImageView.class);
        target.docActionDesc3 = Utils.findRequiredViewAsType(source, R.id.docActionDesc3, "field 'docActionDesc3'", TextView.class);
        target.docImgView3 = Utils.findRequiredViewAsType(source, R.id.docImgView3, "field 'docImgView3'", ImageView.class);
        target.docDescView3 = Utils.findRequiredViewAsType(source, R.id.docDescView3, "field 'docDescView3'", TextView.class);
    }

    @Override
    public void unbind() {
        UserVerificationActivity target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to the views of this layout.
        target.toolbar = null;
        target.actionHolder1 = null;
        target.docActionImg1 = null;
        target.docActionDesc1 = null;
        target.docImgView1 = null;
        target.docDescView1 = null;
        target.actionHolder2 = null;
        target.docActionImg2 = null;
        target.docActionDesc2 = null;
        target.docImgView2 = null;
        target.docDescView2 = null;
        target.actionHolder3 = null;
        target.docActionImg3 = null;
        target.docActionDesc3 = null;
        target.docImgView3 = null;
        target.docDescView3 = null;
    }
}
