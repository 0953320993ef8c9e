/*
 * Shows FAQ categories fetched from getFAQ in a list, switches to one category's questions and
 * answers when a category is tapped, and switches back on Back. loadFaq stores each category in
 * two places at the same index: its title in categories for the adapter, and its raw Questions
 * JSON text in categoryQuestions. onCategoryClicked parses that text only when the category is
 * opened. The two lists share one area: onCategoryClicked hides categoryList and shows faqList,
 * and onBackPressed reverses that before letting the superclass handle Back.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.adapters.CategoryHelpAdapter;
import app.adapters.FaqExpandableAdapter;
import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Help (the account menu's support item): the FAQ categories from getFAQ, a category's questions
 * with their answers, and below them the contact form of ContactUsActivity for anything else.
 */
public class HelpActivity extends ContactUsActivity implements CategoryHelpAdapter.CategoryClickListener {
    /**
     * Each row holds only the vTitle key; index i here matches index i in categoryQuestions.
     */
    private final ArrayList<HashMap<String, String>> categories = new ArrayList<>();
    /** Each category's question list, as the JSON text the server sent. */
    private final ArrayList<String> categoryQuestions = new ArrayList<>();
    private RecyclerView categoryList;
    private ExpandableListView faqList;

    @Override
    protected int getLayoutId() {
        // activity_help must contain titleTxt, helpCategoryList and faqList, which onCreate looks
        // up.
        return R.layout.activity_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.titleTxt)).setText(generalFunctions.getLabel(getString(R.string.title_help), "LBL_HEADER_HELP_TXT"));
        categoryList = findViewById(R.id.helpCategoryList);
        faqList = findViewById(R.id.faqList);
        // The adapter is given the categories list itself, so rows that loadFaq appends appear
        // once notifyDataSetChanged is called.
        CategoryHelpAdapter adapter = new CategoryHelpAdapter(this, categories, generalFunctions);
        adapter.setOnCategoryClickListener(this);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(adapter);
        loadFaq();
    }

    private void loadFaq() {
        disposables.add(apiService.getFAQ(generalFunctions.getMemberId(), AppConstants.APP_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        // An empty body or a false status ends here silently, leaving the category
                        // list empty with no error shown; only a failed request reaches onError.
                        if (TextUtils.isEmpty(response) || !GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
                            return;
                        }
                        JSONArray rows = GeneralFunctions.getJsonArray(AppConstants.MESSAGE_KEY, response);
                        // A missing or non-array message leaves rows null, and the loop body never
                        // runs.
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            // getJsonValue takes JSON text, so the row object is turned back into
                            // a string for each lookup.
                            JSONObject row = GeneralFunctions.getJsonObject(rows, i);
                            HashMap<String, String> category = new HashMap<>();
                            category.put("vTitle", GeneralFunctions.getJsonValue("vTitle", row.toString()));
                            categories.add(category);
                            // Questions is kept as text and parsed in onCategoryClicked each time
                            // the category is opened.
                            categoryQuestions.add(GeneralFunctions.getJsonValue("Questions", row.toString()));
                        }
                        categoryList.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /** Shows the category's questions in place of the categories; Back returns to them. */
    @Override
    public void onCategoryClicked(int position) {
        // position comes from the category adapter and indexes categoryQuestions, which loadFaq
        // filled in step with categories.
        List<String> questions = new ArrayList<>();
        HashMap<String, List<String>> answers = new HashMap<>();
        // If getJsonArray returns null, no questions are added and the opened list is empty.
        JSONArray rows = GeneralFunctions.getJsonArray(categoryQuestions.get(position));
        for (int i = 0; rows != null && i < rows.length(); i++) {
            String row = GeneralFunctions.getJsonObject(rows, i).toString();
            String question = GeneralFunctions.getJsonValue("vTitle", row);
            String answer = GeneralFunctions.getJsonValue("tAnswer", row);
            questions.add(question);
            // A question with an empty answer gets no entry in answers, so nothing appears under
            // it. Because the map is keyed by title, two questions with the same title share
            // whichever answer came last.
            if (!TextUtils.isEmpty(answer)) {
                answers.put(question, Collections.singletonList(answer));
            }
        }
        // A new adapter is built on each tap, replacing the one from any category opened earlier.
        faqList.setAdapter(new FaqExpandableAdapter(this, questions, answers));
        categoryList.setVisibility(View.GONE);
        faqList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While questions are shown, Back only returns to the categories and is consumed; from the
        // categories it goes on to the superclass handling.
        if (faqList.getVisibility() == View.VISIBLE) {
            faqList.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }
}
