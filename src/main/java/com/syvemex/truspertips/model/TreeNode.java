/*
 * A node of the topic tree: a TopicModel, its children and a checked flag. JSON restores only
 * checked; model and childs come through setters.
 */
package com.syvemex.truspertips.model;

import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

public class TreeNode implements Serializable {
    private List<TopicModel> childs;
    private TopicModel model;
    private boolean checked;

    public TreeNode() {
    }

    public TreeNode(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing or non-boolean values keep false.
        this.checked = json.optBoolean("checked", this.checked);
    }

    public List<TopicModel> getChilds() {
        return childs;
    }

    /** Takes any list; the old topic screens pass an empty list of tree nodes to start with. */
    @SuppressWarnings("unchecked")
    public void setChilds(List<?> childs) {
        // The cast is unchecked, so the list is stored as passed whatever its element type;
        // nothing is checked until an element is read.
        this.childs = (List<TopicModel>) childs;
    }

    public TopicModel getModel() {
        return model;
    }

    public void setModel(TopicModel model) {
        this.model = model;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
