/*
 * Backs a list of brochure categories and highlights one selected row. Each item is a map:
 * "ListName" supplies the label, and the mere presence of "NewFile" shows a new badge. The row
 * view for each position is inflated once and kept in mMapList, so getView ignores convertView and
 * setSelectList can reach a row by its position. mPrevView remembers the highlighted row, so
 * selecting another row or loading a new list resets its text color and selection image.
 */
package com.cymetra.kbrosher.view.ebrosher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymetra.kbrosher.R;

import java.util.ArrayList;
import java.util.HashMap;

//===============================================================================================
// Brosher Category List 정보 관리
//===============================================================================================
public class AdapterEBrosherList extends BaseAdapter
{
    Context mContext;

    ArrayList<HashMap<String, String>> mArrBrosherNames;
    /**
     * Position-to-row cache. It is never cleared, so after setEBrosherList the same row objects
     * are rebound to the new data at each position.
     */
    HashMap<Integer, View> mMapList;

    /**
     * Row currently drawn as selected, or null when no row is.
     */
    View mPrevView;

    public AdapterEBrosherList(final Context context)
    {
        mContext = context;
        mMapList = new HashMap<>();
        mArrBrosherNames = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        return mArrBrosherNames.size();
    }

    @Override
    public HashMap<String, String> getItem(int position)
    {
        return mArrBrosherNames.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View rowView;
        TextView tvName;

        // Inflating only for unseen positions keeps each row tied to one position, which
        // setSelectList relies on.
        if (!mMapList.containsKey(position))
        {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.item_ebrosher_list, parent, false);
            tvName = ViewHolder.get(rowView, R.id.ID_TvListName);

            mMapList.put(position, rowView);
        }
        else
        {
            rowView = mMapList.get(position);
            tvName = ViewHolder.get(rowView, R.id.ID_TvListName);
        }

        try
        {
            tvName.setText(mArrBrosherNames.get(position).get("ListName"));

            // Only the presence of the key counts; its value is ignored.
            if (mArrBrosherNames.get(position).containsKey("NewFile"))
            {
                ViewHolder.get(rowView, R.id.ID_BtnNew).setVisibility(View.VISIBLE);
            }
            else
            {
                ViewHolder.get(rowView, R.id.ID_BtnNew).setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rowView;
    }

    public void setEBrosherList(final ArrayList<HashMap<String, String>> _arrInfo)
    {
        // The highlight is cleared before the data changes, because the cached row at that
        // position would otherwise keep the selected look for a different item.
        if (mPrevView != null)
        {
            final TextView tvPrevName = ViewHolder.get(mPrevView, R.id.ID_TvListName);
            tvPrevName.setTextColor(mContext.getResources().getColor(R.color.c_ListText));
            ViewHolder.get(mPrevView, R.id.ID_ImgSelect).setVisibility(View.INVISIBLE);
            mPrevView = null;
        }

        // A null list leaves the current items and the display untouched.
        if (_arrInfo != null)
        {
            mArrBrosherNames.clear();
            mArrBrosherNames.addAll(_arrInfo);

            notifyDataSetChanged();
        }
    }

    public void setSelectList(int _position)
    {
        // The position must already have been shown through getView, since only cached rows can be
        // found here.
        View view = mMapList.get(_position);

        if (mPrevView != null)
        {
            // Selecting the row that is already highlighted changes nothing.
            if (mPrevView.equals(view))
            {
                return;
            }

            final TextView tvPrevName = ViewHolder.get(mPrevView, R.id.ID_TvListName);
            tvPrevName.setTextColor(mContext.getResources().getColor(R.color.c_ListText));
            ViewHolder.get(mPrevView, R.id.ID_ImgSelect).setVisibility(View.INVISIBLE);
        }

        TextView tvName = ViewHolder.get(view, R.id.ID_TvListName);
        tvName.setTextColor(mContext.getResources().getColor(R.color.c_ListTextSelect));
        ViewHolder.get(view, R.id.ID_ImgSelect).setVisibility(View.VISIBLE);

        mPrevView = view;
    }
}
