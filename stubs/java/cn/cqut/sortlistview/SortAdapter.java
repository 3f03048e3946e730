// Stand-in for the cn.cqut sortlistview contact list: lists the phone's contacts sorted by first letter, with
// a letter header at the start of each letter and an invite button per row.
package cn.cqut.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A row click or a tap on its invite button calls back with the contact id, the position and the
 * contact's name.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private final boolean selectMode;
    private final boolean emailMode;
    private List<SortModel> allContacts = new ArrayList<>();
    private List<SortModel> list = new ArrayList<>();
    private ConstractsCallBackAdd callback;

    public SortAdapter(Context context, boolean selectMode) {
        this(context, selectMode, false);
    }

    /**
     * @param selectMode kept for callers; rows look the same either way
     * @param emailMode list the contacts that have an email address instead of those with a phone
     */
    public SortAdapter(Context context, boolean selectMode, boolean emailMode) {
        this.context = context;
        this.selectMode = selectMode;
        this.emailMode = emailMode;
    }

    public void setCallback(ConstractsCallBackAdd callback) {
        this.callback = callback;
    }

    /**
     * Reads the contacts through the provider and sorts them; loads once unless forceReload.
     */
    public void initDefault(Context context, boolean forceReload) {
        if (!allContacts.isEmpty() && !forceReload) {
            return;
        }
        List<SortModel> contacts = ContactsUtils.getInstance(context).getContacts(emailMode);
        for (SortModel model : contacts) {
            model.setSortLetters(sortLetterOf(model.getName()));
        }
        Collections.sort(contacts, (a, b) -> {
            boolean aOther = "#".equals(a.getSortLetters());
            boolean bOther = "#".equals(b.getSortLetters());
            if (aOther != bOther) {
                return aOther ? 1 : -1;
            }
            int byLetter = a.getSortLetters().compareTo(b.getSortLetters());
            return byLetter != 0 ? byLetter : a.getName().compareToIgnoreCase(b.getName());
        });
        allContacts = contacts;
        list = new ArrayList<>(contacts);
        notifyDataSetChanged();
    }

    public List<SortModel> getList() {
        return list;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /**
     * Keeps the contacts whose name, number or email contains the text; empty text shows all.
     */
    public void filterData(String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            updateListView(new ArrayList<>(allContacts));
            return;
        }
        String key = filterStr.toLowerCase(Locale.US);
        List<SortModel> filtered = new ArrayList<>();
        for (SortModel model : allContacts) {
            if (model.getName().toLowerCase(Locale.US).contains(key) || contains(model.getPhones(), key)
                    || contains(model.getEmails(), key)) {
                filtered.add(model);
            }
        }
        updateListView(filtered);
    }

    private static boolean contains(List<String> values, String key) {
        for (String value : values) {
            if (value.toLowerCase(Locale.US).contains(key)) {
                return true;
            }
        }
        return false;
    }

    static String sortLetterOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String first = name.trim().isEmpty() ? "#" : name.trim().substring(0, 1).toUpperCase(Locale.US);
        return first.matches("[A-Z]") ? first : "#";
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getContactId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final SortModel model = list.get(position);
        int section = getSectionForPosition(position);
        boolean firstOfLetter = position == getPositionForSection(section);
        holder.letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        holder.letter.setText(model.getSortLetters());
        holder.name.setText(model.getName());
        List<String> details = emailMode ? model.getEmails() : model.getPhones();
        holder.detail.setText(details.isEmpty() ? "" : details.get(0));
        View.OnClickListener click = v -> {
            if (callback != null) {
                callback.onClick(v, model.getContactId(), position, model.getName());
            }
        };
        holder.row.setOnClickListener(click);
        holder.invite.setOnClickListener(click);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return SideBar.LETTERS;
    }

    /**
     * The first position whose letter is the given character, or -1 when none starts with it.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The letter character of the row at position.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= list.size()) {
            return -1;
        }
        return list.get(position).getSortLetters().charAt(0);
    }

    private static class RowHolder {
        final LinearLayout root;
        final TextView letter;
        final LinearLayout row;
        final TextView name;
        final TextView detail;
        final TextView invite;

        RowHolder(Context context) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            letter = new TextView(context);
            letter.setPadding(pad, pad / 3, pad, pad / 3);
            letter.setBackgroundColor(0xFFEEEEEE);
            letter.setTextColor(Color.DKGRAY);
            root.addView(letter);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTextColor(Color.BLACK);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            detail = new TextView(context);
            detail.setTextColor(Color.GRAY);
            texts.addView(name);
            texts.addView(detail);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            invite = new TextView(context);
            invite.setText("Invite");
            invite.setTextColor(0xFF3399FF);
            invite.setPadding(pad, pad / 2, pad, pad / 2);
            row.addView(invite);
            root.addView(row);
        }
    }
}
