/*
 * Tests ForecastDownloader against a served info page, and ForecastInfo.isRecent against forecast
 * dates around now. failureFor starts a download for Kraków and waits for the callback, returning
 * 0 on success or the reported error on failure.
 */
package eu.ol0.meteo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.ol0.meteo.AppTestBase;
import eu.ol0.meteo.cells.CellPlace;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForecastDownloadTest extends AppTestBase {

    private int failureFor(String infoPage) throws Exception {
        HttpServer pages = servePage(infoPage);
        try {
            // A one-element array lets the anonymous callback write the result. The value -1 means
            // no callback yet, and success writes 0.
            final int[] failure = { -1 };
            ForecastDownloader.start(RuntimeEnvironment.getApplication(), place("Kraków"), new DownloadCallback() {
                @Override
                public void onSuccess(CellPlace place, ForecastInfo forecast) {
                    failure[0] = 0;
                }

                @Override
                public void onFailed(CellPlace place, int error) {
                    failure[0] = error;
                }

                @Override
                public void onStateChanged(CellPlace place, int state) {
                }
            });
            waitUntil(() -> failure[0] != -1);
            return failure[0];
        } finally {
            // Stops the page server even if the wait throws.
            pages.stop(0);
        }
    }

    @Test
    public void infoPageWithoutMarkersFails() throws Exception {
        assertEquals(ForecastInfo.STATE_DOWNLOAD_FAILED, failureFor("<html>Błąd serwera</html>"));
    }

    @Test
    public void forecastIsRecentForTwoDays() {
        ForecastInfo info = new ForecastInfo(RuntimeEnvironment.getApplication());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Dates are yyyyMMddHH numbers, so today at hour 00 is today's date followed by "00" and
        // must count as recent.
        info.forecastDate = Long.parseLong(today + "00");
        assertTrue(info.isRecent());
        // Three days back at hour 18 must not be recent, and neither must the unset value -1.
        info.forecastDate = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 3 * 86400000L)) + "18");
        assertFalse(info.isRecent());
        info.forecastDate = -1;
        assertFalse(info.isRecent());
    }
}
