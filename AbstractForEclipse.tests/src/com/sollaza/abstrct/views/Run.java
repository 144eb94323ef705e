package com.sollaza.abstrct.views;

import com.sollaza.abstrct.Activator;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.ILogListener;

/**
 * Runs a user's step in the workbench, closing each modal dialog it opens with the Enter key, and
 * returns the messages the plug-in logged and the lines printed on standard output.
 */
public class Run {

	public static List<String> of(Runnable step) throws AWTException {
		Robot robot = new Robot();
		List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		ILogListener listener = (status, plugin) -> seen.add(status.getMessage());
		Activator.getDefault().getLog().addLogListener(listener);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				printed.write(b);
			}
		}, true));
		boolean[] running = { true };
		Set<java.awt.Window> read = new HashSet<java.awt.Window>();
		// A modal dialog blocks the UI thread, so another thread reads the message of a Swing
		// dialog and presses Enter, which closes the dialog that has the focus.
		Thread closer = new Thread(() -> {
			while (running[0]) {
				for (java.awt.Window window : java.awt.Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && read.add(window)) {
						Object pane = ((JDialog) window).getContentPane().getComponent(0);
						if (pane instanceof JOptionPane)
							seen.add(String.valueOf(((JOptionPane) pane).getMessage()));
					}
				robot.keyPress(KeyEvent.VK_ENTER);
				robot.keyRelease(KeyEvent.VK_ENTER);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		try {
			step.run();
		} finally {
			running[0] = false;
			System.setOut(out);
			Activator.getDefault().getLog().removeLogListener(listener);
		}
		seen.addAll(Arrays.asList(printed.toString().split("\n")));
		return seen;
	}
}
