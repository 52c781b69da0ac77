/*
 * A panel with the account holder's name, e-mail and a logout button. The labels are empty until
 * onLoad fills them from the session of hub, a field inherited from CCHubPanel. The logout button
 * delegates to hub.logout.
 */
package cz.elmeren.cc.hub;

import cz.elmeren.cc.framework.CCBaseButton;

import java.util.ResourceBundle;

import javax.swing.JLabel;

/**
 * Tab that shows the signed-in account
 */
public class CCHubMyAccountTab extends CCHubPanel {

	public CCHubMyAccountTab()
	{
		initComponents();
	}

	@Override
	public void onLoad() {
		// Reads the session each time onLoad is called, so the labels show whoever is signed in at
		// that moment.
		nameLabel.setText(hub.getSession().user.fullName());
		emailLabel.setText(hub.getSession().user.email);
	}

	private JLabel nameLabel;
	private JLabel emailLabel;
	private CCBaseButton btnLogout;

	private void initComponents() {
		nameLabel = new JLabel();
		emailLabel = new JLabel();
		btnLogout = new CCBaseButton();

		// Style 0 is Font.PLAIN.
		nameLabel.setFont(new java.awt.Font("Quicksand Light", 0, 24)); // NOI18N

		emailLabel.setFont(new java.awt.Font("Quicksand", 0, 14)); // NOI18N

		ResourceBundle bundle = ResourceBundle.getBundle("cz/elmeren/cc/hub/Bundle"); // NOI18N
		btnLogout.setText(bundle.getString("CCHubMyAccountTab.btnLogout.text")); // NOI18N
		// The lambda reads hub at click time, not when the button is built.
		btnLogout.addActionListener(e -> hub.logout());

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// The trailing gap may grow without limit, so the labels and button stay at the left edge.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(nameLabel)
										.addComponent(emailLabel)
										.addComponent(btnLogout))
								.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(nameLabel)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(emailLabel)
								.addGap(18, 18, 18)
								.addComponent(btnLogout)
								.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	}
}
