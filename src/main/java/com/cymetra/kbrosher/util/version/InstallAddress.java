/*
 * Fetches an XML document over HTTP on a background thread and hands the text of its first
 * DOWNLOAD_URL element to the subclass. doInBackground takes the URL as its first argument, reads
 * the whole response into a string, then walks it with a pull parser. onPostExecute runs on the
 * main thread and forwards that text, or null, to resultData. Each failure the method catches ends
 * as a null result rather than an exception.
 */
package com.cymetra.kbrosher.util.version;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//===============================================================================================
// 서버 설치 주소를 가져온다.
//===============================================================================================
public abstract class InstallAddress extends AsyncTask<String, Void, String>
{
    /**
     * Returns null when the URL is malformed, the connection or read fails or times out, the XML
     * is malformed, or no DOWNLOAD_URL tag exists. Only params[0] is read, so the task must be
     * executed with at least one argument.
     */
    @Override
    protected String doInBackground(final String... params)
    {
        // ======================================================================
        // 서버에 Connection 하여 받아 온다.
        // ======================================================================
        String strResult = null;
        try
        {
            final URL url = new URL(params[0]);
            final HttpURLConnection httpUrlCon = (HttpURLConnection) url.openConnection();
            httpUrlCon.setDoInput(true);
            httpUrlCon.setDoOutput(true);

            // Connect and read each wait at most 2000 ms. A timeout raises an IOException
            // subclass, which the catch below turns into a null result.
            httpUrlCon.setConnectTimeout(2000);
            httpUrlCon.setReadTimeout(2000);
            httpUrlCon.connect();

            String strData = null;
            // getInputStream throws IOException when the server answers with an HTTP error status,
            // so such replies also end as null.
            final InputStreamReader reader = new InputStreamReader(httpUrlCon.getInputStream());
            if (reader != null)
            {
                final StringBuffer sb = new StringBuffer();

                while (true)
                {
                    // Only the chars read are kept; the whole answer is trimmed once at the end.
                    char[] buff = new char[1024 * 16];
                    int nRead = reader.read(buff);
                    if (nRead == -1)
                    {
                        strData = sb.toString().trim();
                        break;
                    }

                    strData = new String(buff, 0, nRead);
                    sb.append(strData);
                }
                reader.close();
                httpUrlCon.disconnect();
            }

            // ======================================================================
            // Xml Parser
            // ======================================================================
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            final XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(strData));

            // ======================================================================
            // 읽어들이기 시작한다.
            // ======================================================================
            int nEventType = parser.getEventType();
            while (nEventType != XmlPullParser.END_DOCUMENT)
            {
                switch (nEventType)
                {
                    case XmlPullParser.START_TAG:
                    {
                        // The first DOWNLOAD_URL start tag wins and later ones are never read.
                        // nextText returns the element's text, so "<DOWNLOAD_URL>x</DOWNLOAD_URL>"
                        // yields "x", while an element holding child tags makes it throw and the
                        // result stays null.
                        if (parser.getName().equals("DOWNLOAD_URL"))
                        {
                            strResult = parser.nextText();
                            return strResult;
                        }
                        break;
                    }
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }

                // All other events are passed over; if END_DOCUMENT is reached first, strResult is
                // still null.
                nEventType = parser.next();
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return strResult;
    }

    @Override
    protected void onPostExecute(final String result)
    {
        super.onPostExecute(result);

        // resultData receives null for any failed fetch, so implementations must handle that case.
        resultData(result);
    }

    /**
     * Called on the main thread with the download address, or null when none was found.
     */
    public abstract void resultData(String _strAddress);
}
