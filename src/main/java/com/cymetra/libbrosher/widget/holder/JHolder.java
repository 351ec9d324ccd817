/*
 * Holds one row's view plus the parent's width and height as they were when the holder was
 * created, so binding code can size children. get looks up child views by id and records each id
 * in mMaps.
 */
package com.cymetra.libbrosher.widget.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

public class JHolder extends RecyclerView.ViewHolder {
    HashMap<Integer, View> mMaps = new HashMap<>();
    public int mParentWidth;
    public int mParentHeight;

    public JHolder(View itemView, int parentWidth, int parentHeight) {
        super(itemView);
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;
    }

    public View get(int id) {
        View view;
        if (mMaps.containsKey(id)) {
            view = itemView.findViewById(id);
        } else {
            view = itemView.findViewById(id);
            mMaps.put(id, view);
        }
        return view;
    }

}
