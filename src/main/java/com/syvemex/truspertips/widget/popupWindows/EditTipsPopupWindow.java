/*
 * Builds a bottom menu of tip actions in which each item is registered under its own resource id.
 * That same id is used later to attach a click listener or change the item's visibility. The
 * constructor adds twelve items and hides nine of them, so only Edit Tip, Who Can See This and
 * Delete Tip show until the caller reveals more. Callers set listeners and visibilities after
 * construction and before showing the menu. The item texts are fixed, except the who-can-see text,
 * which setLayoutWhoCanSee can rewrite.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.R;

/**
 * Menu of actions on the user's own tip (edit, tags, who can see it, delete) and the moderator
 * actions (promote, reassign, hide/unhide, mark/unmark, feature/unfeature, hidden until turned
 * on). Each item keeps its view id, so one click handler can tell them apart.
 */
public class EditTipsPopupWindow extends BottomMenuBasicPopupWindow {

    public EditTipsPopupWindow(Context context) {
        super(context);
        setTitleVisible(false);
        setButtonTextColor(0xff0082fa);
        addMenu(R.id.layoutEditTip, "Edit Tip", null);
        addMenu(R.id.layoutEditTags, "Edit Tags", null);
        addMenu(R.id.layoutWhoCanSee, "Who Can See This", null);
        addMenu(R.id.layoutPromote, "Promote", null);
        addMenu(R.id.layoutReassign, "Reassign", null);
        addMenu(R.id.layoutHide, "Hide", null);
        addMenu(R.id.layoutUnhide, "Unhide", null);
        addMenu(R.id.layoutMark, "Mark", null);
        addMenu(R.id.layoutUnmark, "Unmark", null);
        addMenu(R.id.layoutSetAsFeatured, "Set as Featured", null);
        addMenu(R.id.layoutUnsetAsFeatured, "Unset as Featured", null);
        addMenu(R.id.layoutDeleteTip, "Delete Tip", null);
        // Every id in this list starts GONE, and giving these items a listener does not show them;
        // they appear only when their visibility setter is called. Promote has no visibility
        // setter in this class.
        for (int id : new int[]{R.id.layoutEditTags, R.id.layoutPromote, R.id.layoutReassign, R.id.layoutHide,
                R.id.layoutUnhide, R.id.layoutMark, R.id.layoutUnmark, R.id.layoutSetAsFeatured,
                R.id.layoutUnsetAsFeatured}) {
            setMenuVisibility(id, View.GONE);
        }
    }

    public void setEditTipClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutEditTip, l);
    }

    public void setEditTagsClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutEditTags, l);
        // Unlike the other listener setters, this one also shows its item; a later
        // setEditTagsVisibility(View.GONE) can still hide it.
        setMenuVisibility(R.id.layoutEditTags, View.VISIBLE);
    }

    public void setWhoCanSeeClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutWhoCanSee, l);
    }

    public void setDeleteTipClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutDeleteTip, l);
    }

    public void setPromoteClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutPromote, l);
    }

    public void setReassignClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutReassign, l);
    }

    public void setHideClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutHide, l);
    }

    public void setUnhideClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutUnhide, l);
    }

    public void setMarkClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutMark, l);
    }

    public void setUnmarkClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutUnmark, l);
    }

    public void setSetAsFeaturedClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutSetAsFeatured, l);
    }

    public void setUnsetAsFeaturedClickListener(View.OnClickListener l) {
        setMenuListener(R.id.layoutUnsetAsFeatured, l);
    }

    /**
     * The visibility setters take View.VISIBLE, View.INVISIBLE or View.GONE and pass the value
     * unchanged to the item with the matching id.
     */
    public void setEditTipVisibility(int visibility) {
        setMenuVisibility(R.id.layoutEditTip, visibility);
    }

    public void setEditTagsVisibility(int visibility) {
        setMenuVisibility(R.id.layoutEditTags, visibility);
    }

    public void setReassignVisibility(int visibility) {
        setMenuVisibility(R.id.layoutReassign, visibility);
    }

    public void setHideVisibility(int visibility) {
        setMenuVisibility(R.id.layoutHide, visibility);
    }

    public void setUnhideVisibility(int visibility) {
        setMenuVisibility(R.id.layoutUnhide, visibility);
    }

    public void setMarkVisibility(int visibility) {
        setMenuVisibility(R.id.layoutMark, visibility);
    }

    public void setUnmarkVisibility(int visibility) {
        setMenuVisibility(R.id.layoutUnmark, visibility);
    }

    public void setSetAsFeaturedVisibility(int visibility) {
        setMenuVisibility(R.id.layoutSetAsFeatured, visibility);
    }

    public void setUnsetAsFeaturedVisibility(int visibility) {
        setMenuVisibility(R.id.layoutUnsetAsFeatured, visibility);
    }

    /** Text of the "who can see" item, e.g. publish or unpublish. */
    public void setLayoutWhoCanSee(String text) {
        // The item is looked up by id inside menuLayout. The text changes only when the view found
        // is a TextView; otherwise the call does nothing.
        View item = menuLayout.findViewById(R.id.layoutWhoCanSee);
        if (item instanceof android.widget.TextView) {
            ((android.widget.TextView) item).setText(text);
        }
    }
}
