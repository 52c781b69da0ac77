/*
 * Lists the packages of one repository as application cards. onLoad shows a spinner and asks the
 * repository to reload. It then either builds one card per package in reloadUI or shows an error
 * label. setRepository must be called first.
 */
package cz.elmeren.cc.hub;

import cz.elmeren.cc.framework.CCLoadingSpinner;
import cz.elmeren.cc.sdk.CCPackageInfo;
import cz.elmeren.cc.sdk.CCPackageRepository;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class CCAppListPanel extends CCHubPanel {
    private CCPackageRepository repo;

    public void setRepository(CCPackageRepository repo) {
        this.repo = repo;
    }

    /**
     * A GridBagLayout with a single child added under default constraints centres that child in
     * the panel.
     */
    private void setCenterComponent(Component comp) {
        removeAll();
        setLayout(new GridBagLayout());
        add(comp);
        revalidate();
        repaint();
    }

    public void reloadUI() {
        removeAll();
        setLayout(new FlowLayout(FlowLayout.LEADING));
        // Each card receives its package before it is loaded so it has a state to render.
        for (CCPackageInfo pkg : repo.getPackages()) {
            CCAppCardPanel p = new CCAppCardPanel();
            p.setPackage(pkg);
            p.load(hub);
            add(p);
        }
        revalidate();
        repaint();
    }

    @Override
    public void onLoad() {
        CCLoadingSpinner loader = new CCLoadingSpinner();
        loader.setMaximumSize(loader.getPreferredSize());
        setCenterComponent(loader);
        // whenComplete may run on any thread, so both outcomes are posted to the event thread.
        repo.reloadPackages().whenComplete((r, t) -> {
            if (t != null) {
                SwingUtilities.invokeLater(() -> setCenterComponent(new JLabel(ResourceBundle.getBundle("cz/elmeren/cc/hub/Bundle").getString("CCAppListPanel.loadError"))));
                t.printStackTrace();
                return;
            }
            SwingUtilities.invokeLater(() -> reloadUI());
        });
    }
}
