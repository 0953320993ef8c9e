/*
 * Shows FAQ questions as group rows of an expandable list, each with its answer in a WebView that
 * the row expands and collapses itself. Answers are looked up by question text in childItem. Only
 * the first answer string of a question is rendered, as HTML built by
 * GeneralFunctions.buildHtmlContent. getGroupView rebuilds the answer area on each call: it resets
 * the row to collapsed, puts in a new WebView and wires a tap on the card to toggleLayout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import java.util.HashMap;
import java.util.List;

public class FaqExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groupItem;
	/**
	 * Keyed by the exact question string from groupItem, so two identical questions share one
	 * answer list.
	 */
	private HashMap<String, List<String>> childItem;
	private GeneralFunctions generalFunc;

	public FaqExpandableAdapter(Context context, List<String> groupItem,
			HashMap<String, List<String>> childItem) {
		this.context = context;
		this.groupItem = groupItem;
		this.childItem = childItem;

		// Created once per adapter and used only to wrap answer text as HTML.
		this.generalFunc = new GeneralFunctions(context);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Chains the lookups: group index to question text, question text to answer list, answer
		// list to child index.
		return this.childItem.get(this.groupItem.get(groupPosition)).get(
				childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.help_answers_list_item, null);
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// A question with no map entry counts as zero children instead of throwing. getGroupView
		// relies on this to fall back to an empty answer.
		List<String> answers = this.childItem.get(this.groupItem.get(groupPosition));
		return answers == null ? 0 : answers.size();
	}

	public Object getGroup(int groupPosition) {
		return this.groupItem.get(groupPosition);
	}

	public int getGroupCount() {
		return this.groupItem.size();
	}

	/**
	 * Ids are plain positions, which fits hasStableIds returning false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// Mở/đóng phần trả lời và đổi icon chỉ báo
	private static void toggleLayout(LinearLayout contentLayout, ImageView expandImage, View toggleView) {
		// Container visibility is the only expand state. It is lost whenever getGroupView rebinds
		// the row, because the row always starts collapsed.
		if(contentLayout.getVisibility() == View.GONE) {
			expandImage.setImageResource(R.drawable.ic_expand_less);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			expandImage.setImageResource(R.drawable.ic_expand_more);
			contentLayout.setVisibility(View.GONE);
		}
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.questions_answer_list_header, null);
		}
		TextView questionTxt = convertView.findViewById(R.id.questionTxt);
		questionTxt.setText(headerTitle);
		final ImageView indicatorImg = convertView.findViewById(R.id.indicatorImg);
		LinearLayout container = convertView.findViewById(R.id.container);
		// Each bind collapses the row and resets the indicator, since a recycled convertView may
		// have been left expanded.
		container.setVisibility(View.GONE);
		indicatorImg.setImageResource(R.drawable.ic_expand_more);
		final CardView dataArea = convertView.findViewById(R.id.datarea);
		// A new WebView is made on each bind and replaces whatever the container held, so a
		// recycled row never shows the previous question's answer.
		final WebView answerTxt = new WebView(context);
		answerTxt.setVerticalScrollBarEnabled(false);
		answerTxt.setLongClickable(false);
		answerTxt.setHapticFeedbackEnabled(false);
		container.removeAllViewsInLayout();
		container.addView(answerTxt);
		// Only child 0 is shown. A question with no answers loads an empty string into the HTML
		// wrapper.
		String answer = getChildrenCount(groupPosition) > 0 ? (String) getChild(groupPosition, 0) : "";
		// A null base URL with text/html and UTF-8 loads the built string directly as page
		// content.
		answerTxt.loadDataWithBaseURL(null, this.generalFunc.buildHtmlContent(answerTxt.getContext(), answer), "text/html", "UTF-8", null);
		// The tap is handled by the card's own listener, which toggles the container in place
		// rather than through the list's group expansion.
		dataArea.setOnClickListener(v -> toggleLayout(container, indicatorImg, v));
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
