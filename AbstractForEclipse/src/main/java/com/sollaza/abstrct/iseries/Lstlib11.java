package com.sollaza.abstrct.iseries;

import com.sollaza.abstrct.preferences.DirectoryPreferencePage;
import com.sollaza.abstrct.utils.Exec;
import com.sollaza.abstrct.views.ISeriesConnections;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;

import java.io.IOException;
import java.util.LinkedList;

/**
 * One library entry from LSTLIB11, which can also add its host and library to an Exec command.
 */
public class Lstlib11 implements IParamBuilder {

	public String host;
	public String lib;
	public String date;
	public String attr;
	public String text;
	public String flag;
	public String description;
	
	/**
	 * execute passes every value already trimmed; description is left unset here.
	 */
	public Lstlib11(String host, String lib, String date, String attr, String text, String flag) {
		this.host = host;
		this.lib = lib;
		this.date = date;
		this.attr = attr;
		this.text = text;
		this.flag = flag;
	}

	public String getDescription() {
		return description;
	}

	 public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Only host and library identify a library, so the other fields are not passed.
	 */
	public void addParametersTo(Exec program) {
		program.arg("-S", host);
		program.arg("-L", lib);
	}
	
	/**
	 * Reads libraries in blocks of 10, feeding the last name received back as the position for the
	 * next call, until a block comes back short. A failed call throws and drops the libraries
	 * gathered so far.
	 */
	public static LinkedList<Lstlib11> execute(String system) throws AS400SecurityException, ErrorCompletingRequestException, ObjectDoesNotExistException, IOException, InterruptedException, ISeriesProgramError {
		
		LinkedList<Lstlib11> retList = new LinkedList<Lstlib11>();
		// All calls in this method share this one connection.
		AS400 sys = ISeriesConnections.getConnectionTo(system);

		// First we need to create our AS400Record structure and the record's channel width
		
		AS400DataType struct[] = {
			new AS400Text(10, sys),  // Library name
			new AS400Text(8, sys),  // Library date
			new AS400Text(10, sys),  // Library attribute
			new AS400Text(50,sys),  // Library description
			new AS400Text(1, sys), // Library Flag ... may or may not have one
			
			new AS400Text(10, sys),  // Library name 2
			new AS400Text(8, sys),  // Library date 2
			new AS400Text(10, sys),  // Library attribute 2
			new AS400Text(50,sys),  // Library description 2
			new AS400Text(1, sys), // Library Flag ... may or may not have one 2
			
			new AS400Text(10, sys),  // Library name 3
			new AS400Text(8, sys),  // Library date 3
			new AS400Text(10, sys),  // Library attribute 3
			new AS400Text(50,sys),  // Library description 3
			new AS400Text(1, sys), // Library Flag ... may or may not have one 3

			new AS400Text(10, sys),  // Library name 4
			new AS400Text(8, sys),  // Library date 4
			new AS400Text(10, sys),  // Library attribute 4
			new AS400Text(50,sys),  // Library description 4
			new AS400Text(1, sys), // Library Flag ... may or may not have one 4
			
			new AS400Text(10, sys),  // Library name 5
			new AS400Text(8, sys),  // Library date 5
			new AS400Text(10, sys),  // Library attribute 5
			new AS400Text(50,sys),  // Library description 5
			new AS400Text(1, sys), // Library Flag ... may or may not have one 5
			
			new AS400Text(10, sys),  // Library name 6
			new AS400Text(8, sys),  // Library date 6
			new AS400Text(10, sys),  // Library attribute 6
			new AS400Text(50,sys),  // Library description 6
			new AS400Text(1, sys), // Library Flag ... may or may not have one 6
			
			new AS400Text(10, sys),  // Library name 7
			new AS400Text(8, sys),  // Library date 7
			new AS400Text(10, sys),  // Library attribute 7
			new AS400Text(50,sys),  // Library description 7
			new AS400Text(1, sys), // Library Flag ... may or may not have one 7
			
			new AS400Text(10, sys),  // Library name 8
			new AS400Text(8, sys),  // Library date 8
			new AS400Text(10, sys),  // Library attribute 8
			new AS400Text(50,sys),  // Library description 8
			new AS400Text(1, sys), // Library Flag ... may or may not have one 8
			
			new AS400Text(10, sys),  // Library name 9
			new AS400Text(8, sys),  // Library date 9
			new AS400Text(10, sys),  // Library attribute 9
			new AS400Text(50,sys),  // Library description 9
			new AS400Text(1, sys), // Library Flag ... may or may not have one 9
			
			new AS400Text(10, sys),  // Library name 10
			new AS400Text(8, sys),  // Library date 10
			new AS400Text(10, sys),  // Library attribute 10
			new AS400Text(50,sys),  // Library description 10
			new AS400Text(1, sys) // Library Flag ... may or may not have one 10
		};
			
		// Built once and reused for every block. Each record is 10+8+10+50+1 = 79 bytes, so the
		// structure decodes 790 bytes into 50 fields. The output size, the "00010" count and the
		// stride of 5 below must all change with it.
		AS400Structure converter = new AS400Structure(struct);
		
		// Declared outside the loop so each call can send the position left by the one before.
		String lastLib = "";
		
		double numRecs;
		do {
			
			// Next we need the list of parms
			ProgramParameter[] parmList = new ProgramParameter[3];
			
			// Width 10 matches the name field of a record, so a name sent back keeps its exact
			// width.
			AS400Text p = new AS400Text(10, sys);
			parmList[0] = new ProgramParameter(p.toBytes(lastLib));
			// this is the output from the program
			parmList[1] = new ProgramParameter(790); // room for 10 records of 79 bytes
			// Sent as the block size (5 characters); the program overwrites it with how many
			// records it filled.
			parmList[2] = new ProgramParameter(new AS400Text(5, sys).toBytes("00010"), 5);
			
			String program = DirectoryPreferencePage.getAbstractPath("LSTLIB11.PGM");
			
			// Now, create the ProgramCall object and run the program
			ProgramCall pgm = new ProgramCall(sys, program, parmList);
			// run() returning false means the program did not complete; its messages go with the
			// exception.
			if(!pgm.run()) {
				AS400Message[] messageList = pgm.getMessageList();
				throw new ISeriesProgramError("Could not run program: " + program, messageList);
			}
			
			// Decode the record block; the record count comes back in the last parameter
			Object[] ds = (Object[])converter.toObject(parmList[1].getOutputData());
			
			AS400ZonedDecimal results = new AS400ZonedDecimal(5, 0);
			// Five digits with no decimals, so output "00007" gives 7.0.
			numRecs = results.toDouble(parmList[2].getOutputData());
		
			// Only the first numRecs records are read. Any later slots in the block are not read.
			for (int i=0; i<(int)numRecs; i++) {
				// Five fields per record, so record i = 2 starts at ds[10].
				int offset = 5*i;
				// Kept untrimmed so the next call sends the full 10-character value.
				lastLib = (String)ds[offset];
				// TODO: get word wrap on descriptions?
				Lstlib11 lib = new Lstlib11(system, ((String)ds[offset]).trim(),
											((String)ds[1+offset]).trim(),
											((String)ds[2+offset]).trim(),
											((String)ds[3+offset]).trim(),
											((String)ds[4+offset]).trim());
			
				// Entries keep the order the program returns them in, across all blocks.
				retList.add(lib);
			}
		
		} while (!(numRecs < 10));
		
		return retList;
	}
	
}
