/*
 * Runs the plug-in's Remote Systems popup actions the way RSE does, through PopupMenuExample, on
 * IBM i paths of localhost, and checks what each run logs or prints. Program actions must start a
 * command built from the library, name and type parsed from each selected path. Cross-reference
 * actions go through the open view, and edit and print-layout actions run host commands. The view
 * is opened once for the class and closed after all its tests.
 */
package com.sollaza.abstrct.views;

import static com.sollaza.abstrct.views.AbstractViewTest.assertCommand;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollaza.abstrct.Activator;
import com.ibm.etools.iseries.rse.ui.actions.popupmenu.PopupMenuExample;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The actions of the RSE popup menu, created from their registration and run on remote objects as
 * RSE runs them.
 */
public class RsePopupActionsTest {

	@BeforeAll
	static void openView() throws Exception {
		// Sets the product library directly, since this class never starts the host process, whose
		// start would set it.
		Activator.getDefault().getPreferenceStore().setValue("Abstract_lib_path", "ABSTRACT");
		// Opening the view makes it the active part that PopupMenuExample hands to each action.
		AbstractViewTest.openView(AbstractViewTest.LOCALHOST);
	}

	@AfterAll
	static void closeView() {
		// Reuses the instance method that hides the view after each AbstractViewTest test.
		new AbstractViewTest().closeView();
	}

	static List<String> run(String action, String... paths) throws Exception {
		return Run.of(() -> {
			try {
				// The id is looked up in the popupMenus registry; the created action gets the
				// paths as QSYSRemoteObjects on the localhost connection and runs. Checked
				// exceptions are wrapped because a Runnable cannot throw them.
				PopupMenuExample.run("com.sollaza.abstrct.actions." + action, "localhost", paths);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void programActionsStartTheirProgramWithTheParsedLibraryNameAndType() throws Exception {
		// MYLIB/CUSTMAST.*FILE gives library MYLIB and name CUSTMAST; the file actions pass no
		// type.
		assertCommand(run("ActionAnalyzeFile", "MYLIB/CUSTMAST.*FILE"), "anzfile\"  -S:localhost -L:MYLIB -N:CUSTMAST");
		assertCommand(run("ActionRecreateDatabaseRelations", "MYLIB/CUSTMAST.*FILE"),
				"rcrtdbr\"  -S:localhost -L:MYLIB -N:CUSTMAST");
		assertCommand(run("ActionFileGroupWhereUsed", "MYLIB/CUSTMAST.*FILE"),
				"xref\"  -S:localhost -L:MYLIB -N:CUSTMAST -F");
		assertCommand(run("ActionFieldGroupWhereUsed", "MYLIB/CUSTMAST.*FILE"),
				"xref\"  -S:localhost -L:MYLIB -N:CUSTMAST -G");
		assertCommand(run("ActionFlowchart", "MYLIB/PGM1.*PGM"), "flow\"  -S:localhost -L:MYLIB -N:PGM1 -T:*PGM -R");
		assertCommand(run("ActionObjectReferences", "MYLIB/PGM1.*PGM"), "xref\"  -S:localhost -L:MYLIB -N:PGM1 -T:*PGM -R");
		assertCommand(run("ActionObjectWhereUsed", "MYLIB/PGM1.*PGM"), "xref\"  -S:localhost -L:MYLIB -N:PGM1 -T:*PGM -U");
		// For a member path the source file QRPGLESRC goes to -F and the member MBR1 goes to -N.
		assertCommand(run("ActionFlowchartProgram", "MYLIB/QRPGLESRC(MBR1)"),
				"flow_pgm\"  -S:localhost -L:MYLIB -F:QRPGLESRC -N:MBR1 -B");
		// For QSYS/MYLIB.*LIB the object name MYLIB is passed as the library.
		assertCommand(run("ActionExceptionReport", "QSYS/MYLIB.*LIB"), "prtobjexcp\"  -S:localhost -L:MYLIB -R");
	}

	@Test
	void eachSelectedObjectStartsACommandOfItsOwn() throws Exception {
		String[] files = { "MYLIB/CUSTMAST.*FILE", "MYLIB/ORDERS.*FILE" };
		String[] programs = { "MYLIB/PGM1.*PGM", "MYLIB/PGM2.*PGM" };
		// Checks the second object's command, which only a run per selected object would produce.
		assertCommand(run("ActionAnalyzeFile", files), "anzfile\"  -S:localhost -L:MYLIB -N:ORDERS");
		assertCommand(run("ActionRecreateDatabaseRelations", files), "rcrtdbr\"  -S:localhost -L:MYLIB -N:ORDERS");
		assertCommand(run("ActionFileGroupWhereUsed", files), "xref\"  -S:localhost -L:MYLIB -N:ORDERS -F");
		assertCommand(run("ActionFieldGroupWhereUsed", files), "xref\"  -S:localhost -L:MYLIB -N:ORDERS -G");
		assertCommand(run("ActionFlowchart", programs), "flow\"  -S:localhost -L:MYLIB -N:PGM2 -T:*PGM -R");
		assertCommand(run("ActionObjectReferences", programs), "xref\"  -S:localhost -L:MYLIB -N:PGM2 -T:*PGM -R");
		assertCommand(run("ActionObjectWhereUsed", programs), "xref\"  -S:localhost -L:MYLIB -N:PGM2 -T:*PGM -U");
		assertCommand(run("ActionFlowchartProgram", "MYLIB/QRPGLESRC(MBR1)", "MYLIB/QRPGLESRC(MBR2)"),
				"flow_pgm\"  -S:localhost -L:MYLIB -F:QRPGLESRC -N:MBR2 -B");
		assertCommand(run("ActionExceptionReport", "QSYS/MYLIB.*LIB", "QSYS/OTHERLIB.*LIB"),
				"prtobjexcp\"  -S:localhost -L:OTHERLIB -R");
		// With a message file and a member selected, the member's command passes its source file
		// as the name and no type.
		assertCommand(run("ActionFindString", "MYLIB/APPMSGF.*MSGF", "MYLIB/QRPGLESRC(MBR1)"),
				"fndstr\"  -S:localhost -L:MYLIB -N:QRPGLESRC");
	}

	@Test
	void findStringPassesTheTypeOfMessageFilesOnly() throws Exception {
		assertCommand(run("ActionFindString", "MYLIB/APPMSGF.*MSGF"), "fndstr\"  -S:localhost -L:MYLIB -N:APPMSGF -T:*MSGF");
		assertCommand(run("ActionFindString", "MYLIB/QRPGLESRC(MBR1)"), "fndstr\"  -S:localhost -L:MYLIB -N:QRPGLESRC");
	}

	@Test
	void crossReferenceActionsStartThroughTheView() throws Exception {
		// The library name from QSYS/MYLIB.*LIB becomes the -L option of the AEONexec command.
		assertCommand(run("ActionLoadCrossReference", "QSYS/MYLIB.*LIB"),
				"AEONexec\"  -S:localhost -L:MYLIB -C:LOADXREF \"-J:Load cross-reference\"");
		assertCommand(run("ActionRemoveCrossReference", "QSYS/MYLIB.*LIB"),
				"AEONexec\"  -S:localhost -L:MYLIB -C:RMVXREF \"-J:Remove cross-reference\"");
	}

	@Test
	void hostCommandActionsRunTheirCommandOnTheConnection() throws Exception {
		// These actions print the host command through runCommand rather than starting a program,
		// so the check looks for that printed line.
		assertTrue(run("ActionEdit", "MYLIB/PGM1.*PGM").contains("runCommand RUNJVA on localhost"));
		assertTrue(run("ActionPrintLayout", "MYLIB/CUSTMAST.*FILE")
				.contains("runCommand ABSTRACT/PRTLAYOUT OBJ(MYLIB/CUSTMAST) TYPE(*FILE) on localhost"));
		assertTrue(run("ActionPrintLayout", "QSYS/MYLIB.*LIB")
				.contains("runCommand ABSTRACT/PRTLAYOUT OBJ(MYLIB/*ALL) TYPE(*ALL) on localhost"));
	}
}
