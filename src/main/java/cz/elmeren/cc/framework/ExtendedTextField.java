/*
 * Lets text fields be chained with their neighbours into one segmented input, where typed overflow
 * spills forward and deletions step back. LimitDocument applies uppercasing, an optional
 * DocumentFilter and a character limit to every insertion. Text beyond the limit moves to the
 * start of the successor's document, and focus follows when the field fills. Backspace at the
 * start, and removals that empty the field, send focus to the predecessor with its caret at the
 * end. Successor and predecessor are typed as plain JTextFields, so the overflow carries on
 * further only through neighbours that are ExtendedTextFields too.
 */
package cz.elmeren.cc.framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class ExtendedTextField extends JTextField {
	
    /**
     * -1 means no limit; any other value is the most characters the document keeps.
     */
    private int limit = -1;
    private boolean forceUpperCase = false;
    private JTextField successor;
    private JTextField predecessor;
    private DocumentFilter documentFilter;

    public ExtendedTextField() {
        super();
        // Returns the successor or predecessor when asked for the component after or before this
        // field; every other query uses the default order.
        setFocusTraversalPolicy(new DefaultFocusTraversalPolicy() {
            @Override
            public Component getComponentAfter(Container aContainer, Component aComponent) {
                if (successor != null && aComponent == ExtendedTextField.this) {
                    return successor;
                } else {
                    return super.getComponentAfter(aContainer, aComponent);
                }
            }
            @Override
            public Component getComponentBefore(Container aContainer, Component aComponent) {
                if (predecessor != null && aComponent == ExtendedTextField.this) {
                    return predecessor;
                } else {
                    return super.getComponentBefore(aContainer, aComponent);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Focus goes to the predecessor and a copy of the key event is sent to it, so the
                // predecessor handles the same press at its end. The original is consumed so this
                // field does nothing with it.
                if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE && isFocusOwner() && getCaretPosition() == 0 && predecessor != null) {
                	goToPredecessor();
                	predecessor.dispatchEvent(new KeyEvent(predecessor, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
                	e.consume();
                }
            }
        });
    }

    public JTextField getSuccessor() {
        return successor;
    }

    public void setSuccessor(JTextField successor) {
        this.successor = successor;
    }

    public JTextField getPredecessor() {
        return predecessor;
    }

    public void setPredecessor(JTextField predecessor) {
        this.predecessor = predecessor;
    }

    public int getMaxCharacters() {
        return limit;
    }

    public void setMaxCharacters(int limit) {
        this.limit = limit;
    }
    
    public boolean isForceUpperCase() {
        return forceUpperCase;
    }

    public void setForceUpperCase(boolean v) {
        forceUpperCase = v;
        // Re-inserting the text uppercases the existing content.
        setText(getText());
    }
    
    public void setDocumentFilter(DocumentFilter filter) {
    	this.documentFilter = filter;
    }

    @Override
    protected Document createDefaultModel() {
        return new LimitDocument();
    }
    
    private class LimitDocument extends PlainDocument {
    	
    	/**
    	 * Passes a DocumentFilter's insertions on to the limit logic. Its remove and replace
    	 * throw, so a filter may only insert.
    	 */
    	private DocumentFilter.FilterBypass filterBypass = new DocumentFilter.FilterBypass() {
			@Override
			public Document getDocument() {
				return LimitDocument.this;
			}
			
			@Override
			public void remove(int offset, int length) throws BadLocationException {
				throw new UnsupportedOperationException("Not supported yet.");
			}
			
			@Override
			public void insertString(int offset, String string, AttributeSet attr) throws BadLocationException {
				doInsertString(offset, string, attr);
			}
			
			@Override
			public void replace(int offset, int length, String string, AttributeSet attrs) throws BadLocationException {
				throw new UnsupportedOperationException("Not supported yet.");
			}
		};
    	
    	/**
    	 * Example with limit 4: inserting "X" at offset 1 into "abcd" gives overflowSize 1 and
    	 * overflowStart 3. So "d" is cut, "aXbc" remains and "d" goes to the start of the
    	 * successor; focus stays, because the insertion ended at 2, not 4.
    	 */
    	private void doInsertString(int offset, String text, AttributeSet attr) throws BadLocationException {
    		if(isForceUpperCase())
    			text = text.toUpperCase();
    		if(limit == -1)
    			super.insertString(offset, text, attr);
    		else {
    			// Offsets past the limit give a negative range and insert nothing.
    			int validRange = limit - offset;
    			if(validRange >= 0) {
    				int overflowSize = getLength() + text.length() - limit;
    				if(overflowSize > 0) {
    					// Split into the part that fits and the overflow passed on to the successor
    					
    					int overflowStart = Math.max(offset, getLength() - overflowSize);
    					int innerOverflowSize = Math.min(getLength() - overflowStart, overflowSize);
    					String overflowText = getText(overflowStart, innerOverflowSize);
    					super.remove(overflowStart, innerOverflowSize);
    					
    					int usedRange = Math.min(validRange, text.length());
    					super.insertString(offset, text.substring(0, usedRange), attr);
    					
						// Overflow from the new text goes before the cut tail, which keeps the
						// original order in the successor; without a successor it is dropped.
						overflowText = text.substring(usedRange, text.length()) + overflowText;
	    				if(successor != null) {
	    					// Focus moves only when the insertion reached the end. For example,
	    					// inserting "cdef" at 2 into "ab" with limit 4 fills the field to
	    					// "abcd", moves focus and sends "ef" on.
	    					if(offset + usedRange == getLength())
	    						focusSuccessor();
	    					successor.getDocument().insertString(0, overflowText, attr);
	    				}
    						
    				} else {
    					super.insertString(offset, text, attr);
    					// Exactly full: focus moves on, to the next component when there is no
    					// successor.
    					if(overflowSize == 0)
    						focusSuccessor();
    				}
    			}
    		}
    	}

        @Override
        public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
            // Null inserts are ignored.
            if (text == null) {
                return;
            }
            if(documentFilter != null) {
            	documentFilter.insertString(filterBypass, offset, text, attr);
            } else {
            	doInsertString(offset, text, attr);
            }
            
        }

        /**
         * Set while a replace with new text runs, whose removal may empty the field for a moment.
         */
        private boolean replacing = false;

        @Override
        public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        	// Only a replace that brings new text suppresses the focus move; a replace with empty
        	// or null text, as setText("") makes, can still send focus back.
        	replacing = text != null && !text.isEmpty();
        	try {
        		super.replace(offset, length, text, attrs);
        	} finally {
        		replacing = false;
        	}
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
        	super.remove(offs, len);
        	// Emptying the field moves focus back to the predecessor, unless new text replaces it.
        	if(getLength() == 0 && !replacing)
                goToPredecessor();
        }

    }
    
    private void goToPredecessor() {
    	if(predecessor != null) {
            // Caret at the end, so typing continues after the predecessor's text.
            predecessor.setCaretPosition(predecessor.getText().length());
            predecessor.requestFocusInWindow();
    	}
    }
    
    /**
     * The chained successor, else the next component. The focus traversal policy set in the
     * constructor is not consulted here, as this field is no focus cycle root.
     */
    private void focusSuccessor() {
    	if(successor != null)
    		successor.requestFocusInWindow();
    	else
    		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(ExtendedTextField.this);
    }
}
