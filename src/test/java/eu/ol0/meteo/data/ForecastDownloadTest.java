package eu.ol0.meteo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.ol0.framework.download.DownloadListener;
import eu.ol0.framework.download.DownloadTask;
import eu.ol0.framework.download.FileDownloader;
import eu.ol0.framework.storage.StorageManager;
import eu.ol0.framework.storage.StoredFile;
import eu.ol0.meteo.AppTestBase;
import eu.ol0.meteo.cells.CellPlace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForecastDownloadTest extends AppTestBase {

    private final List<String> calls = new ArrayList<String>();

    private int failureFor(String infoPage) throws Exception {
        HttpServer pages = servePage(infoPage);
        try {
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
            pages.stop(0);
        }
    }

    @Test
    public void infoPageWithoutMarkersOrNumbersFails() throws Exception {
        assertEquals(ForecastInfo.STATE_DOWNLOAD_FAILED, failureFor("<html>Błąd serwera</html>"));
        assertEquals(ForecastInfo.STATE_DOWNLOAD_FAILED, failureFor("var act_x = 3;\nfcstdate = \"2026121006\";"));
        assertEquals(ForecastInfo.STATE_PARSE_FAILED, failureFor("var act_x = 3;\nvar act_y = y;\nfcstdate = \"2026121006\";"));
        assertEquals(ForecastInfo.STATE_PARSE_FAILED, failureFor("var act_x = 3;\nvar act_y = 4;\nfcstdate = \"06.12\";"));
    }

    @Test
    public void forecastIsRecentForTwoDays() {
        ForecastInfo info = new ForecastInfo(RuntimeEnvironment.getApplication());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        info.forecastDate = Long.parseLong(today + "00");
        assertTrue(info.isRecent());
        info.forecastDate = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 3 * 86400000L)) + "18");
        assertFalse(info.isRecent());
        info.forecastDate = -1;
        assertFalse(info.isRecent());
    }

    private DownloadListener listener(final boolean cancel) {
        return new DownloadListener() {
            @Override
            public void onDownloaded(StoredFile storedFile, DownloadTask task) {
                calls.add("downloaded " + storedFile.getSize());
            }

            @Override
            public void onDownloadFailed(StoredFile storedFile) {
                calls.add("failed " + storedFile.getName());
            }

            @Override
            public boolean isCancelled(StoredFile storedFile) {
                return cancel;
            }
        };
    }

    @Test
    public void fileDownloaderStoresFailsAndCancels() {
        String image = "http://www.meteo.pl/um/metco/mgram_pict.php?ntype=0u&fdate=2026121006&row=%d&col=20&lang=en";
        FileDownloader downloader = FileDownloader.getInstance(RuntimeEnvironment.getApplication());
        StorageManager storage = StorageManager.getInstance(RuntimeEnvironment.getApplication());

        downloader.download(new StoredFile("missing", String.format(image, 9999)), listener(false));
        downloader.download(new StoredFile("cancelled", String.format(image, 10)), listener(true));
        settle();
        assertEquals("[failed missing]", calls.toString());
        assertNull(storage.getFile("missing"));
        assertNull(storage.getFile("cancelled"));

        downloader.download(new StoredFile("stored", String.format(image, 10)), listener(false));
        settle();
        assertTrue(calls.get(1), calls.get(1).startsWith("downloaded ") && storage.getFile("stored").getSize() > 1000);
    }
}
