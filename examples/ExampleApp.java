/*
 * The SDK's example app: sign-in, account sync and activation through the OOBE, then one window
 * whose Save button sits behind the paywall.
 * Run: CC_SERVER_URL=http://localhost:8480/ java -cp target/cchub.jar examples/ExampleApp.java [--session FILE]
 */

import cz.elmeren.cc.framework.*;
import cz.elmeren.cc.oobe.CCOOBE;
import cz.elmeren.cc.sdk.*;
import cz.elmeren.cc.sdk.api.CCAPIClient;
import cz.elmeren.cc.sdk.api.CCDeliveryAPIClient;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.CompletableFuture;
import javax.swing.*;

/**
 * Runs as a CCApplicationBase under the name given to super; main sets up the API clients and the
 * preflight, and run builds the single window once the preflight lets the application start.
 */
public class ExampleApp extends CCApplicationBase {

    public ExampleApp() {
        super("ExampleApp");
    }

    public static void main(String[] args) {
        ExampleApp app = new ExampleApp();
        CCAppCLI.Arguments arguments = new CCAppCLI.Arguments();
        // Fills arguments from the command line, so arguments.sessionPath is known before the
        // preflight lambda reads it.
        CCAppCLI.parse(app, args, arguments);
        String serverUrl = System.getenv().getOrDefault("CC_SERVER_URL", "https://api.cchub.example/");
        CCAPIClient.init(serverUrl + "api/v1/", null);
        CCDeliveryAPIClient.init(serverUrl + "delivery/v1/", null);
        // The lambda is the preflight handler: it loads the session file into the session if one
        // was given, then hands over to the OOBE, which checks login, account sync and activation
        // in that order before running the continuation.
        CCLaunchpad.startApplication(app, (a, session, continuation) -> {
            // The hub passes the session it holds, so the account sync has nothing left to load.
            if (arguments.sessionPath != null) {
                // Runs only with --session; a file that cannot be read throws out of the handler,
                // so the OOBE never starts.
                session.fromParcel(readParcel(arguments.sessionPath));
            }
            CCOOBE.PREFLIGHT.ensureRequirements(a, session, continuation);
        });
    }

    private static CCSessionParcel readParcel(String path) {
        // Strips one pair of surrounding double quotes, so "C:\a b.ser" in quotes becomes C:\a
        // b.ser; the length check keeps a lone quote character, which both starts and ends with a
        // quote, from being cut.
        if (path.length() > 1 && path.startsWith("\"") && path.endsWith("\"")) {
            path = path.substring(1, path.length() - 1);
        }
        // The stream is closed by try-with-resources on every path; only IOException and
        // ClassNotFoundException are caught.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (CCSessionParcel) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Cannot read the session file " + path, e);
        }
    }

    @Override
    public void run(CCSession session) {
        CCBaseFrame frame = new CCBaseFrame();
        frame.setTitle("Example App");
        // Closing the window ends the program.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout(10, 10));

        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.add(new JLabel("Example App"), BorderLayout.CENTER);
        header.add(new CCFormCloseButton(), BorderLayout.EAST);
        frame.add(header, BorderLayout.NORTH);
        frame.add(new JLabel("Hello, " + session.user.fullName() + "!", SwingConstants.CENTER), BorderLayout.CENTER);

        CCBaseButton btnSave = new CCBaseButton();
        btnSave.setText("Save");
        // Each click hands save to the paywall dialog as a callback, together with the session,
        // the SAVE feature and the frame as parent.
        btnSave.addActionListener(e -> CCFeaturePaywallDialog.usePaywalledFeature(session, CCCmnFeature.SAVE, frame, () -> save()));
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        footer.setOpaque(false);
        footer.add(btnSave);
        frame.add(footer, BorderLayout.SOUTH);

        new MouseMotionTracker(this).attach(frame.getContentPane());
        setAppWindow(frame);
        frame.setSize(480, 300);
        // A null argument centres the window on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    @Override
    public CompletableFuture<Boolean> save() {
        // Saving does nothing and reports success at once through an already completed future.
        return CompletableFuture.completedFuture(true);
    }
}
