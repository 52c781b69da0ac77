/*
 * Covers removing installed packages from CCLocalPackageRepository and the confirmation dialog
 * shown before that. Each test gets a fresh Packages folder and repository, and its packages come
 * from InstallTest.pack. The dialog test runs CCYesNoDialog on the Swing event thread and finds
 * its window through TestWindows.
 */
package cz.elmeren.cc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.TestWindows;
import cz.elmeren.cc.framework.CCYesNoDialog;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Uninstall: the local repository deletes only packages it holds, once the user confirms. */
class UninstallTest {

    @TempDir
    Path dir;

    private Path packages;
    private CCLocalPackageRepository repo;

    @BeforeEach
    void setUp() throws IOException {
        packages = Files.createDirectories(dir.resolve("Packages"));
        repo = new CCLocalPackageRepository(packages.toFile());
    }

    @Test
    void uninstallDeletesFolderAndDropsPackage() throws Exception {
        repo.installPackage(InstallTest.pack(dir, "Demo", "1.0", "app.jar"));
        // Uninstalling removes both the folder on disk and the entry in the in-memory list.
        repo.uninstallPackage((CCInstalledPackage) repo.findProduct("Demo"));
        assertFalse(Files.exists(packages.resolve("Demo")));
        assertTrue(repo.getPackages().isEmpty());
    }

    @Test
    void uninstallsFromUpdateCard() throws Exception {
        // The card in its Update state holds a copy of the listed package.
        repo.installPackage(InstallTest.pack(dir, "Demo", "1.0", "app.jar"));
        // uninstallPackage accepts a wrapping CCUpdateablePackage, not only the exact instance the
        // repository lists; the second constructor argument is null here.
        repo.uninstallPackage(new CCUpdateablePackage((CCInstalledPackage) repo.findProduct("Demo"), null));
        assertFalse(Files.exists(packages.resolve("Demo")));
        assertTrue(repo.getPackages().isEmpty());
    }

    @Test
    void closingTheConfirmationAnswersNo() throws Exception {
        AtomicReference<CompletableFuture<Boolean>> answer = new AtomicReference<>();
        // showDialog is called on the event thread, and its future is stored so the test thread
        // can read it.
        SwingUtilities.invokeLater(() -> answer.set(CCYesNoDialog.showDialog(null, "Are you sure?", "Uninstall Demo?")));
        CCYesNoDialog dialog = TestWindows.waitForWindow(CCYesNoDialog.class);
        // A WINDOW_CLOSING event stands for the user closing the window instead of pressing a
        // button.
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertTrue(TestWindows.waitFor(() -> answer.get() != null));
        // Closing the window completes the future with false, the same as answering No.
        assertFalse(answer.get().get(5, TimeUnit.SECONDS));
    }

    @Test
    void leavesPackageNotInRepositoryAlone() throws Exception {
        File pkg = InstallTest.pack(dir, "Demo", "1.0", "app.jar");
        repo.installPackage(pkg);
        Path other = Files.createDirectories(dir.resolve("Other"));
        new CCLocalPackageRepository(other.toFile()).installPackage(pkg);
        // The package opened from the other folder has the same product id, yet only this
        // repository's own folder counts, so neither copy is deleted.
        repo.uninstallPackage(CCLocalPackageRepository.openAsPackage(other.resolve("Demo")));
        assertTrue(Files.exists(other.resolve("Demo/app.jar")));
        assertTrue(Files.exists(packages.resolve("Demo/app.jar")));
        assertEquals(1, repo.getPackages().size());
    }
}
