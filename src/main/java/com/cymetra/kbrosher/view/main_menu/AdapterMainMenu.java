/*
 * Supplies the three main-menu gallery items from fixed parallel arrays of titles, descriptions,
 * main images and sub-icons, all indexed by position. The count comes from m_arrIbtnMain, so each
 * of the other arrays must have at least that many entries. getItem and getItemId both return the
 * position itself, and every call to getView inflates a new row without reusing convertView.
 */
package com.cymetra.kbrosher.view.main_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetra.kbrosher.R;

public class AdapterMainMenu extends BaseAdapter
{
    Context m_context;

    /**
     * Index order here must match the position switch in FragMainMenu.onItemClick.
     */
    final String[] m_arrTitle =
    {
            "e홍보물",
            "e진단검사",
            "e디지털브로셔"
    };
    final String[] m_arrContent =
    {
            "씽크빅 선생님들을 위한 상담 자료 공유의 공간입니다.\n ",
            "유아발달검사 초등수학능력검사 학습환경선호도\n검사가 가능한 진단검사입니다.",
            "북클럽 스터디 상담에 필요한 디지털 브로셔입니다.\n "
    };

    final int[] m_arrIbtnMain =
    {
            R.drawable.btn_menu01,
            R.drawable.btn_menu02,
            R.drawable.btn_menu03
    };
    final int[] m_arrImgSub =
    {
            R.drawable.icon_pad,
            R.drawable.icon_pad,
            R.drawable.icon_pad
    };

    public AdapterMainMenu(Context _context)
    {
        m_context = _context;
    }

    @Override
    public int getCount() {
        return m_arrIbtnMain.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View item = LayoutInflater.from(m_context).inflate(R.layout.item_main_menu_gallery, null);

        TextView tv_itemTitle = (TextView)item.findViewById(R.id.ID_ItemTitle);
        ImageView ibtn_itemMain = (ImageView)item.findViewById(R.id.ID_ItemIBtnMain);
        ImageView iv_itemSub = (ImageView)item.findViewById(R.id.ID_ItemImgSub);
        TextView tv_itemContent = (TextView)item.findViewById(R.id.ID_ItemContent);

        // The main image is made non-focusable and non-clickable so that a tap reaches the
        // gallery's item click listener instead of being taken by the image.
        ibtn_itemMain.setFocusable(false);
        ibtn_itemMain.setClickable(false);

        tv_itemTitle.setText(m_arrTitle[position]);
        ibtn_itemMain.setImageResource(m_arrIbtnMain[position]);
        iv_itemSub.setImageResource(m_arrImgSub[position]);
        tv_itemContent.setText(m_arrContent[position]);

        return item;
    }
}
