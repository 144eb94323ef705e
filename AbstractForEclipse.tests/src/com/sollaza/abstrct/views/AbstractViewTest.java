package com.sollaza.abstrct.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollaza.abstrct.Activator;
import com.ibm.as400.access.AS400;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class AbstractViewTest {

	static final String VIEW_ID = "com.sollaza.abstrct.views.AbstractView";
	static final String LOCALHOST = "localhost,DEV,IBM i\n";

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

	static TreeItem[] expand(TreeItem item) {
		AbstractView.tree.setExpandedState(item.getData(), true);
		return item.getItems();
	}

	static TreeItem find(TreeItem[] items, String label) {
		return Arrays.stream(items).filter(i -> i.getText().startsWith(label)).findFirst().orElseThrow();
	}

	/** The connection, ABSTRACT/PGM/LSTOVR and its siblings, as the view lists them. */
	static TreeItem[] localhostTree() throws Exception {
		IbmiHostProcess.start();
		openView(LOCALHOST);
		return AbstractView.tree.getTree().getItems();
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

	@Test
	void expandsLibrariesTypesAndObjectsAcrossBlocks() throws Exception {
		TreeItem[] libraries = expand(localhostTree()[0]);
		assertEquals(13, libraries.length);
		assertEquals("ABSTRACT - Abstract product library", libraries[0].getText());
		assertEquals("TESTLIB - Test data", libraries[12].getText());
		// flag 1 gives the error icon
		assertNotSame(find(libraries, "ACCTLIB").getImage(), find(libraries, "APPLIB").getImage());
		assertSame(find(libraries, "ABSTRACT").getImage(), find(libraries, "APPLIB").getImage());

		TreeItem[] types = expand(find(libraries, "DEVLIB"));
		assertArrayEquals(new String[] { "CMD", "DTAARA", "DTAQ", "FILE", "JOBD", "MENU", "MODULE", "MSGF", "OUTQ",
				"PGM", "QRYDFN", "SBSD", "SRVPGM" }, labels(types));
		assertNotSame(find(types, "JOBD").getImage(), find(types, "PGM").getImage());
		assertSame(find(types, "FILE").getImage(), find(types, "CMD").getImage());

		TreeItem[] programs = expand(find(expand(find(libraries, "APPLIB")), "PGM"));
		assertEquals(55, programs.length);
		assertEquals("ORD001", programs[0].getText());
		assertEquals("ORD055", programs[54].getText());
		// a SOURCE member is listed once per source file
		TreeItem[] members = expand(find(expand(find(libraries, "APPLIB")), "SOURCE"));
		assertArrayEquals(new String[] { "CUSTMAST", "ORD001", "ORD001" }, labels(members));
	}

	@Test
	void wrongProductLibraryShowsNoLibrariesAndLogsTheError() throws Exception {
		TreeItem connection = localhostTree()[0];
		Activator.getDefault().getPreferenceStore().setValue("Abstract_lib_path", "NOLIB");
		List<String> logged = new ArrayList<String>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Activator.getDefault().getLog().addLogListener(listener);
		try {
			assertEquals(0, expand(connection).length);
		} finally {
			Activator.getDefault().getLog().removeLogListener(listener);
		}
		assertTrue(logged.contains("Error expanding children"), logged.toString());
		IbmiHostProcess.waitFor("CPF9810 Library NOLIB not found.");
	}

	@Test
	void closingTheViewDropsTheCachedHostConnections() throws Exception {
		expand(localhostTree()[0]);
		AS400 cached = ISeriesConnections.getConnectionTo("localhost");
		assertTrue(cached.isConnected(AS400.COMMAND));
		page().hideView(AbstractView.abstractTreeView);
		assertFalse(cached.isConnected(AS400.COMMAND));
		assertNotSame(cached, ISeriesConnections.getConnectionTo("localhost"));
	}
}
