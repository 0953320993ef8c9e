/*
 * Shows a plain screen with a back icon and a hotline line, whose text is built by putting a
 * looked-up phone number label into a string resource and rendering the result as HTML.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

public class ThuexeActivity extends AppCompatActivity {

    GeneralFunctions generalFunctions;

    private ImageView backImageView;
    private TextView hotLineTextView;

    /**
     * Matches the View.OnClickListener shape, so it can be passed as a method reference; the
     * clicked view is ignored.
     */
    private void goBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thuexe);
        generalFunctions = new GeneralFunctions(ThuexeActivity.this);
        backImageView = findViewById(R.id.backImgView);
        backImageView.setOnClickListener(this::goBack);

        hotLineTextView = findViewById(R.id.tv_call_hotLine);
        String hotLineTemplate = getString(R.string.call_hotline);
        // The call_hotline resource must hold a format specifier that takes one argument. The
        // LBL_PHONENUMBER_RENTCAR label fills it, looked up with an empty default.
        String hotLineTemplateHtml = String.format(hotLineTemplate, generalFunctions.getLabel("", "LBL_PHONENUMBER_RENTCAR"));
        // Html.fromHtml turns any tags in the formatted text into styled spans before display.
        hotLineTextView.setText(Html.fromHtml(hotLineTemplateHtml));
    }
}
