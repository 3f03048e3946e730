/*
 * A debug screen for previewing markup rendered by CustomHtml.fromHtml in a text view. Text typed
 * into the editor, or fetched as the result data of a GET to a typed URL, is rendered only when
 * Apply runs; the load path fills the editor and then clicks Apply itself. Each button is enabled
 * only while its input field is non-empty, and initData seeds the editor with sample markup.
 */
package com.syvemex.truspertips.debug;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.api.RetrofitApi;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.CustomHtml;
import com.syvemex.truspertips.utils.TrusperUtils;

import retrofit2.Call;
import retrofit2.Response;

public class DebugHtmlFragment extends DebugToolBaseFragment {
    protected EditText editText;
    protected EditText urlEdit;
    protected TextView textView;
    protected Button applyButton;
    protected Button loadButton;

    @Override
    protected void createButtons() {
        super.createButtons();
        urlEdit = createEditText("http://192.168.31.5:9000/test.txt");
        loadButton = createButton("Load Url", v -> {
            String url = urlEdit.getText().toString().trim();
            if (URLUtil.isNetworkUrl(url)) {
                RetrofitApi marketPlaceApi = ApiFactory.getTeapotApi(RetrofitApi.class);
                // The whole typed URL is passed as the request target with the other two arguments
                // null; the body's result data is used as the markup.
                Call<MarketPlaceHttpResponseResult> result = marketPlaceApi.get(url, null, null);
                result.enqueue(new BasicHttpResultResponseCallback<Object>(getFragment()) {
                    @Override
                    protected void parseResponse(Response<MarketPlaceHttpResponseResult> response) {
                        MarketPlaceHttpResponseResult result = response.body();
                        if (result != null) {
                            String data = result.getResultData();
                            // A null body or empty result data leaves the editor and the rendered
                            // view unchanged.
                            if (!TextUtils.isEmpty(data)) {
                                // Show the loaded html and render it right away
                                editText.post(() -> {
                                    editText.setText(data);
                                    applyButton.performClick();
                                });
                            }
                        }
                    }
                });
            } else {
                TrusperUtils.showDebugToast("Not a url");
            }
        });
        // The load lambda above reads editText and applyButton only when it runs, so creating them
        // after it is fine.
        editText = createEditText("html tag");
        // Apply reads the editor text at click time, so it renders whatever is there, typed or
        // loaded.
        applyButton = createButton("Apply", v -> {
            textView.setText(CustomHtml.fromHtml(editText.getText().toString()));
        });
        textView = createTextView("");
        textView.setTextSize(16);
        // This watcher is attached after the URL field was prefilled, so it does not run for that
        // initial text; it only reacts to later edits.
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    loadButton.setEnabled(true);
                } else {
                    loadButton.setEnabled(false);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    applyButton.setEnabled(true);
                } else {
                    applyButton.setEnabled(false);
                }
            }
        });
        // The registered action hands the current rendered text, spans included, to seeDebugData.
        DebugTools.setViewDebug(textView, v -> {
            DebugTools.seeDebugData(getContext(), textView.getText());
        }, "");
    }

    @Override
    protected void initData() {
        super.initData();
        // Setting the text fires the editor watcher and enables Apply, but nothing is rendered
        // until Apply is clicked; the nested scale tags show how scales combine, 2 times 0.5.
        editText.setText("<sp18>18sp</sp18><br/>\n" +
                "<scale0.5>Scale 0.5</scale0.5><br/>\n" +
                "<scale2>Scale 2</scale2><br/>\n" +
                "<scale2><scale0.5>Scale 2*0.5</scale0.5></scale2><br/>\n" +
                "<bullet> Completion of the eNurse check-up program consistent use of medication for 60 days. </bullet>");
    }
}
