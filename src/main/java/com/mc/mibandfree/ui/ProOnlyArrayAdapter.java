/*
 * Spinner adapter that marks entries 2 and 3 as disabled so they cannot be picked. In the dropdown
 * it greys them and adds a pro-only suffix, while the other entries are shown in white.
 */
package com.mc.mibandfree.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.R;

public class ProOnlyArrayAdapter extends ArrayAdapter<CharSequence> {

    private CharSequence[] items;
    public ProOnlyArrayAdapter(Context context, int resource, CharSequence[] items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions are zero-based, so the third and fourth entries are locked. For example, with
        // four items only positions 0 and 1 can be selected.
        return position != 2 && position != 3;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }
        // Top and bottom padding is 15 dp converted to pixels, while left and right padding stay
        // at 15 raw pixels.
        int paddingTop = BleUtils.dpToPx(this.getContext(), 15);
        CheckedTextView item = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        // The text is reset from items every time because a recycled view may still carry the
        // suffix of a previous row.
        item.setText(items[position]);
        item.setPadding(15,paddingTop,15,paddingTop);

        if (!isEnabled(position)) {
            item.setTextColor(Color.GRAY);
            item.setText(item.getText() + " - " + getContext().getString(R.string.pro_only));
        }
        else
            item.setTextColor(Color.WHITE);

        return convertView;
    }
}
