package org.talbelix.trainer;

import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * that class extends a JProgressBar
 * it will keep a reference to the containing jframe and the corresponding cancel button
 */
public class SOMTrainingProgressBar extends JProgressBar {
	
	/**
	 * Fixed serialization id so serialized bars stay compatible across recompiles.
	 */
	private static final long serialVersionUID = -3251215485556540594L;
	
	/**
	 * place to store a reference to the containing jframe of that jprogressbar
	 */
	private JFrame frame;
	
	/**
	 * place to store a reference to the corresponding JButton
	 */
	private JButton cancelBtn;
	
	/**
	 * These constructors only pass through to JProgressBar; frame and cancel button stay null
	 * until their setters are called.
	 */
	public SOMTrainingProgressBar() {
		super();
	}

	public SOMTrainingProgressBar(int orient) {
		super(orient);
	}

	public SOMTrainingProgressBar(BoundedRangeModel newModel) {
		super(newModel);
	}

	public SOMTrainingProgressBar(int min, int max) {
		super(min, max);
	}

	public SOMTrainingProgressBar(int orient, int min, int max) {
		super(orient, min, max);
	}

	public JFrame getContainingFrame() {
		return frame;
	}

	/**
	 * The bar does not open or close this frame; it only keeps the reference for whoever holds the
	 * bar.
	 */
	public void setContainingFrame(JFrame containingFrame) {
		this.frame = containingFrame;
	}

	public JButton getCancelBtn() {
		return cancelBtn;
	}

	/**
	 * Stored only so callers can reach the cancel button through the bar; no listener is attached
	 * here.
	 */
	public void setCancelBtn(JButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

}
