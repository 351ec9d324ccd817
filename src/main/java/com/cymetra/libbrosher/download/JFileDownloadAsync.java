/*
 * Downloads one URL into a file on a worker thread and reports progress and the outcome to a
 * single OnDownloadListener. The caller runs it with three strings in this order: save directory,
 * file name, URL. Before writing, free space is checked against the server's content length. The
 * result is the name of a JDownloadDialog.E_DOWN_STATE constant. Progress goes through
 * publishProgress to onProgressUpdate on the main thread; a normal result goes through
 * onPostExecute, and exceptions are reported by onError instead.
 */
package com.cymetra.libbrosher.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cymetra.libbrosher.util.JMemoryCheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class JFileDownloadAsync extends AsyncTask<String, String, String> {
    Context m_context;

    public JFileDownloadAsync(Context _context) {
        m_context = _context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Written by onCancelled on the main thread and read by the worker loop and the final check,
     * so it is volatile; doInBackground resets it to false before starting.
     */
    volatile boolean m_isCancel;

    @Override
    protected String doInBackground(String... params) {
        try {
            m_isCancel = false;

            // Fewer than three params throws ArrayIndexOutOfBoundsException, which falls into the
            // generic catch and is reported as InternetError.
            String strSavePath = params[0];
            String strSaveName = params[1];
            String strDownUrl = params[2];

            URL url = new URL(strDownUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // An 18000 ms read stall raises SocketTimeoutException, an IOException, so it is
            // reported as InternetError.
            con.setReadTimeout(1000 * 18);
            InputStream input = con.getInputStream();

            // This is -1 when the server sends no length, and that -1 is passed on to the memory
            // check and as every progress maximum.
            int nServerFileSize = con.getContentLength();

            // Any path containing "data/data" is checked against internal storage and all others
            // against external storage; a failed check returns MemoryError before any directory or
            // file is created.
            if (strSavePath.indexOf("data/data") > -1) {
                if (!JMemoryCheck.internalSizeCompare(nServerFileSize)) {
                    return JDownloadDialog.E_DOWN_STATE.MemoryError.name();
                }
            } else {
                if (!JMemoryCheck.externalSizeCompare(nServerFileSize)) {
                    return JDownloadDialog.E_DOWN_STATE.MemoryError.name();
                }
            }
            File saveDir = new File(strSavePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            File saveFile = new File(strSavePath, strSaveName);

            // The first event carries 0 bytes so the listener can set its maximum before any data
            // arrives.
            publishProgress(String.valueOf(0), String.valueOf(nServerFileSize));
            // If the file cannot be opened (for example, the directory could not be created),
            // FileNotFoundException is reported as FileNotFound.
            OutputStream output = new FileOutputStream(saveFile);

            BufferedInputStream bis = new BufferedInputStream(input);
            BufferedOutputStream bos = new BufferedOutputStream(output);

            byte[] buffer = new byte[2 * 1024];
            int length = 0;

            // Cancellation (cancel() or onCancelled()) is seen only after a read returns. Each event
            // carries the chunk size, not the running total, so the listener must add them up.
            // Example: 4608 bytes arrive as 2048, 2048, 512.
            while ((length = bis.read(buffer)) >= 0 && !m_isCancel && !isCancelled()) {
                bos.write(buffer, 0, length);
                publishProgress(String.valueOf(length), String.valueOf(nServerFileSize));
            }

            // Closing bos flushes the last buffered chunk to the file before Success can be
            // returned.
            bos.close();
            bis.close();

            // When m_isCancel is set, this falls through to return null, leaving a partial file
            // and no report from onPostExecute.
            if (!m_isCancel) {
                return JDownloadDialog.E_DOWN_STATE.Success.name();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // onError reports to the listener on the main thread. The method then returns null,
            // so onPostExecute does not report again.
            onError(JDownloadDialog.E_DOWN_STATE.Error.name());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onError(JDownloadDialog.E_DOWN_STATE.FileNotFound.name());
        } catch (IOException e) {
            e.printStackTrace();
            onError(JDownloadDialog.E_DOWN_STATE.InternetError.name());
        } catch (Exception e) {
            e.printStackTrace();
            onError(JDownloadDialog.E_DOWN_STATE.InternetError.name());
        }

        return null;
    }

    /**
     * Calls android.os.FileUtils.setPermissions through reflection with uid and gid -1, and
     * returns its int result; any lookup or invoke failure is thrown to the caller.
     */
    public int changePermissons(File path, int mode) throws Exception {
        Class<?> fileUtils = Class.forName("android.os.FileUtils");
        Method setPermissions = fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);
        return (Integer) setPermissions.invoke(null, path.getAbsolutePath(), mode, -1, -1);
    }

    OnDownloadListener m_OnDownloadListener;

    public void setOnDownloadCompleteListener(OnDownloadListener _listener) {
        m_OnDownloadListener = _listener;
    }

    /**
     * onDownloadUiUpdate receives one chunk's byte count and the server size; onDownloadComplete
     * receives the state name.
     */
    public interface OnDownloadListener {
        public abstract void onDownloadComplete(String result);

        public abstract void onDownloadUiUpdate(int result, int max);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (m_OnDownloadListener != null) {
            // Both values were published as decimal strings, so they parse back without loss.
            m_OnDownloadListener.onDownloadUiUpdate(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Null means onError has already reported or the download was cancelled, so nothing is
        // reported twice.
        if (result != null) {
            if (m_OnDownloadListener != null) {
                m_OnDownloadListener.onDownloadComplete(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        m_isCancel = true;
        super.onCancelled();
    }

    private void onError(final String result) {
        // Reported on the main thread, as onPostExecute would report it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_OnDownloadListener != null) {
                    m_OnDownloadListener.onDownloadComplete(result);
                }
            }
        });
    }

}
