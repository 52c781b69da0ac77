package cz.elmeren.cc.framework;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Simple fluid interface alternative to constructing {@code JPopupMenu} hierarchy through the usual
 * {@code JPopupMenu}, {@code JMenu}, {@code JMenuItem}, {@code JSeparator} .add() calls.
 */
public class PopupMenuBuilder {
	/**
	 * Items appear in the order the builder calls are made.
	 */
	private final JPopupMenu menu;
	
	public PopupMenuBuilder() {
		this(null);
	}
	
	public PopupMenuBuilder(String label) {
		// The no-argument constructor passes a null label.
		menu = new JPopupMenu(label);
	}
	
	/**
	 * Add a disabled menu item serving as a title
	 * @param title displayed title
	 * @return this builder
	 */
	public PopupMenuBuilder addTitle(String title) {
		JMenuItem item = new JMenuItem(title);
		item.setEnabled(false);
		menu.add(item);
		return this;
	}
	
	/**
	 * Add a separator line to the popup menu
	 * @return this builder
	 */
	public PopupMenuBuilder addSeparator() {
		menu.addSeparator();
		return this;		
	}
	
	/**
	 * Add a menu item without an action listener
	 * @param title displayed menu item label
	 * @return this builder
	 */
	public PopupMenuBuilder addItem(String title) {
		return addItem(title, null);
	}
	
	/**
	 * Add a menu item with an action listener
	 * @param title displayed menu item label
	 * @param action action executed when user selects this item (or {@code null} to catch events later via API)
	 * @return this builder
	 */
	public PopupMenuBuilder addItem(String title, ActionListener action) {
		return addItem(title, null, action);
	}
	
	/**
	 * Add a menu item with an icon and action listener
	 * @param title displayed menu item label
	 * @param icon displayed icon
	 * @param action action executed when user selects this item (or {@code null} to catch events later via API)
	 * @return this builder
	 */
	public PopupMenuBuilder addItem(String title, Icon icon, ActionListener action) {
		JMenuItem item = new JMenuItem(title, icon);
		if(action != null)
			item.addActionListener(action);
		menu.add(item);
		return this;
	}
	
	/**
	 * Start building a submenu; call {@link SubmenuBuilder#done()} to add it to the popup menu
	 * @param name displayed submenu label
	 * @return submenu builder
	 */
	public SubmenuBuilder addSubMenu(String name) {
		return addSubMenu(name, null);
	}
	
	/**
	 * Start building a submenu with an icon; call {@link SubmenuBuilder#done()} to add it to the popup menu
	 * @param name displayed submenu label
	 * @param icon displayed icon (or {@code null})
	 * @return submenu builder
	 */
	public SubmenuBuilder addSubMenu(String name, Icon icon) {
		// The submenu is not added until done() is called; without it, the submenu is dropped.
		// Builders from here have no parent, so ascend() on them fails.
		SubmenuBuilder smb = new SubmenuBuilder();
		if(icon != null)
			smb.setIcon(icon);
		return smb.setText(name);
	}
	
	/**
	 * Build the popup menu!
	 * @return popup menu object
	 */
	public JPopupMenu build() {
		// Every call returns the same menu, so later builder calls still change it.
		menu.pack();
		return menu;
	}
	
	public class SubmenuBuilder {
		private final JMenu subMenu = new JMenu();
		/**
		 * Null for builders made by addSubMenu; set only by descend.
		 */
		private SubmenuBuilder parent;
		
		/**
		 * Add this submenu to the popup menu
		 * @return the popup menu builder
		 */
		public PopupMenuBuilder done() {
			menu.add(subMenu);
			return PopupMenuBuilder.this;
		}
		
		/**
		 * Add this submenu to its parent submenu
		 * @return the parent submenu builder
		 */
		public SubmenuBuilder ascend() {
			// Appended to the parent's items at this point, after anything the parent already
			// holds.
			parent.subMenu.add(subMenu);
			return parent;
		}
		
		/**
		 * Start building a nested submenu; call {@link #ascend()} to add it to this one
		 * @param submenuTitle displayed submenu label
		 * @return nested submenu builder
		 */
		public SubmenuBuilder descend(String submenuTitle) {
			// The nested submenu is attached only when ascend() is called on it.
			SubmenuBuilder b = new SubmenuBuilder();
			b.setText(submenuTitle);
			b.parent = this;
			return b;
		}
		
		public SubmenuBuilder setText(String text) {
			subMenu.setText(text);
			return this;
		}
		
		public SubmenuBuilder setIcon(Icon icon) {
			subMenu.setIcon(icon);
			return this;
		}
		
		public SubmenuBuilder addItem(String title) {
			return addItem(title, null);
		}
		
		public SubmenuBuilder addItem(String title, ActionListener action) {
			return addItem(title, null, action);
		}
		
		public SubmenuBuilder addItem(String title, Icon icon, ActionListener action) {
			JMenuItem item = new JMenuItem(title, icon);
			if(action != null)
				item.addActionListener(action);
			subMenu.add(item);
			return this;
		}
	}
}
