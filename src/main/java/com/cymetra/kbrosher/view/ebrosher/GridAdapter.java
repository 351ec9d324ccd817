/*
 * Binds brochure entries to grid cells and forwards taps to a listener. Each entry is a map of
 * strings keyed SHOWNAME, FILENAME, DATE, EXTENSION and VERSION. bindViewData sets the name and
 * date and shows a new badge for recent dates. It also picks the download or completed icon, plus
 * a PDF, EPUB or fallback thumbnail background, depending on whether a local copy with the current
 * version exists. Each cell and its download button carry their position as a tag, which onClick
 * and onLongClick turn back into the entry and pass to onBrosherSelect or onBrosherDelete.
 */
package com.cymetra.kbrosher.view.ebrosher;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetra.kbrosher.R;
import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.kbrosher.util.UtilDownload;
import com.cymetra.libbrosher.util.JDate;
import com.cymetra.libbrosher.util.JPreferences;
import com.cymetra.libbrosher.widget.adapter.JRecycleAdapter;
import com.cymetra.libbrosher.widget.holder.JHolder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GridAdapter extends JRecycleAdapter implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Receives taps and long presses; while it is null, both are ignored.
     */
    OnBrosherSelectListenr m_OnBrosherSelectListenr;

    public void setOnBrosherSelectListenr(final OnBrosherSelectListenr _listener)
    {
        m_OnBrosherSelectListenr = _listener;
    }

    Context m_context;

    ArrayList<HashMap<String, String>> m_arrListInfo;
    /**
     * Starts as the name of E_BROSHER_TYPE.A. setEBrosherType overwrites it, and nothing else here
     * reads it.
     */
    String m_strType;

    public GridAdapter(Context context)
    {
        m_context = context;
        m_arrListInfo = new ArrayList<>();
        m_strType = DefineClass.E_BROSHER_TYPE.A.name();
    }

    @Override
    protected int resourceLayout()
    {
        return R.layout.item_ebrosher_grid;
    }

    /**
     * Runs for each cell as it is bound. Through isFile, binding can also delete an outdated local
     * file.
     */
    @Override
    protected void bindViewData(final JHolder jHolder, final int position)
    {
        final HashMap<String, String> mapTemp = m_arrListInfo.get(position);

        final FrameLayout layout = (FrameLayout) jHolder.get(R.id.ID_ImgFrame);
        final ImageView imgThumbname = (ImageView) jHolder.get(R.id.ID_ImgThumbnail);
        final ImageView imgNew = (ImageView) jHolder.get(R.id.ID_ImgNew);
        final TextView tvFileName = (TextView) jHolder.get(R.id.ID_TvFileName);
        final TextView tvDate = (TextView) jHolder.get(R.id.ID_TvDate);
        final ImageButton iBtnDown = (ImageButton) jHolder.get(R.id.ID_IBtnDown);

        final String strShowName = mapTemp.get("SHOWNAME");
        final String strFileName = mapTemp.get("FILENAME");
        final String strDate = mapTemp.get("DATE");
        final String strExtends = mapTemp.get("EXTENSION");
        final String strVersion = mapTemp.get("VERSION");

        tvFileName.setText(strShowName);
        tvDate.setText(strDate);

        // isNewFile returns false for an unparsable DATE, so such entries show no badge.
        if (isNewFile(strDate))
        {
            imgNew.setVisibility(View.VISIBLE);
        }
        else
        {
            imgNew.setVisibility(View.GONE);
        }

        // An outdated local copy has already been deleted inside isFile, so that cell shows the
        // download icon again.
        if (isFile(strFileName, strVersion))
        {
            iBtnDown.setImageResource(R.drawable.btn_catalog_complete);

            // The comparison ignores case, so "pdf" and "PDF" both match. Any other extension gets
            // the mp4 art. EXTENSION must be non-null, or toUpperCase throws.
            if (strExtends.toUpperCase(Locale.getDefault()).equals("PDF"))
            {
                imgThumbname.setBackgroundResource(R.drawable.catalog_img_pdfbox_h);
            }
            else if (strExtends.toUpperCase(Locale.getDefault()).equals("EPUB"))
            {
                imgThumbname.setBackgroundResource(R.drawable.catalog_img_epubbox_h);
            }
            else
            {
                imgThumbname.setBackgroundResource(R.drawable.catalog_img_mp4box_h);
            }
        }
        else
        {
            iBtnDown.setImageResource(R.drawable.btn_catalog_download);
            if (strExtends.toUpperCase(Locale.getDefault()).equals("PDF"))
            {
                imgThumbname.setBackgroundResource(R.drawable.catalog_img_pdfbox_n);
            }
            else if (strExtends.toUpperCase(Locale.getDefault()).equals("EPUB"))
            {
                imgThumbname.setBackgroundResource(R.drawable.catalog_img_epubbox_n);
            }
            else
            {
                imgThumbname.setBackgroundResource(R.drawable.catalog_img_mp4box_n);
            }
        }

        // The position tag on both the cell and its button lets this one listener serve every
        // cell.
        jHolder.itemView.setTag(position);
        iBtnDown.setTag(position);
        jHolder.itemView.setOnClickListener(this);
        iBtnDown.setOnClickListener(this);
        jHolder.itemView.setOnLongClickListener(this);
        iBtnDown.setOnLongClickListener(this);
    }

    @Override
    protected int dataCount()
    {
        return m_arrListInfo == null ? 0 : m_arrListInfo.size();
    }


    public HashMap<String, String> getItem(int position)
    {
        return m_arrListInfo.get(position);
    }

    /**
     * Receives either [ImageView, FrameLayout] or [ImageView, FrameLayout, Bitmap]. With three
     * items the bitmap is shown and the frame background is cleared; with two, the fallback video
     * art is set.
     */
    Handler updateThumbnail = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            final ArrayList<Object> arrObj = (ArrayList<Object>) msg.obj;

            final ImageView img = (ImageView) arrObj.get(0);
            final FrameLayout frame = (FrameLayout) arrObj.get(1);

            if (arrObj.size() == 3)
            {
                final Bitmap bmp = (Bitmap) arrObj.get(2);
                img.setImageBitmap(bmp);
                frame.setBackgroundResource(android.R.color.transparent);
            }
            else
            {
                img.setBackgroundResource(R.drawable.catalog_img_mp4box_h);
            }
        }
    };

   /**
    * Extracting a video frame can be slow, so it runs on a new thread. The result is posted
    * through updateThumbnail, because views may be touched only on the thread that owns them.
    */
   private void setVideoThumbnail(final String _path, final ImageView _imgv, final FrameLayout _frame)
   {
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(_path, MediaStore.Images.Thumbnails.MINI_KIND);

                final ArrayList<Object> arrObj = new ArrayList<>();
                arrObj.add(_imgv);
                arrObj.add(_frame);

                if (bmThumbnail != null)
                {
                    arrObj.add(bmThumbnail);
                }

                final Message msg = new Message();
                msg.obj = arrObj;

                updateThumbnail.sendMessage(msg);
            }
        });

        thread.start();
    }

    /**
     * Parses both the given date and the string from JDate.getNowDateStr(".") with the pattern
     * yyyy.MM.dd, then counts whole days by integer division. A date 7 days back gives 7 and
     * counts as new; 8 days back gives 8 and does not. Future dates give negative counts and also
     * count as new.
     */
    public boolean isNewFile(final String _strDate)
    {
        final String strDate = JDate.getNowDateStr(".");
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);

        // Starting at 8 makes an unparsable date count as not new.
        long diffDays = 8;
        try
        {
            Date beginDate = formatter.parse(_strDate);
            Date endDate = formatter.parse(strDate);

            long diff = endDate.getTime() - beginDate.getTime();
            diffDays = diff / (24 * 60 * 60 * 1000);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return diffDays <= 7;
    }

    /**
     * Returns true only when the file from UtilDownload.getPdfDirPath exists and the version
     * stored in preferences under the file name equals the given version. On a mismatch the file
     * is deleted and false is returned. The given version must be non-null.
     */
    public boolean isFile(final String _strFileName, final String _strNowVersion)
    {
        boolean result = false;
       final File file = UtilDownload.getPdfDirPath(m_context, _strFileName);

       if (file.isFile())
       {
           final String strPrevVersion = JPreferences.getStringPreference(m_context, _strFileName);
           if (!_strNowVersion.equals(strPrevVersion))
           {
               file.delete();
           }
           else
           {
               result = true;
           }
       }

        return result;
    }

    /**
     * Passing null empties the grid.
     */
    public void setEBrosherList(final ArrayList<HashMap<String, String>> _arrListInfo)
    {
        m_arrListInfo.clear();

        if (_arrListInfo != null)
        {
            m_arrListInfo.addAll(_arrListInfo);
        }

        notifyDataSetChanged();
    }

    public void setEBrosherType(final String _strType)
    {
        if (!m_strType.equals(_strType))
        {
            m_strType = _strType;
        }
    }

    @Override
    public void onClick(final View v)
    {
        // Tags hold positions set in bindViewData. A tag that fails to parse or to index the list
        // throws inside the try and is only logged.
        if ((m_OnBrosherSelectListenr != null) && (v.getTag() != null))
        {
            try
            {
                final int nTag = Integer.parseInt(v.getTag().toString());
                if ((m_arrListInfo != null) && (m_arrListInfo.size() >= nTag))
                {
                    m_OnBrosherSelectListenr.onBrosherSelect(m_arrListInfo.get(nTag));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Uses the same lookup as onClick but reports a delete request. Returning true consumes
        // the long press, so no click follows it.
        if ((m_OnBrosherSelectListenr != null) && (v.getTag() != null))
        {
            try
            {
                final int nTag = Integer.parseInt(v.getTag().toString());
                if ((m_arrListInfo != null) && (m_arrListInfo.size() >= nTag))
                {
                    m_OnBrosherSelectListenr.onBrosherDelete(m_arrListInfo.get(nTag));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return true;
    }

    public interface OnBrosherSelectListenr
    {
        void onBrosherSelect(HashMap<String, String> _mapSelectInfo);
        void onBrosherDelete(HashMap<String, String> _mapSelectInfo);
    }
}
