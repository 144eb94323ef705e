/*
 * Drives AbstractView in a running workbench. Each test writes a connections file and opens the
 * view, then either expands the tree through its viewer and reads labels, icons and context-menu
 * items, or chooses menu items and checks the command lines, log messages and printed lines that
 * Run.of collects. Tests that need host data first start the local IBM i host process through
 * IbmiHostProcess. The static helpers are shared with RsePopupActionsTest.
 */
package com.sollaza.abstrct.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollaza.abstrct.Activator;
import com.sollaza.abstrct.preferences.DirectoryPreferencePage;
import com.ibm.as400.access.AS400;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class AbstractViewTest {

	static final String VIEW_ID = "com.sollaza.abstrct.views.AbstractView";
	/**
	 * One connection per line, as host, connection name and system type; the view labels it as
	 * host and name, such as "localhost - DEV".
	 */
	static final String LOCALHOST = "localhost,DEV,IBM i\n";

	/** Points the RSE stand-in at a new settings file with these connections. */
	static void connections(String connections) throws Exception {
		Path file = Files.createTempFile("connections", ".txt");
		Files.writeString(file, connections);
		// Each call writes a new file and repoints the property, so a later call changes what the
		// view reads on its next refresh or lookup.
		System.setProperty("rse.connections", file.toString());
	}

	static AbstractView openView(String connections) throws Exception {
		connections(connections);
		return (AbstractView) page().showView(VIEW_ID);
	}

	/** Right-clicks the node and returns the items of the context menu. */
	static String[] menu(Object node) {
		// A null node gives an empty selection, which must leave the menu with no items.
		AbstractView.tree.setSelection(node == null ? StructuredSelection.EMPTY : new StructuredSelection(node));
		Menu menu = AbstractView.tree.getTree().getMenu();
		// Fires Show as a real right-click would, so listeners that fill the menu for the current
		// selection run before the items are read.
		menu.notifyListeners(SWT.Show, new Event());
		return Arrays.stream(menu.getItems()).map(MenuItem::getText).filter(t -> !t.isEmpty()).toArray(String[]::new);
	}

	/** Chooses an item of the node's context menu; returns what was logged and printed. */
	static List<String> choose(TreeItem node, String item) throws Exception {
		menu(node.getData());
		// Re-reads the menu that menu() just rebuilt for this node and takes the first item with
		// exactly this text; if no item matches, the test fails.
		MenuItem chosen = Arrays.stream(AbstractView.tree.getTree().getMenu().getItems())
				.filter(i -> i.getText().equals(item)).findFirst().orElseThrow();
		return Run.of(() -> chosen.notifyListeners(SWT.Selection, new Event()));
	}

	/** The program start that failed at the Windows boundary ends with the given program and options. */
	static void assertCommand(List<String> seen, String end) {
		// The expected end starts at the closing quote after the program path, so it covers the
		// program name and every option up to the end of the message.
		assertTrue(seen.stream().anyMatch(l -> l.startsWith("Could not run: \"") && l.endsWith(end)), seen.toString());
	}

	static String[] concat(String[] first, String... second) {
		return Stream.concat(Arrays.stream(first), Arrays.stream(second)).toArray(String[]::new);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static String[] labels(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toArray(String[]::new);
	}

	static TreeItem[] expand(TreeItem item) {
		// Expanding through the viewer makes it ask its content provider for the children before
		// the child TreeItems are read.
		AbstractView.tree.setExpandedState(item.getData(), true);
		return item.getItems();
	}

	static TreeItem find(TreeItem[] items, String label) {
		// Matches by prefix because labels carry a description after the name; the first match in
		// tree order wins.
		return Arrays.stream(items).filter(i -> i.getText().startsWith(label)).findFirst().orElseThrow();
	}

	/** Starts the stand-in IBM i and opens the view on localhost; returns the view's top nodes. */
	static TreeItem[] localhostTree() throws Exception {
		// start launches the host process only once per JVM, but it resets the product library to
		// ABSTRACT on every call, which undoes a preference an earlier test changed.
		IbmiHostProcess.start();
		openView(LOCALHOST);
		return AbstractView.tree.getTree().getItems();
	}

	@AfterEach
	public void closeView() {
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
		// The host returns libraries sorted by name, at most as many as the caller's count and
		// each batch starting after a given name, so getting all 13 from ABSTRACT to TESTLIB means
		// the view kept asking until the list ended.
		assertEquals(13, libraries.length);
		assertEquals("ABSTRACT - Abstract product library", libraries[0].getText());
		assertEquals("TESTLIB - Test data", libraries[12].getText());
		// flag 1 gives the error icon
		assertNotSame(find(libraries, "ACCTLIB").getImage(), find(libraries, "APPLIB").getImage());
		assertSame(find(libraries, "ABSTRACT").getImage(), find(libraries, "APPLIB").getImage());

		TreeItem[] types = expand(find(libraries, "DEVLIB"));
		// Types come sorted by name, one entry per type that has objects in DEVLIB.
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
		// Members are sorted by name and then by source file, so index 1 is ORD001 in QCLSRC and
		// index 2 is ORD001 in QRPGLESRC; later tests rely on this order.
		assertArrayEquals(new String[] { "CUSTMAST", "ORD001", "ORD001" }, labels(members));
	}

	@Test
	void wrongProductLibraryShowsNoLibrariesAndLogsTheError() throws Exception {
		TreeItem connection = localhostTree()[0];
		// Set after the connection node exists, so only the expansion uses the missing library.
		Activator.getDefault().getPreferenceStore().setValue("Abstract_lib_path", "NOLIB");
		List<String> logged = new ArrayList<String>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Activator.getDefault().getLog().addLogListener(listener);
		try {
			// The host answers the list call with escape message CPF9810, so the connection shows
			// no children.
			assertEquals(0, expand(connection).length);
		} finally {
			// Removed in finally so that the listener cannot collect messages from later tests.
			Activator.getDefault().getLog().removeLogListener(listener);
		}
		assertTrue(logged.contains("Error expanding children"), logged.toString());
		IbmiHostProcess.waitFor("CPF9810 Library NOLIB not found.");
	}

	@Test
	void closingTheViewDropsTheCachedHostConnections() throws Exception {
		expand(localhostTree()[0]);
		// Expanding opened a command connection to localhost, which is cached under the host name.
		AS400 cached = ISeriesConnections.getConnectionTo("localhost");
		assertTrue(cached.isConnected(AS400.COMMAND));
		page().hideView(AbstractView.abstractTreeView);
		assertFalse(cached.isConnected(AS400.COMMAND));
		// Hiding the view disconnects the cached connection and drops it, so the next lookup
		// creates a new AS400 object.
		assertNotSame(cached, ISeriesConnections.getConnectionTo("localhost"));
	}

	@Test
	void contextMenuOffersTheActionsOfEachKindOfNode() throws Exception {
		TreeItem connection = localhostTree()[0];
		TreeItem[] libraries = expand(connection);
		TreeItem[] types = expand(find(libraries, "APPLIB"));
		String[] libActions = { "Flowchart", "Object references", "Object where used", "Exception report",
				"Load cross-reference", "Remove cross-reference" };
		// The cross-reference group: type nodes show it alone, and object nodes add it to their
		// own actions.
		String[] group4 = { "Object where used", "Load cross-reference", "Remove cross-reference" };
		assertArrayEquals(new String[] { "Load cross-reference", "Remove cross-reference", "Defaults",
				"Configure load libraries" }, menu(connection.getData()));
		assertArrayEquals(libActions, menu(find(libraries, "APPLIB").getData()));
		// ACCTLIB carries the error flag and gets the problem log action on top of the library
		// actions.
		assertArrayEquals(concat(libActions, "Problem log..."), menu(find(libraries, "ACCTLIB").getData()));
		assertArrayEquals(group4, menu(find(types, "PGM").getData()));
		assertArrayEquals(new String[] { "Object where used" }, menu(find(types, "USRSPC").getData()));
		assertArrayEquals(concat(new String[] { "Analyze file", "File group usage", "Field group usage",
				"Recreate database relations", "Print layout" }, group4), menu(expand(find(types, "FILE"))[0].getData()));
		assertArrayEquals(concat(new String[] { "Flowchart", "Object references" }, group4),
				menu(expand(find(types, "PGM"))[0].getData()));
		assertArrayEquals(concat(group4, "Source flowchart", "Edit with Lpex", "Find string..."),
				menu(expand(find(types, "SOURCE"))[0].getData()));
		assertArrayEquals(concat(group4, "Find string..."), menu(expand(find(types, "MSGF"))[0].getData()));
		assertArrayEquals(new String[0], menu(null));
	}

	@Test
	void menuActionsStartTheProgramsWithTheNodeOptions() throws Exception {
		TreeItem connection = localhostTree()[0];
		TreeItem applib = find(expand(connection), "APPLIB");
		TreeItem[] types = expand(applib);
		TreeItem[] userSpaces = expand(find(types, "USRSPC"));
		assertCommand(choose(connection, "Load cross-reference"),
				"AEONexec\"  -S:localhost -C:LOADXREF -L:*ALLLOD \"-J:Load cross-reference\"");
		assertCommand(choose(applib, "Flowchart"), "flow\"  -S:localhost -L:APPLIB -R");
		assertCommand(choose(find(types, "PGM"), "Object where used"), "xref\"  -S:localhost -L:APPLIB -T:*PGM -U");
		// CUSTMAST is the first FILE object; the product library ABSTRACT from the preference
		// follows -C as a second -F.
		assertCommand(choose(expand(find(types, "FILE"))[0], "Print layout"),
				"AEONexec\"  -S:localhost -L:APPLIB -T:*FILE -N:CUSTMAST -F: -C:PRTLAYOUT -F:ABSTRACT \"-J:Print layout\"");
		// Index 2 is ORD001 in QRPGLESRC, which is passed as -F.
		assertCommand(choose(expand(find(types, "SOURCE"))[2], "Source flowchart"),
				"flow_pgm\"  -S:localhost -L:APPLIB -T:*SOURCE -N:ORD001 -F:QRPGLESRC -B");
		// User spaces SALESRPT and CUSTVIEW are passed as types *REPORT and *VIEW, with the
		// options in another order.
		assertCommand(choose(find(userSpaces, "SALESRPT"), "Load cross-reference"),
				"AEONexec\"  -C:LOADXREF -L:APPLIB -T:*REPORT -S:localhost \"-J:Load cross-reference\"");
		assertCommand(choose(find(userSpaces, "CUSTVIEW"), "Remove cross-reference"),
				"AEONexec\"  -C:RMVXREF  -L:APPLIB -T:*VIEW -S:localhost \"-J:Remove cross-reference\"");
	}

	@Test
	void refreshReadsTheConnectionsAgain() throws Exception {
		AbstractView view = openView(LOCALHOST);
		// Rewrites the file after the view has read it, so only the refresh, the first toolbar
		// item, can show the second connection.
		connections("localhost,DEV,IBM i\n127.0.0.1,TEST,IBM i\n");
		((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().getItems()[0]).getAction().run();
		assertArrayEquals(new String[] { "localhost - DEV", "127.0.0.1 - TEST" },
				labels(AbstractView.tree.getTree().getItems()));
	}

	@Test
	void editWithLpexOpensTheMemberOfTheMatchingConnection() throws Exception {
		// Index 1 is ORD001 in QCLSRC, because the member order puts QCLSRC before QRPGLESRC.
		TreeItem member = expand(find(expand(find(expand(localhostTree()[0]), "APPLIB")), "SOURCE"))[1];
		assertTrue(choose(member, "Edit with Lpex").contains("Lpex opens APPLIB/QCLSRC(ORD001) of localhost"));
		// The same host under another connection name does not match the member's connection.
		connections("localhost,PROD,IBM i\n");
		assertTrue(choose(member, "Edit with Lpex")
				.contains("Lpex editor could not be launched. Could not find host connection."));
		// With no IBM i connection left, the action reports that there are none.
		connections("winbox,OFFICE,Windows\n");
		assertTrue(choose(member, "Edit with Lpex").contains("Lpex editor could not be launched. No host connections."));
	}

	@Test
	void directoryPageOkStoresTheLibraryAndRunsLstovrOnEachIbmiConnection() throws Exception {
		IbmiHostProcess.start();
		// Two IBM i connections and one Windows connection, so running once per IBM i connection
		// adds exactly two calls.
		connections("localhost,DEV,IBM i\nwinbox,OFFICE,Windows\n127.0.0.1,TEST,IBM i\n");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue("Abstract_lib_path", "");
		Shell shell = new Shell();
		DirectoryPreferencePage page = new DirectoryPreferencePage();
		page.createControl(shell);
		List<Text> fields = new ArrayList<Text>();
		texts(page.getControl(), fields);
		// The second Text of the page, in widget order, holds the product library.
		fields.get(1).setText("ABSTRACT");
		// Counts earlier LSTOVR calls first, because the host output is kept across tests in the
		// same JVM.
		long before = IbmiHostProcess.count("CALL ABSTRACT/LSTOVR");
		assertTrue(page.performOk());
		shell.dispose();
		assertEquals("ABSTRACT", store.getString("Abstract_lib_path"));
		// The calls may finish after performOk returns, so this polls up to 100 times at 100 ms
		// each, ten seconds in all, until both have appeared.
		for (int i = 0; i < 100 && IbmiHostProcess.count("CALL ABSTRACT/LSTOVR") < before + 2; i++)
			Thread.sleep(100);
		assertEquals(before + 2, IbmiHostProcess.count("CALL ABSTRACT/LSTOVR"));
	}

	static void texts(Control control, List<Text> found) {
		if (control instanceof Text)
			found.add((Text) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				texts(child, found);
	}
}
