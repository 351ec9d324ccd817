/*
 * Shows a loading dialog that the user can't dismiss, in which three image views cycle through
 * twelve numbered frames. Once the view exists, initLoadingView binds the views, applies an
 * optional message from the arguments and starts a background thread. That thread posts the
 * current frame index to loadingHandler every 85 ms. The handler sets the three images to
 * consecutive frames and advances the shared nCount, wrapping after 11. The volatile mIsLoading
 * flag is cleared on dismissal or view destruction, and that ends the thread's loop.
 */
package com.cymetra.libbrosher.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetra.libbrosher.R;

public class IndicatorAlertView  extends DialogFragment
{

    volatile boolean mIsLoading; // 로딩activity가 없어졋을때에 대한 flag
    volatile int nCount; // 프로그래스 위치
    ImageView mImgLoading;
    ImageView mImgLoading2;
    ImageView mImgLoading3;
    TextView mTvRatingMsg;

    public static final String KEY_BUNDLE_MESSAGE = "MESSAGE";

    public IndicatorAlertView()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.lay_indicator, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initLoadingView finds its views through
        // getView(), which returns the view only after onCreateView has returned.
        initLoadingView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Translucent no-title theme; with setCancelable(false), Back doesn't close the dialog, so
        // only code can dismiss it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        this.setCancelable(false);
    }

    private void initLoadingView()
    {
        // Resets the frame index and raises the loop flag before the thread starts, so the loop's
        // first check sees true and the first frame posted is 0.
        nCount = 0;
        mIsLoading = true;
        mImgLoading = (ImageView) getView().findViewById(R.id.ImgLoading);
        mImgLoading2 = (ImageView) getView().findViewById(R.id.ImgLoading2);
        mImgLoading3 = (ImageView) getView().findViewById(R.id.ImgLoading3);
        mTvRatingMsg = (TextView) getView().findViewById(R.id.TvRatingMsg);

        // The message is optional; without the MESSAGE key the text from the layout stays.
        if(getArguments() != null && getArguments().containsKey(KEY_BUNDLE_MESSAGE))
        {
            setLoadingMessage(getArguments().getString(KEY_BUNDLE_MESSAGE));
        }

        // Each call starts a new thread, which runs until mIsLoading goes false.
        Thread thread = new Thread(loadingAble);
        thread.start();
    }

    /**
     * 대기 다이알로그가 사라질때 flag 처리 필요, 대기 다이얼로그가 없어졌을때, runnable 이 동작 하면서 다이얼로그가 없어진 상태에서 이미지 이벤트를 주어서
     */
    @Override
    public void dismissAllowingStateLoss()
    {
        // Clearing the flag before dismissing ends the frame loop, so no more frame messages are
        // posted once the view is gone. onDestroyView clears it too, for every other way out.
        mIsLoading = false;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView()
    {
        mIsLoading = false;
        super.onDestroyView();
    }

    Runnable loadingAble = new Runnable()
    {
        @Override
        public void run()
        {
            // The loop only reads nCount and the handler alone advances it. If the handler falls
            // behind, several queued messages carry the same index, and each one still advances
            // nCount once.
            while ( mIsLoading )
            {
                // 프로그래스 png 가 여러개라서 기다림
                loadingHandler.sendEmptyMessage(nCount); // 핸들러 실행
                try
                {
                    // At 85 ms per post, a full twelve-frame cycle takes 12 × 85 = 1020 ms, about
                    // one second.
                    Thread.sleep(85);
                }
                catch ( InterruptedException e )
                {
                    // An interrupt is only printed; the loop goes on until mIsLoading is false.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Messages are handled on the Looper of the thread that constructed this fragment, not on the
     * loading thread, so the image views are changed there.
     */
    Handler loadingHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // Index n shows frames n+1, n+2 and n+3, wrapping past 12 to 1. For example, what 10
            // gives frames 11, 12 and 1, and what 11 gives 12, 1 and 2. A value outside 0..11
            // changes no image.
            switch ( msg.what ) // 이미지 순서 넣기
            {
                case 0:
                    mImgLoading.setBackgroundResource(R.drawable.loading_1);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_2);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_3);
                    break;
                case 1:
                    mImgLoading.setBackgroundResource(R.drawable.loading_2);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_3);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_4);
                    break;
                case 2:
                    mImgLoading.setBackgroundResource(R.drawable.loading_3);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_4);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_5);
                    break;
                case 3:
                    mImgLoading.setBackgroundResource(R.drawable.loading_4);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_5);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_6);
                    break;
                case 4:
                    mImgLoading.setBackgroundResource(R.drawable.loading_5);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_6);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_7);
                    break;
                case 5:
                    mImgLoading.setBackgroundResource(R.drawable.loading_6);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_7);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_8);
                    break;
                case 6:
                    mImgLoading.setBackgroundResource(R.drawable.loading_7);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_8);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_9);
                    break;
                case 7:
                    mImgLoading.setBackgroundResource(R.drawable.loading_8);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_9);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_10);
                    break;
                case 8:
                    mImgLoading.setBackgroundResource(R.drawable.loading_9);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_10);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_11);
                    break;
                case 9:
                    mImgLoading.setBackgroundResource(R.drawable.loading_10);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_11);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_12);
                    break;
                case 10:
                    mImgLoading.setBackgroundResource(R.drawable.loading_11);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_12);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_1);
                    break;
                case 11:
                    mImgLoading.setBackgroundResource(R.drawable.loading_12);
                    mImgLoading2.setBackgroundResource(R.drawable.loading_1);
                    mImgLoading3.setBackgroundResource(R.drawable.loading_2);
                    break;
            }
            // 이미지 순서 클럭별로
            if ( nCount == 11 ) // 마지막 클럭일경우
                nCount = 0; // 초기화
            else
                nCount++; // 아니면 순서증가

            // nCount advances here whatever msg.what was, cycling 11 back to 0; returning true
            // tells the Handler the message is consumed.
            return true;
        }

    });

    public void setLoadingMessage(String message)
    {
        // Needs initLoadingView to have run first; before that mTvRatingMsg is null.
        mTvRatingMsg.setText(message);
    }

}
