/*
 * Shows the main menu as a gallery backed by AdapterMainMenu and, when an item is tapped, asks the
 * host FragActMain to run the matching E_MENU entry. The gallery starts on the middle item,
 * position 1. The host must be FragActMain, because onItemClick casts to it.
 */
package com.cymetra.kbrosher.view.main_menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.cymetra.kbrosher.FragActMain;
import com.cymetra.kbrosher.R;
import com.cymetra.kbrosher.define.DefineClass;

public class FragMainMenu extends Fragment implements AdapterView.OnItemClickListener {

    AdapterMainMenu m_adapterHome;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_main_menu, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();
        initData();
    }

    private void initLayout() {
        // The gallery can only be found after onCreateView has inflated the layout, which is why
        // this runs from onViewCreated.
        Gallery m_gallery = (Gallery)getView().findViewById(R.id.ID_Gallery);
        m_adapterHome = new AdapterMainMenu(this.getActivity().getBaseContext());
        m_gallery.setAdapter(m_adapterHome);
        m_gallery.setOnItemClickListener(this);
        m_gallery.setSelection(1);
    }

    private void initData() { }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the adapter arrays: 0 runs EBrosher, 1 runs Diagnosis and 2 runs
        // DigitalBrosher. Any other position does nothing.
        switch (position)
        {
            case 0:
                ((FragActMain)getActivity()).excuteMenu(DefineClass.E_MENU.EBrosher);
                break;
            case 1:
                ((FragActMain)getActivity()).excuteMenu(DefineClass.E_MENU.Diagnosis);
                break;
            case 2:
                ((FragActMain)getActivity()).excuteMenu(DefineClass.E_MENU.DigitalBrosher);
                break;
        }
    }
}
