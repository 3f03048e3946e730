// Stand-in for MPAndroidChart: the chart description text, drawn at the bottom right when enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    /**
     * Starts empty, so nothing is drawn until text is set; the library's description starts with a
     * default label.
     */
    private String text = "";

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
