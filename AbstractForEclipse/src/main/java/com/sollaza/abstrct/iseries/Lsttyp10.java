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
 * One type entry from LSTTYP10 for a library, which can also add its options to an Exec command.
 */
public class Lsttyp10 implements IParamBuilder {

	public String host;
	public String lib;
	public String type;
	public String date;
	public String description;
	
	/**
	 * execute passes type and date already trimmed.
	 */
	public Lsttyp10(String host, String lib, String type, String date){
		this.host = host;
		this.lib = lib;
		this.type = type;
		this.date = date;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Type gets its leading "*" here, so it is held without one.
	 */
	public void addParametersTo(Exec program) {
		program.arg("-S", host);
		program.arg("-L", lib);
		program.arg("-T", "*" + type);
	}
	
	/**
	 * Lists the types in one library in blocks of 10, sending back the last type received as the
	 * position for the next call.
	 */
	public static LinkedList<Lsttyp10> execute(String system, String libName) throws AS400SecurityException, ErrorCompletingRequestException, ObjectDoesNotExistException, IOException, InterruptedException, ISeriesProgramError {
		
		LinkedList<Lsttyp10> retList = new LinkedList<Lsttyp10>();
		AS400 sys = ISeriesConnections.getConnectionTo(system);
		
		// First we need to create our AS400Record structure and the record's channel width
		
		AS400DataType struct[] = {
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys),  // load date
				
			new AS400Text(6, sys),  // Type name
			new AS400Text(8, sys)   // load date
		};
			
		// Each record is 6+8 = 14 bytes, so 10 records fill the 140-byte output and decode into 20
		// fields. The output size, the "00010" count and the stride of 2 must stay in step with
		// this structure.
		AS400Structure converter = new AS400Structure(struct);
		
		// Carried across calls so each call continues after the last type returned.
		String last = "";
		
		double numRecs;
		// Stops when a block holds fewer than 10 types. An exact multiple of 10 costs one extra
		// call that returns 0.
		do {
			
			// Next we need the list of parms
			ProgramParameter[] parmList = new ProgramParameter[4];
			
			AS400Text p = new AS400Text(10, sys);
			parmList[0] = new ProgramParameter(p.toBytes(libName));
			// Width 6 matches the type field of a record, so a returned type fits the position
			// parameter unchanged.
			p = new AS400Text(6, sys);
			parmList[1] = new ProgramParameter(p.toBytes(last));
			// this is the output from the program
			parmList[2] = new ProgramParameter(140); // room for 10 records of 14 bytes
			// The count is sent as "00010" and comes back as the number of records filled.
			parmList[3] = new ProgramParameter(new AS400Text(5, sys).toBytes("00010"), 5);
			
			String program = DirectoryPreferencePage.getAbstractPath("LSTTYP10.PGM");
			
			// Now, create the ProgramCall object and run the program
			ProgramCall pgm = new ProgramCall(sys, program, parmList);
			
			// A failed call throws, and the types read so far are not returned.
			if(!pgm.run()) {
				AS400Message[] messageList = pgm.getMessageList();
				throw new ISeriesProgramError("Could not run program: " + program, messageList);
			}
			
			// Decode the record block; the record count comes back in the last parameter
			Object[] ds = (Object[])converter.toObject(parmList[2].getOutputData());
			
			AS400ZonedDecimal results = new AS400ZonedDecimal(5, 0);
			// Five digits, no decimals: "00003" gives 3.0.
			numRecs = results.toDouble(parmList[3].getOutputData());
		
			for (int i=0; i<(int)numRecs; i++) {
				// Two fields per record, so record i = 4 is ds[8] and ds[9].
				int offset = 2*i;
				// Kept untrimmed so the next call sends the exact 6-character value.
				last = (String)ds[offset];
				Lsttyp10 type = new Lsttyp10(system, libName, ((String)ds[offset]).trim(), ((String)ds[1+offset]).trim());
			
				retList.add(type);
			}
		
		} while (!(numRecs < 10));
		
		return retList;
	}
	
}
