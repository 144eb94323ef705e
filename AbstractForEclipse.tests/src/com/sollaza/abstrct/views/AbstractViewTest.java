package com.sollaza.abstrct.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class AbstractViewTest {

	static final String VIEW_ID = "com.sollaza.abstrct.views.AbstractView";

	static AbstractView openView(String connections) throws Exception {
		Path file = Files.createTempFile("connections", ".txt");
		Files.writeString(file, connections);
		System.setProperty("rse.connections", file.toString());
		return (AbstractView) page().showView(VIEW_ID);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static String[] labels(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toArray(String[]::new);
	}

	@AfterEach
	void closeView() {
		if (AbstractView.abstractTreeView != null)
			page().hideView(AbstractView.abstractTreeView);
	}

	@Test
	void listsOnlyIbmiConnections() throws Exception {
		openView("localhost,DEV,IBM i\nwinbox,OFFICE,Windows\n127.0.0.1,TEST,IBM i\n");
		assertArrayEquals(new String[] { "localhost - DEV", "127.0.0.1 - TEST" },
				labels(AbstractView.tree.getTree().getItems()));
	}
}
