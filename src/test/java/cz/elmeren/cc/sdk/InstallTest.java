/*
 * Covers both halves of installing: downloading a package file through CCDeliveryAPIClient into a
 * folder, and extracting a .ccpkg into CCLocalPackageRepository. The download helper turns the
 * callbacks of CCDownloadHandler.Presenter into a CompletableFuture, so a test can wait for the
 * file or the failure with a timeout. Each test gets a fresh MockWebServer, and the shared client
 * is re-initialised to its URL. The static pack helper builds real packages with CCPackager and is
 * also used by the uninstall and update tests.
 */
package cz.elmeren.cc.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.sdk.api.CCDeliveryAPIClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Install: a package is downloaded under a safe name, then extracted into the local repository. */
class InstallTest {

    @TempDir
    Path dir;

    private final MockWebServer server = new MockWebServer();

    @BeforeEach
    void start() throws IOException {
        server.start();
        CCDeliveryAPIClient.init(server.url("/delivery/v1/").toString(), null);
    }

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
    }

    /** Downloads path into dir/dl; the future holds the finished file or the failure. */
    private CompletableFuture<File> download(String path, MockResponse response, Consumer<CCDownloadHandler> onProgress)
            throws IOException {
        server.enqueue(response);
        CompletableFuture<File> result = new CompletableFuture<>();
        // The presenter needs the handler it belongs to, which does not exist until the
        // constructor returns, so it reaches it through this reference, set right after
        // construction.
        AtomicReference<CCDownloadHandler> handler = new AtomicReference<>();
        handler.set(new CCDownloadHandler(Files.createDirectories(dir.resolve("dl")).toFile(), new CCDownloadHandler.Presenter() {
            @Override
            public void onProgressUpdate() {
                // Each progress callback hands the handler to the test, which lets a test call
                // cancel on it mid-transfer.
                onProgress.accept(handler.get());
            }

            @Override
            public void onFinished(File file) {
                result.complete(file);
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException ioe) {
                result.completeExceptionally(ioe);
            }
        }));
        // The mock server's absolute URL is passed, not a path relative to the API base.
        CCDeliveryAPIClient.getInstance().startDownload(server.url(path).toString(), handler.get());
        return result;
    }

    @Test
    void savesBodyUnderNameFromHeaderOrUrl() throws Exception {
        // The header carries both a plain filename and an encoded filename*; the expected name
        // shows that filename* is preferred.
        String both = "attachment; filename=\"x.ccpkg\"; filename*=UTF-8''r%C3%A9sum%C3%A9.ccpkg";
        // Each case holds the request path, the Content-Disposition value (empty for no header)
        // and the expected file name; the third case has no header, so the name comes from the
        // last URL segment.
        List<List<String>> cases = List.of(
                List.of("/dl/1", "attachment; filename=\"a b.ccpkg\"", "a b.ccpkg"),
                List.of("/dl/2", both, "résumé.ccpkg"),
                List.of("/files/pkg.ccpkg", "", "pkg.ccpkg"));
        for (List<String> c : cases) {
            MockResponse response = new MockResponse().setBody("body " + c.get(2));
            if (!c.get(1).isEmpty()) {
                response.setHeader("Content-Disposition", c.get(1));
            }
            File file = download(c.get(0), response, h -> { }).get(5, SECONDS);
            // The file lands directly in the dl folder under the chosen name, with the space kept
            // in the first case.
            assertEquals(dir.resolve("dl").resolve(c.get(2)), file.toPath());
            assertEquals("body " + c.get(2), Files.readString(file.toPath()));
        }
    }

    @Test
    void refusesNameLeavingFolder() throws Exception {
        var result = download("/dl/evil", new MockResponse().setBody("evil")
                .setHeader("Content-Disposition", "attachment; filename=\"../evil.ccpkg\""), h -> { });
        // A name containing ".." makes the download fail with an IOException instead of writing
        // the file.
        ExecutionException ex = assertThrows(ExecutionException.class, () -> result.get(5, SECONDS));
        assertInstanceOf(IOException.class, ex.getCause());
        // Looks in the parent of the download folder, which is where "../evil.ccpkg" would have
        // pointed.
        assertFalse(Files.exists(dir.resolve("evil.ccpkg")));
    }

    @Test
    void cancelStopsAndDeletesFile() throws Exception {
        CompletableFuture<CompletableFuture<Void>> cancel = new CompletableFuture<>();
        // A 1 MiB body (1 << 20 zero bytes) gives progress callbacks during the transfer; a
        // callback cancels through the handler.
        var result = download("/big.ccpkg", new MockResponse().setBody(new Buffer().write(new byte[1 << 20])),
                h -> cancel.complete(h.cancel()));
        // The outer wait is for a progress callback to arrive, the inner one for the future
        // returned by cancel.
        cancel.get(5, SECONDS).get(5, SECONDS);
        assertFalse(Files.exists(dir.resolve("dl/big.ccpkg")));
        // A cancelled download reports neither success nor failure to the presenter, so the result
        // future stays pending.
        assertFalse(result.isDone());
    }

    /** Builds a package of the given files, made in dir, with CCPackager. */
    static File pack(Path dir, String productId, String version, String... names) throws IOException {
        // Each version gets its own source folder, so two versions built in one test do not
        // overwrite each other's files.
        Path src = Files.createDirectories(dir.resolve("src-" + version));
        File out = dir.resolve(productId + "-" + version + ".ccpkg").toFile();
        List<String> args = new ArrayList<>(List.of("--package-id", "adalbert." + productId,
                "--product-id", productId, "--version-name", version, "-e", "auto", "-o", out.toString(),
                "--icon", "src/main/resources/cz/elmeren/cc/hub/LogoCCHub-16.png", "-i"));
        for (String name : names) {
            // Each file's content is its name and the version, for example "app.jar 1.0", so later
            // tests can tell versions apart.
            args.add(Files.writeString(src.resolve(name), name + " " + version).toString());
        }
        CCPackager.main(args.toArray(String[]::new));
        return out;
    }

    @Test
    void installPackageExtractsIntoRepository() throws Exception {
        Path packages = Files.createDirectories(dir.resolve("Packages"));
        CCLocalPackageRepository repo = new CCLocalPackageRepository(packages.toFile());
        repo.installPackage(pack(dir, "Demo", "1.0", "app.jar", "data.txt"));
        Path home = packages.resolve("Demo");
        assertEquals("data.txt 1.0", Files.readString(home.resolve("data.txt")));
        // The icon is stored under its own file name next to the package files.
        assertTrue(Files.exists(home.resolve("LogoCCHub-16.png")));
        assertTrue(Files.exists(home.resolve(CCPackageManifest.FILE_NAME)));
        CCInstalledPackage installed = (CCInstalledPackage) repo.findProduct("Demo");
        // installLocation is the folder named after the product id inside the repository root.
        assertEquals(home, installed.installLocation);
        assertEquals("app.jar", installed.manifest.executableFileName);
    }

    /** Writes a zip of name/content pairs. */
    private File zip(String file, String... entries) throws IOException {
        File out = dir.resolve(file).toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (int i = 0; i < entries.length; i += 2) {
                // entries alternate name and content, so an odd count would fail on entries[i +
                // 1].
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes());
            }
        }
        return out;
    }

    @Test
    void refusesZipWithoutManifestOrEscapingName() throws Exception {
        Path packages = Files.createDirectories(dir.resolve("Packages"));
        CCLocalPackageRepository repo = new CCLocalPackageRepository(packages.toFile());
        String mf = CCPackageManifest.FILE_NAME;
        List<File> bad = List.of(
                zip("none.ccpkg", "app.jar", "app"),
                zip("file.ccpkg", mf, "{\"productId\":\"Demo\",\"fileNames\":[\"../evil.txt\"]}", "../evil.txt", "x"),
                zip("id.ccpkg", mf, "{\"productId\":\"../x\",\"fileNames\":[]}"));
        for (File f : bad) {
            assertThrows(IOException.class, () -> repo.installPackage(f), f.getName());
        }
        // After all three refusals the repository folder is still empty, so nothing is left
        // half-extracted.
        try (var left = Files.list(packages)) {
            assertEquals(List.of(), left.toList());
        }
        // "x" next to the temp folder is where the "../x" product id would have led.
        assertFalse(Files.exists(dir.resolve("x")));
        assertTrue(repo.getPackages().isEmpty());
    }
}
