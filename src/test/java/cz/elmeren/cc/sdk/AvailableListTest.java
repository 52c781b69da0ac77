/*
 * Checks the remote package repository against a MockWebServer that plays the delivery API. Each
 * test queues canned responses, calls reloadPackages and then inspects the package list and the
 * returned future. Before every test the server starts on a fresh port, and
 * CCDeliveryAPIClient.init points the shared client at its /delivery/v1/ base, so the repository's
 * requests reach this server; the server is shut down after every test. The last test uses an
 * anonymous subclass of the abstract repository to check how the future is handled, with no
 * network at all.
 */
package cz.elmeren.cc.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.sdk.api.CCDeliveryAPIClient;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Available list: the remote repository loads the products the delivery API lists. */
class AvailableListTest {

    /**
     * Two products in the JSON shape the delivery API answers with, each with a nested
     * latestVersion; the tests read packageId and the version name back from it.
     */
    private static final String PRODUCTS = """
            [{"productId":"Paint","productName":"Paint","packageId":"adalbert.Paint",
              "latestVersion":{"packageId":"adalbert.Paint","name":"2.0"}},
             {"productId":"Write","productName":"Write","packageId":"adalbert.Write",
              "latestVersion":{"packageId":"adalbert.Write","name":"1.1"}}]""";

    private final MockWebServer server = new MockWebServer();
    private final CCRemotePackageRepository repo = new CCRemotePackageRepository();

    @BeforeEach
    void start() throws IOException {
        server.start();
        // init runs again before every test because each MockWebServer gets a new port; the second
        // argument is passed as null.
        CCDeliveryAPIClient.init(server.url("/delivery/v1/").toString(), null);
    }

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
    }

    @Test
    void loadsProductsWithLatestVersion() throws Exception {
        server.enqueue(new MockResponse().setBody(PRODUCTS));
        repo.reloadPackages().get(5, SECONDS);
        // The request path shows that one call asks for all products together with their latest
        // versions.
        assertEquals("/delivery/v1/list/products?all=true&loadLastVer=true", server.takeRequest().getPath());
        assertEquals(2, repo.getPackages().size());
        CCAvailablePackage paint = (CCAvailablePackage) repo.findProduct("Paint");
        assertEquals("adalbert.Paint", paint.product().packageId);
        assertEquals("2.0", paint.version().name);
        assertEquals("1.1", ((CCAvailablePackage) repo.findProduct("Write")).version().name);
    }

    @Test
    void failingAnswerCompletesExceptionallyKeepsListAndCanBeRetried() throws Exception {
        server.enqueue(new MockResponse().setBody(PRODUCTS));
        // Responses are served in queue order, one per reload: a good list, then a 500, then an
        // empty list.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("[]"));
        repo.reloadPackages().get(5, SECONDS);
        var failed = repo.reloadPackages();
        assertThrows(ExecutionException.class, () -> failed.get(5, SECONDS));
        // The list from the first reload is still there after the failed one, so a server error
        // does not empty it.
        assertEquals(2, repo.getPackages().size());
        repo.reloadPackages().get(5, SECONDS);
        // The empty array replaces the list, so a successful reload drops products that are no
        // longer listed.
        assertEquals(0, repo.getPackages().size());
    }

    @Test
    void loadThatEndsAtOnceReturnsItsCompletedFuture() {
        // doReloadPackages completes the future before it returns, so both reloadPackages and
        // onLoad must hand back futures that are already done.
        var instant = new CCAbstractPackageRepository<CCAvailablePackage>() {
            @Override
            protected void doReloadPackages(CompletableFuture<Void> future) {
                future.complete(null);
            }
        };
        assertTrue(instant.reloadPackages().isDone());
        assertTrue(instant.onLoad().isDone());
    }
}
