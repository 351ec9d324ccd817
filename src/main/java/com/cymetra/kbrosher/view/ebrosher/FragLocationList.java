/*
 * Shows a full-screen translucent dialog listing the storage locations where the app can save
 * files, and reports the chosen one to the subclass. onCreate sets the style, and onViewCreated
 * shows the host's action bar and then builds the list. A tap on an entry passes its path to
 * locationSelectInfo before the dialog closes. Entries are maps that hold a display label under
 * KEY_NAME and a directory path under KEY_LOC; the inner adapter reads only the label.
 */
package com.cymetra.kbrosher.view.ebrosher;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetra.kbrosher.R;
import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.libbrosher.util.JFuncAnd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

//===============================================================================================
// Location List View
//===============================================================================================
public abstract class FragLocationList extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    public static final String G_TAG = "LOCATION_LIST";

    public static final String KEY_NAME = "NAME";
    public static final String KEY_LOC = "LOC";

    // ==================================================================================================================
    // Widget
    // ==================================================================================================================

    // Adapter
    LocationListAdapter adapterLocation;

    /**
     * Filled each time the view is created, in initLayout. List positions match the indices here.
     */
    ArrayList<HashMap<String, String>> arrLocations;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.lay_location_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // ActionBar

        ((AppCompatActivity) getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        // initData must run first because initLayout adds entries to the list it creates.
        initData();
        initLayout();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    private void initData()
    {
        arrLocations = new ArrayList<>();
    }

    private void initLayout()
    {
        getView().findViewById(R.id.LOC_CLOSE).setOnClickListener(this);

        final ListView listLocation = (ListView) getView().findViewById(R.id.LOC_LIST);
        adapterLocation = new LocationListAdapter();

        listLocation.setAdapter(adapterLocation);
        listLocation.setOnItemClickListener(this);

        // getExternalFilesDirs exists only from KitKat on. On older devices the list stays empty
        // and only the close button does anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Returns one app-specific directory per storage volume, with null entries for volumes
            // that are unavailable; the null checks skip those.
            final File[] files = getActivity().getExternalFilesDirs(DefineClass.STR_SAVE_DIR);
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i] != null)
                    {
                        final String path = files[i].getAbsolutePath();
                        if (path != null)
                        {
                            final HashMap<String, String> map = new HashMap<>();

                            // A path containing "emulated" is labeled "내장 메모리", but its stored
                            // location is JFuncAnd.getExternalPath() joined with STR_SAVE_DIR
                            // rather than the app directory itself. For example, a base path P
                            // gives P + "/" + STR_SAVE_DIR on a device that uses '/' as its
                            // separator.
                            if (path.indexOf("emulated") > -1)
                            {
                                final String strSavePath = JFuncAnd.getExternalPath();
                                final String strDirectory = DefineClass.STR_SAVE_DIR;

                                map.put(KEY_NAME, "내장 메모리");
                                map.put(KEY_LOC, strSavePath + File.separator + strDirectory);
                            }
                            else
                            {
                                // Any other volume is labeled "외장 메모리" and keeps the app-specific
                                // directory path unchanged.
                                map.put(KEY_NAME, "외장 메모리");
                                map.put(KEY_LOC, path);
                            }

                            arrLocations.add(map);
                        }
                    }
                }
            }
        }

        // Needed because the adapter was attached before the entries were added.
        adapterLocation.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // Reads arrLocations directly because the adapter's getItem returns null. The callback
        // runs before the dialog is dismissed.
        locationSelectInfo(arrLocations.get(position).get(KEY_LOC));
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v)
    {
        // The close view only dismisses the dialog, so no location is reported.
        dismissAllowingStateLoss();
    }

    /**
     * Receives the KEY_LOC path of the tapped entry.
     */
    public abstract void locationSelectInfo(String _strFullPath);


    /**
     * Inflates a fresh item_location row on every getView call instead of reusing convertView, and
     * sets only the KEY_NAME label.
     */
    public class LocationListAdapter extends BaseAdapter
    {
        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getCount()
        {
            return arrLocations.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            final TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_location, parent, false);
            textView.setText(arrLocations.get(position).get(KEY_NAME));

            return textView;
        }
    }
}
