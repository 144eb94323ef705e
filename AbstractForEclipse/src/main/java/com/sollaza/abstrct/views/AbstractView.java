/*
 * Shows remote IBM i hosts as a tree of connections, libraries, object types and objects, and runs
 * external analysis programs against the selected nodes. The content provider fetches each level
 * from the host when a node expands, through the execute methods of Lstlib11, Lsttyp10 and
 * Lstobj10, and copies the parent's description onto each child. A context menu is rebuilt every
 * time it opens, from fixed action arrays chosen by the first selected node's class and type. Each
 * action passes the selected nodes to the static runProgram methods, which build an Exec command.
 * Those methods reach the viewer through the static tree field, so createPartControl must run
 * before any of them.
 */
package com.sollaza.abstrct.views;

import com.sollaza.abstrct.Activator;
import com.sollaza.abstrct.iseries.IParamBuilder;
import com.sollaza.abstrct.iseries.Lstlib11;
import com.sollaza.abstrct.iseries.Lstobj10;
import com.sollaza.abstrct.iseries.Lsttyp10;
import com.sollaza.abstrct.preferences.DirectoryPreferencePage;
import com.sollaza.abstrct.utils.ASC;
import com.sollaza.abstrct.utils.Exec;
import com.sollaza.abstrct.utils.Log;
import com.ibm.etools.iseries.rse.ui.resources.QSYSEditableRemoteSourceFileMember;
import com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection;

import java.net.URL;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.Bundle;

public class AbstractView extends ViewPart {

	/**
	 * Points at the live view while one exists: set in the constructor and set back to null in
	 * dispose, so it is null whenever no view is open.
	 */
	public static AbstractView abstractTreeView = null;
	
	public AbstractView() {
		super();
		abstractTreeView = this;
	}
	
	public void dispose()
	{
		// Shared connection state is released before the part's own disposal, and the static
		// reference is cleared only after both have finished.
		ISeriesConnections.dispose();
		
		super.dispose();
		
		abstractTreeView = null;
	}

	/**
	 * Supplies the tree's nodes level by level; nothing is cached here, so each getChildren call
	 * runs a fresh query against the host.
	 */
	private class TreeContentProvider implements ITreeContentProvider
	{
		public Object getParent(Object element)
		{
			// Parents are never reported, so the viewer can only navigate from the top down.
			return null;
		}

		/**
		 * Copies the parent's description onto every child of the three listed kinds and leaves
		 * other elements alone; this carries the connection's description down to each leaf
		 * object, where the Lpex action matches it against connection alias names.
		 */
		private void initDescription(Object[] children, String initDescription)
		{
			for (int ii = 0; ii < children.length; ii++)
			{
				if (children[ii] instanceof Lstlib11)
				{
					Lstlib11 c = (Lstlib11) children[ii];
					c.setDescription(initDescription);
				}
				if (children[ii] instanceof Lsttyp10)
				{
					Lsttyp10 c = (Lsttyp10) children[ii];
					c.setDescription(initDescription);
				}
				if (children[ii] instanceof Lstobj10)
				{
					Lstobj10 c = (Lstobj10) children[ii];
					c.setDescription(initDescription);
				}
			}
		}

		public Object[] getChildren(Object parentElement)
		{		
			try
			{
				if (parentElement instanceof ConnectionInfo)
				{
					ConnectionInfo connectionInfo = (ConnectionInfo) parentElement;

					connectionInfo.refreshHostPrefs();

					// Libraries are listed by host name alone; the deeper queries pass host,
					// library and type taken from the parent node, so each query covers only its
					// own branch.
					LinkedList<?> children = Lstlib11.execute(connectionInfo.hostname);

					initDescription(children.toArray(), connectionInfo.description);

					return children.toArray();
				}

				if (parentElement instanceof Lstlib11)
				{
					Lstlib11 lib = (Lstlib11) parentElement;

					LinkedList<?> children = Lsttyp10.execute(lib.host, lib.lib);

					initDescription(children.toArray(), lib.description);

					return children.toArray();
				}

				if (parentElement instanceof Lsttyp10)
				{
					Lsttyp10 type = (Lsttyp10) parentElement;
					LinkedList<?> children = Lstobj10.execute(type.host, type.lib, type.type);

					initDescription(children.toArray(), type.description);        	      

					return children.toArray();
				}
			}
			catch(Exception e)
			{
				// Any failure in a query is logged and returns null, so the node simply shows no
				// children instead of the error reaching the viewer.
				Log.error(e, "Error expanding children");
				return null;
			}
			// Reached for Lstobj10 leaves and any other unknown parent, which all get null.
			return null;
		}

		public boolean hasChildren(Object element)
		{
			// Only objects are leaves; libraries and types report children without querying, so
			// they show an expand arrow even when opening them finds nothing.
			if (element instanceof Lstobj10)
				return false;
			return true;
		}

		public Object[] getElements(Object inputElement)
		{
			// Turns the connections input into one ConnectionInfo per host; any other input yields
			// null.
			if (inputElement instanceof ISeriesConnections)
			{
				ISeriesConnections connections = (ISeriesConnections) inputElement;

				IHost[] systems = connections.getConnections();

				ConnectionInfo[] info = new ConnectionInfo[systems.length];

				// The host name is passed as the node's unique key and the alias name as its
				// second argument, in the same order as the hosts array.
				for (int i = 0; i < systems.length; i++)
					info[i] = new ConnectionInfo(systems[i].getHostName(), // unique name
							systems[i].getAliasName());

				return info;
			}

			return null;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	/**
	 * Builds the text and icon for each node kind; it owns every image it creates and frees them
	 * in dispose.
	 */
	private class TreeLabelProvider extends LabelProvider
	{
		public String getText(Object element)
		{
			if (element instanceof ConnectionInfo)
			{
				ConnectionInfo info = (ConnectionInfo) element;

				// An empty description shows only the host name; otherwise both are joined, e.g.
				// host "sys1" with description "Test" gives "sys1 - Test". The description must
				// not be null.
				if (info.description.equals(""))
					return info.hostname;

				return info.hostname + " - " + info.description;
			}

			if (element instanceof Lstlib11)
			{
				Lstlib11 lib = (Lstlib11) element;

				// Same rule for libraries: lib "MYLIB" with text "Payroll" shows "MYLIB -
				// Payroll", and empty text shows just "MYLIB".
				if (lib.text.equals(""))
					return lib.lib;

				return lib.lib + " - " + lib.text;
			}

			if (element instanceof Lsttyp10)
			{
				Lsttyp10 type = (Lsttyp10) element;

				return type.type; 
			}

			if (element instanceof Lstobj10)
			{
				Lstobj10 obj = (Lstobj10) element;

				return obj.name; 
			}    	      


			// Any other node gets a label naming its class; the element must be non-null here.
			return "Unexpected node type: " + element.getClass().getName();
		}

		public Image getImage(Object element)
		{
			if (element instanceof ConnectionInfo)
				return iseries_obj;

			if (element instanceof Lstlib11)
			{
				// Library flag "1" picks the error icon; fillContextMenu uses the same flag to add
				// the problem log action.
				if (((Lstlib11) element).flag.equals("1"))
					return library_err;

				return library;
			}


			if (element instanceof Lsttyp10)
			{
				// Type names are compared exactly; "FILE", "SOURCE" and any unlisted type all fall
				// back to the source member icon.
				Lsttyp10 type = (Lsttyp10) element;

				if (type.type.equals("JOBD"))
					return jobdescription;

				if (type.type.equals("SBSD"))
					return jobsubsystem;

				if (type.type.equals("MSGF"))
					return messagefile;

				if (type.type.equals("MODULE"))
					return module;

				if (type.type.equals("FILE"))
					return sourcemember;

				if (type.type.equals("PGM"))
					return program;

				if (type.type.equals("SRVPGM"))
					return serviceprogram;

				if (type.type.equals("SOURCE"))
					return sourcemember;

				return sourcemember;
			}    	      

			// Objects and any other node also get the source member icon.
			return sourcemember;   
		}

		/**
		 * Created when the provider is built, from the bundle's "icons-stock/" folder; a lookup
		 * that throws gives the missing-image descriptor rather than failing construction.
		 */
		Image iseries_obj = getStockImageDescriptor("iseries_obj.gif").createImage();
		Image library = getStockImageDescriptor("library.gif").createImage();
		Image library_err = getStockImageDescriptor("library-err.gif").createImage();
		Image displayfile = getStockImageDescriptor("displayfile.gif").createImage();
		Image jobdescription = getStockImageDescriptor("jobdescription.gif").createImage();
		Image jobsubsystem = getStockImageDescriptor("jobsubsystemiserieslive_obj.gif").createImage();
		Image messagefile = getStockImageDescriptor("messagefile.gif").createImage();
		Image module = getStockImageDescriptor("module.gif").createImage();
		Image physicalfile = getStockImageDescriptor("physicalfile.gif").createImage();
		Image program = getStockImageDescriptor("program.gif").createImage();
		Image serviceprogram = getStockImageDescriptor("servicepgm.gif").createImage();
		Image sourcemember = getStockImageDescriptor("srcmbr.gif").createImage();


		/**
		 * Every image field above must be released here, or its operating-system resource leaks
		 * when the view closes.
		 */
		public void dispose()
		{
			iseries_obj.dispose();
			library.dispose();
			library_err.dispose();
			displayfile.dispose();
			jobdescription.dispose();
			jobsubsystem.dispose();
			messagefile.dispose();
			module.dispose();
			physicalfile.dispose();
			program.dispose();
			serviceprogram.dispose();
			sourcemember.dispose();

			super.dispose();
		}
	}

	/**
	 * Static so the static runProgram methods can take the tree's shell for error reporting; it is
	 * assigned only in createPartControl.
	 */
	static TreeViewer tree;

	public void setFocus()
	{
		// Needs createPartControl to have run, since tree is null before that.
		tree.getTree().setFocus();
	}

	public void createPartControl(Composite contents)
	{
		// GridLayout together with FILL_BOTH on the tree lets the tree fill the whole view.
		contents.setLayout(new GridLayout());

		///////////////////
		// add the jface tree
		tree = new TreeViewer(contents);
		tree.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.setContentProvider(new TreeContentProvider());
		tree.setLabelProvider(new TreeLabelProvider());
		// A fresh ISeriesConnections is the input; getElements turns it into the top-level
		// connection nodes.
		tree.setInput(new ISeriesConnections());

		///////////////////
		// add a refresh button

		Action refreshAction = new Action("Refresh")
    {
      public void run() {refreshTree();}
    };
		refreshAction.setImageDescriptor(getImageDescriptor("refresh.png"));
		refreshAction.setHoverImageDescriptor(getImageDescriptor("refreshH.png"));
		refreshAction.setToolTipText("Refresh view from host");
		// Adds the refresh action to the view's toolbar rather than to the context menu.
		getViewSite().getActionBars().getToolBarManager().add(refreshAction);

		///////////////////
		// add a context menu

		createContextMenu();    
	}//createPartControl()

	public void refreshTree()
  {
    // A new input makes the connection list be read again; refresh then reloads the nodes from the
    // host through the content provider.
    tree.setInput(new ISeriesConnections());
    tree.refresh();
  }

	private void createContextMenu()
	{
		// Create menu manager.
		MenuManager menuMgr = new MenuManager();
		// The menu is cleared each time it opens, so fillContextMenu can rebuild it for whatever
		// is selected at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager mgr)
      {
        fillContextMenu(mgr);
      }
		});

		// Create menu.
		Menu menu = menuMgr.createContextMenu(tree.getTree());
		tree.getTree().setMenu(menu);

		// Register menu for extension.
		getSite().registerContextMenu(menuMgr, tree);
	}

	//////////////////
	// run an abstract program

	public static void runProgram(String programName, IParamBuilder element, String extraParams)
	{
  	// The command is the configured path plus the program name; the element then adds its own
  	// parameters, and extraParams goes on as one further argument when non-empty. extraParams must
  	// not be null.
  	Exec program = new Exec(ASC.getAbstractPath() + programName);
	  element.addParametersTo(program);
    if(!extraParams.equals("")) program.arg(extraParams);
		
    System.out.println("runProgram " + programName +  
                       " program.getCommand() " + program.getCommand());

    // Passes the tree's shell and a message naming the full command to runE, which needs the view
    // to exist.
    program.runE(tree.getTree().getShell(), "Could not run: " + program.getCommand());
	}
  
  public static void runProgramRSE(String programName, 
                                   String system,
                                   String library,
                                   String extraParams)
  {
    Exec program = new Exec(ASC.getAbstractPath() + programName);
    // System, library and extras are packed into one argument, e.g. "SYS1", "LIB1" and "-X" give
    // "-S:SYS1 -L:LIB1 -X".
    program.arg("-S:" + system +" " + "-L:" +library +" " +extraParams);
    program.runE(tree.getTree().getShell(), "Could not run: " + program.getCommand());
  } 
  

	public static void runProgram(String programName, String extraParams)
	{
		// Used when no node supplies parameters: the command is only the program plus extraParams.
		Exec program = new Exec(ASC.getAbstractPath() + programName);
		if(!extraParams.equals("")) program.arg(extraParams);
		program.runE(tree.getTree().getShell(), "Could not run: " + program.getCommand());
	}

	public void runProgram(String programName, IParamBuilder element)
	{
		// Same as the three-argument form with no extra parameters.
		runProgram(programName, element, "");   	
	}

	/**
	 * Each host-level action runs once for each selected node; every selected node must implement
	 * IParamBuilder or the cast throws. "*ALLLOD" targets all load libraries rather than one
	 * library.
	 */
	private Action hostLoadXref = new Action("Load cross-reference")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("AEONexec",  (IParamBuilder)mySelectedObjects[selectedIndex],"-C:LOADXREF -L:*ALLLOD \"-J:Load cross-reference\"");	 
			}
		}
	};    
	private Action hostRemoveXref = new Action("Remove cross-reference")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("AEONexec", (IParamBuilder)mySelectedObjects[selectedIndex],"-C:RMVXREF -L:*ALLLOD \"-J:Remove cross-reference\"");	 
			}
		}
	};    
	/**
	 * Opens the defaults program once for each selected node, with no extra parameters.
	 */
	private Action aeprefs = new Action("Defaults")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("AEPREFS",  (IParamBuilder)mySelectedObjects[selectedIndex],"");
			}
		}
	};
	private Action conflib = new Action("Configure load libraries")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("AELODLIB",  (IParamBuilder)mySelectedObjects[selectedIndex],"");
			}
		}
	};
	/**
	 * The SQLRPT test must come first, since "SQLRPT" also starts with "SQL". Those user spaces
	 * skip the element's own parameters and have library, type and host built by hand, e.g. a
	 * USRSPC with attr "SQLVIEW" gets "-T:*VIEW". The equality test ignores case but startsWith
	 * does not.
	 */
	private Action loadXref = new Action("Load cross-reference")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) {
				
				// Some object types are not valid with LOADXREF.  Make xref-specific adaptations to other types.
				if(mySelectedObjects[selectedIndex] instanceof Lstobj10) { 
					Lstobj10 fileToOpen = (Lstobj10)mySelectedObjects[selectedIndex];

					if(fileToOpen.type.equalsIgnoreCase("USRSPC")  && fileToOpen.attr.equalsIgnoreCase("SQLRPT")) { 
						// generate an xref manually
						runProgram("AEONexec","-C:LOADXREF -L:"+fileToOpen.lib+" -T:*REPORT -S:" + fileToOpen.host + " \"-J:Load cross-reference\"");
					} else if ( (fileToOpen.type.equalsIgnoreCase("USRSPC")  && fileToOpen.attr.startsWith("SQL"))) {
						runProgram("AEONexec","-C:LOADXREF  -L:"+fileToOpen.lib+" -T:*VIEW -S:" + fileToOpen.host + " \"-J:Load cross-reference\"");
					} else {
						runProgram("AEONexec",  (IParamBuilder)mySelectedObjects[selectedIndex],"-C:LOADXREF \"-J:Load cross-reference\"");
					}
				} else {
					runProgram("AEONexec",  (IParamBuilder)mySelectedObjects[selectedIndex],"-C:LOADXREF \"-J:Load cross-reference\"");
				}			
			}		
		}
	};    
	/**
	 * Mirrors loadXref with RMVXREF, with the same branch order and the same case rules.
	 */
	private Action removeXref = new Action("Remove cross-reference")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
              
              // Some object types are not valid with RMVXREF.  Make xref-specific adaptations to other types.
              if(mySelectedObjects[selectedIndex] instanceof Lstobj10) { 
                Lstobj10 fileToOpen = (Lstobj10)mySelectedObjects[selectedIndex];
                
                if(fileToOpen.type.equalsIgnoreCase("USRSPC")  && fileToOpen.attr.equalsIgnoreCase("SQLRPT")) { 
                  // generate an xref manually
                  runProgram("AEONexec","-C:RMVXREF -L:"+fileToOpen.lib+" -T:*REPORT -S:" + fileToOpen.host + " \"-J:Remove cross-reference\"");
                } else if ( (fileToOpen.type.equalsIgnoreCase("USRSPC")  && fileToOpen.attr.startsWith("SQL"))) {
                  runProgram("AEONexec","-C:RMVXREF  -L:"+fileToOpen.lib+" -T:*VIEW -S:" + fileToOpen.host + " \"-J:Remove cross-reference\"");
                } else {
                  runProgram("AEONexec",  (IParamBuilder)mySelectedObjects[selectedIndex],"-C:RMVXREF \"-J:Remove cross-reference\"");
                }
              } else {
                runProgram("AEONexec",  (IParamBuilder)mySelectedObjects[selectedIndex],"-C:RMVXREF \"-J:Remove cross-reference\"");
              }   
			}
		}
	};
	/**
	 * Only offered for libraries whose flag is "1"; see fillContextMenu.
	 */
	private Action problemLog = new Action("Problem log...")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("problog",  (IParamBuilder)mySelectedObjects[selectedIndex]);
			}
		}
	};    
	/**
	 * Flowchart runs "flow" and object references runs "xref", each with "-R"; these two appear in
	 * both the library and the object menus.
	 */
	private Action flowchart = new Action("Flowchart")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("flow", (IParamBuilder)mySelectedObjects[selectedIndex],"-R");
			}
		}
	};    
	private Action objRef = new Action("Object references")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("xref", (IParamBuilder)mySelectedObjects[selectedIndex],"-R");
			}
		}
	};    
	/**
	 * Runs "xref" with "-U" instead of "-R", for where-used.
	 */
	private Action objWhereUsed = new Action("Object where used")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("xref", (IParamBuilder)mySelectedObjects[selectedIndex],"-U");
			}
		}
	};    
	/**
	 * Runs "prtobjexcp" with "-R" for each selected node.
	 */
	private Action exceptionRpt = new Action("Exception report")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("prtobjexcp", (IParamBuilder)mySelectedObjects[selectedIndex],"-R");
			}
		}
	};    
	/**
	 * Opens each selected source member in the editor. It looks for a connection whose host name
	 * and alias both equal the object's host and description, ignoring case, and takes the first
	 * match. Every selected node must be an Lstobj10.
	 */
	private Action objeditlpex = new Action("Edit with Lpex")
	{
		public void run()
		{
		
			// The connections are read once per run, before the loop over the selection.
			IHost conns[] = (new ISeriesConnections()).getConnections();
	
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
	
				Lstobj10 fileToOpen = (Lstobj10)mySelectedObjects[selectedIndex];
						
				// Find host connection
				
				if(conns.length > 0) {
				        
					int hostIndex = -1;
					
					for (int ii = 0; ii < conns.length; ii++)
					{
						if( (fileToOpen.host.compareToIgnoreCase(conns[ii].getHostName()) == 0 ) &&
								(fileToOpen.getDescription().compareToIgnoreCase(conns[ii].getAliasName()) == 0) ) {
							hostIndex = ii;	
							break;
						}					
					} 
	
					// hostIndex stays -1 when no connection matched.
					if(hostIndex >= 0) { // If we found it 
						QSYSEditableRemoteSourceFileMember member = null;				
						try {
							// Fetches the member by library, source file and member name through
							// the matched connection; a failure shows a dialog, is logged and
							// leaves member null.
							member = new QSYSEditableRemoteSourceFileMember(
									IBMiConnection.getConnection(conns[hostIndex]).getMember(
											fileToOpen.lib,
											fileToOpen.src,
											fileToOpen.name,
											null /*ISeriesProgressMonitor*/));

						} catch (InterruptedException e) {
							JOptionPane.showMessageDialog(null, "Lpex editor could not be launched. Interrupted.", "Edit", JOptionPane.INFORMATION_MESSAGE);
				        	Log.error(e, "Lpex editor could not be launched. Interrupted.");
						} catch (Exception e) {
							JOptionPane.showMessageDialog(null, "Lpex editor could not be launched. Exception.", "Edit", JOptionPane.INFORMATION_MESSAGE);
				        	Log.error(e, "Lpex editor could not be launched. Exception.");
						}
						
						// A null member means the fetch failed and the error has already been
						// reported, so nothing is opened.
						if (member != null)
							member.open(false, null /*IProgressMonitor*/);

					} else { // If not found
						JOptionPane.showMessageDialog(null, "Lpex editor could not be launched. Could not find host connection.", "Edit", JOptionPane.INFORMATION_MESSAGE);
					}
					
				} else { // No host connections
		        	JOptionPane.showMessageDialog(null, "Lpex editor could not be launched. No host connections.", "Edit", JOptionPane.INFORMATION_MESSAGE);
				}	
			}		
		}		
	};   

	private Action analyzeFile = new Action("Analyze file")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				// Analyze file, file group usage ("xref -F"), field group usage ("xref -G") and
				// recreate relations are offered only for FILE objects.
				runProgram("anzfile", (IParamBuilder)mySelectedObjects[selectedIndex]);
			}
		}
	};    
	
	private Action fileGrpUsg = new Action("File group usage")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("xref", (IParamBuilder)mySelectedObjects[selectedIndex],"-F");
			}
		}
	};    
	
	private Action fieldGrpUsg = new Action("Field group usage")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("xref", (IParamBuilder)mySelectedObjects[selectedIndex],"-G");
			}
		}
	};    
	
	private Action recreateDbRel = new Action("Recreate database relations")
	{
		public void run()
		{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("rcrtdbr", (IParamBuilder)mySelectedObjects[selectedIndex]);
			}
		}
	};
	
	private Action printLayout = new Action("Print layout")	{
		public void run()
		{
			// The library preference is read once per run and passed as "-F:" to every selected
			// node.
			String lib = DirectoryPreferencePage.getAbstractLibrary();

			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				runProgram("AEONexec", (IParamBuilder)mySelectedObjects[selectedIndex],
						"-C:PRTLAYOUT -F:" + lib + " \"-J:Print layout\"");
			}
		}
	};

	private Action findString = new Action("Find string...")	{
		public void run()	{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				// Offered only for SOURCE and MSGF objects, through group6 and types6.
				runProgram("fndstr", (IParamBuilder)mySelectedObjects[selectedIndex]);
			}
		}
	};
	
	private Action programFlowchart = new Action("Source flowchart")	{
		public void run()	{
			Object mySelectedObjects[] = getSelectedObjs();
			for(int selectedIndex=0; selectedIndex<mySelectedObjects.length; selectedIndex++) { 
				// Runs "flow_pgm" with "-B"; offered only for SOURCE objects.
				runProgram("flow_pgm", (IParamBuilder)mySelectedObjects[selectedIndex],"-B");
			}
		}
	};

	//////////////

	Action[] hostActions = new Action[]  { 	hostLoadXref, hostRemoveXref, aeprefs, conflib } ;
	/**
	 * hostActions serve connections and libActions serve libraries. Each groupN with a typesN
	 * array is added only for objects of those types; group4 goes on every object and type node,
	 * and group4special replaces it for USRSPC type nodes. The same Action instances are shared
	 * across arrays.
	 */
	Action[] libActions = new Action[] {flowchart, objRef, objWhereUsed, exceptionRpt, loadXref, removeXref };
	Action[] group2 = new Action[] {analyzeFile, fileGrpUsg, fieldGrpUsg, recreateDbRel, printLayout };
	String[] types2 = new String[]{"FILE"};
	Action[] group3 = new Action[] { flowchart, objRef } ;
	String[] types3 = new String[] { "MODULE","PGM","CMD","MBR","QRYDFN","JOBD","USRSPC","QMQRY","SRVPGM","SBSD","MENU"} ;
	Action[] group4 = new Action[] { objWhereUsed, loadXref, removeXref } ;
	Action[] group4special = new Action[] { objWhereUsed } ;	
	Action[] group5 = new Action[] { programFlowchart, objeditlpex };
	String[] types5 = new String[] {"SOURCE"};
	Action[] group6 = new Action[] { findString };	
	String[] types6 = new String[] { "SOURCE", "MSGF" };

	
	/**
	 * Returns the first selected element, or null when nothing is selected; the menu is chosen
	 * from this element alone, while the actions themselves run over the whole selection.
	 */
	private Object getSelectedObj() {
		IStructuredSelection sel = (IStructuredSelection) tree.getSelection();
		return sel.getFirstElement();
	}
	
	/**
	 * Every selected element, in selection order; empty when nothing is selected.
	 */
	private Object[] getSelectedObjs()
	{
		IStructuredSelection sel = (IStructuredSelection) tree.getSelection();
		return sel.toArray();
	}	
	
	private void addActionArray(IMenuManager mgr, Action[] actions) {
		for(int i=0; i<actions.length; i++) mgr.add(actions[i]);
	}
	 
	/**
	 * Exact, case-sensitive match, unlike the case-insensitive USRSPC test in fillContextMenu.
	 */
	private boolean inSet(String[] set, String type) {
		for(int i=0; i<set.length; i++) 
			if(set[i].equals(type)) 
				return true;
		return false;
	}
	/**
	 * Groups are added in a fixed order: types2, types3, group4, types5, types6. A "FILE" object
	 * gets group2 then group4; a "SOURCE" object gets group4, group5 and group6; an "MSGF" object
	 * gets group4 and group6.
	 */
	private void fillContextMenu(IMenuManager mgr) {
		Object element = getSelectedObj();

		if(element != null) { 

			if ( element instanceof ConnectionInfo ) {
				addActionArray(mgr, hostActions);
			} else if ( element instanceof Lstlib11 ) {
				addActionArray(mgr, libActions);
				// Flag "1" is the same value that selects the library error icon.
				if(((Lstlib11) element).flag.equals("1"))
					mgr.add(problemLog);
				
			} else if ( element instanceof Lsttyp10 ) {
				Lsttyp10 type = (Lsttyp10)element;
				if(type.type.equalsIgnoreCase("USRSPC"))
					addActionArray(mgr, group4special);				
				else
					addActionArray(mgr, group4);
				
			} else if ( element instanceof Lstobj10 ) {
				Lstobj10 obj = (Lstobj10)element;
				if( inSet(types2, obj.type) )	addActionArray(mgr, group2);
				if( inSet(types3, obj.type) )	addActionArray(mgr, group3);
				addActionArray(mgr, group4);
				if( inSet(types5, obj.type) )	addActionArray(mgr, group5);
				if( inSet(types6, obj.type) )	addActionArray(mgr, group6);
			}
		}
		// The separator and "additions" group are added even when nothing is selected, so
		// registered contributions always have a place.
		mgr.add(new Separator());
		mgr.add(new GroupMarker("additions"));
	}

	/**
	 * Loads an icon from the bundle's "icons/" folder; any exception, such as no plug-in instance,
	 * gives the missing-image descriptor instead.
	 */
	private ImageDescriptor getImageDescriptor(String relativePath)
  {
    String iconPath = "icons/";
    try {
      Activator plugin = Activator.getDefault();
      Bundle bundle = plugin.getBundle();
      URL url = bundle.getEntry(iconPath + relativePath);
      return ImageDescriptor.createFromURL(url);
    }
    catch (Exception e) {
      return ImageDescriptor.getMissingImageDescriptor();
    }
  }

	/**
	 * Same lookup as getImageDescriptor but under "icons-stock/"; the label provider uses it for
	 * every tree icon.
	 */
	private ImageDescriptor getStockImageDescriptor(String relativePath)
  {
    String iconPath = "icons-stock/";
    try {
      Activator plugin = Activator.getDefault();
      Bundle bundle = plugin.getBundle();
      URL url = bundle.getEntry(iconPath + relativePath);
      return ImageDescriptor.createFromURL(url);
    }
    catch (Exception e) {
      return ImageDescriptor.getMissingImageDescriptor();
    }
  }
}
