/*
 * Caches child views per row view. The first lookup of an id runs findViewById and stores the
 * result in a SparseArray kept as the row's tag; later lookups read the cache. The row's tag must
 * hold nothing else, because it is cast to SparseArray.
 */
package com.cymetra.kbrosher.view.ebrosher;

import android.util.SparseArray;
import android.view.View;

/**
 * 행 뷰의 하위 뷰를 찾아 행 뷰의 태그에 보관한다.
 */
public class ViewHolder
{
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(final View view, final int id)
    {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null)
        {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        if (childView == null)
        {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }
}
