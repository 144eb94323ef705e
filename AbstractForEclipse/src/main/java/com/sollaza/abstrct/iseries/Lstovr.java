/*
 * Calls the LSTOVR program on the named iSeries connection with two fixed 10-character text
 * parameters. It reads no output and returns nothing. If the call reports failure, it throws
 * ISeriesProgramError with the host's messages.
 */
package com.sollaza.abstrct.iseries;

import com.sollaza.abstrct.preferences.DirectoryPreferencePage;
import com.sollaza.abstrct.views.ISeriesConnections;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;

import java.io.IOException;

public class Lstovr {

	public static void execute(String system) throws AS400SecurityException, ErrorCompletingRequestException, ObjectDoesNotExistException, IOException, InterruptedException, ISeriesProgramError {
		
		AS400 sys = ISeriesConnections.getConnectionTo(system);
		
		// First we need the list of parms
		ProgramParameter[] parmList = new ProgramParameter[2];
			
		// One converter serves both parameters: each value is encoded in the system's CCSID and
		// blank-padded to 10 bytes.
		AS400Text p = new AS400Text(10, sys);
		parmList[0] = new ProgramParameter(p.toBytes("*PRV"));
		parmList[1] = new ProgramParameter(p.toBytes("PLUGINJAVA"));
			
		String program = DirectoryPreferencePage.getAbstractPath("LSTOVR.PGM");
			
		// Now, create the ProgramCall object and run the program
		ProgramCall pgm = new ProgramCall(sys, program, parmList);
			
		// When run() returns false, its message list is attached so callers can see why the
		// program failed.
		if(!pgm.run()) {
			AS400Message[] messageList = pgm.getMessageList();
			throw new ISeriesProgramError("Could not run program: " + program, messageList);
		}
		
	}
	
}
