/*
 * Fetches a text comment from a web page, caches it for the current calendar day and passes it to
 * ViewBinder as DataEvent.KOMENTARZ_LOADED. load either dispatches the cached text at once or
 * starts a background thread running CommentRunner; fetchComment downloads and parses the page and
 * stores the result in the shared fields.
 */
package eu.ol0.meteo.data;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import eu.ol0.framework.datakeeper.ViewBinder;
import pl.mp107.eu.ol0.meteo.R;

public class CommentLoader {

    private static CommentLoader instance;

    private Thread thread;
    private Context mContext;
    /**
     * Volatile so that a value written on another thread is seen by load.
     */
    volatile String comment;
    private Calendar commentDate;

    /**
     * The first caller's context is kept; later calls ignore their argument and get the same
     * instance.
     */
    public static CommentLoader getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new CommentLoader(context);
        return instance;
    }

    private CommentLoader(Context context) {
        mContext = context;
    }

    private static Calendar now() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        return now;
    }
    
    public void load() {

        // Same day means equal day of month, month and year, so the cache expires at local
        // midnight rather than 24 hours after the fetch.
        Calendar now = now();
        
        // Use cached comment if it is from today
        if (comment != null
         && now.get(Calendar.DAY_OF_MONTH) == commentDate.get(Calendar.DAY_OF_MONTH)
         && now.get(Calendar.MONTH)        == commentDate.get(Calendar.MONTH)
         && now.get(Calendar.YEAR)         == commentDate.get(Calendar.YEAR)) {
            ViewBinder.getInstance().dispatchTo(comment, DataEvent.KOMENTARZ_LOADED);
            return;
        }

        // Only one fetch runs at a time; a repeat call while it runs returns without dispatching
        // anything.
        if (thread != null && thread.isAlive()) {
            return;
        }

        thread = new Thread(new CommentRunner(this));
        thread.start();
    }

    /**
     * Returns 0 after caching a new comment, 1 when the block closes before its first line break,
     * and 2 on any download or parse error; the cached fields change only on 0.
     */
    final int fetchComment() {

        int returnCode = 2;

        Calendar now = now();
        String url = mContext.getString(R.string.STR_URL_COMMENT);

        byte[] bytes = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream inputstream = new BufferedInputStream( connection.getInputStream() );
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int current = 0;
            byte[] buff = new byte[1000];
            while (( current = inputstream.read(buff, 0, buff.length) ) != -1){
                bytestream.write(buff, 0, current);
            }
            bytestream.close();
            bytes = bytestream.toByteArray();
        } catch (Exception e) {
            return returnCode;
        } finally {
            if (connection != null) {
                try { connection.disconnect(); } catch (Exception e) { }
            }
        }

        try {
            String meteoSrc = new String(bytes, "iso-8859-2");
            // Cuts off the last <div and the character before it, so the next lastIndexOf finds
            // the one before it; with no <div the end index is -2, substring throws and the result
            // is 2.
            meteoSrc = meteoSrc.substring(0, meteoSrc.lastIndexOf("<div")-1);

            int i = meteoSrc.lastIndexOf("<div");
            int j = meteoSrc.indexOf("</div>", i);

            int commentNotReadyIndex = meteoSrc.indexOf("\n", i);

            if (i != -1 && j != -1 && j <= commentNotReadyIndex) {
                returnCode = 1;
            } else if (i != -1 && j != -1 && j > commentNotReadyIndex) {
                // Example: a block <div>\nSunny\nwarm</div> gives \nSunny\nwarm here and Sunnywarm
                // once line breaks are removed.
                String comment = meteoSrc.substring(commentNotReadyIndex, j);
    
                comment = comment.replace("\n", "");
    
                this.commentDate = now;
                this.comment    = comment;
                returnCode = 0;
            } else {
                returnCode = 2;
            }
        } catch (Exception e) {
            returnCode = 2;
        }

        return returnCode;
    }
}
