/*
 * Checks that CommentLoader reports a failure when the served page lacks the comment. load
 * registers a listener with ViewBinder and serves the page through servePage. It then starts the
 * load and waits until one of the three comment events arrives.
 */
package eu.ol0.meteo.data;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.ol0.framework.datakeeper.FragmentListener;
import eu.ol0.framework.datakeeper.ViewBinder;
import eu.ol0.meteo.AppTestBase;

public class CommentLoaderTest extends AppTestBase {

    private String answer;

    private final FragmentListener listener = new FragmentListener() {
        @Override
        public void onEvent(Object data, Enum event) {
            // Records the event name, followed by the data when there is any, e.g.
            // "KOMENTARZ_FAILED_TO_LOAD" for null data.
            answer = event + (data != null ? " " + data : "");
        }

        @Override
        public Enum[] getEventTypes() {
            return new Enum[] { DataEvent.KOMENTARZ_LOADED, DataEvent.KOMENTARZ_NOT_READY, DataEvent.KOMENTARZ_FAILED_TO_LOAD };
        }
    };

    private String load(String page) throws Exception {
        ViewBinder.getInstance().register(listener);
        HttpServer pages = servePage(page);
        try {
            // Cleared before loading, so the wait ends on this load's event and not on one from an
            // earlier call.
            answer = null;
            CommentLoader.getInstance(RuntimeEnvironment.getApplication()).load();
            waitUntil(() -> answer != null);
            return answer;
        } finally {
            // The server stops even when waiting or loading throws.
            pages.stop(0);
        }
    }

    @Test
    public void aPageWithoutTheCommentFailsToLoad() throws Exception {
        assertEquals("KOMENTARZ_FAILED_TO_LOAD", load("<html>Przerwa techniczna</html>"));
    }
}
