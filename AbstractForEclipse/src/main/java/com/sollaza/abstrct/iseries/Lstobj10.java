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
 * One object entry from LSTOBJ10, which can also add its identifying options to an Exec command.
 */
public class Lstobj10 implements IParamBuilder {

	public String host;
	public String lib;//library
	/**
	 * Held without the asterisk; addParametersTo adds it.
	 */
	public String type;//object type e.g. PGM, FILE, etc. passed on with a leading *
	public String name;
	public String date;//last change date
	public String attr;//attribute if applicable
	public String text;
	/**
	 * Trimmed, so it is an empty string when the record's source field is all blanks.
	 */
	public String src;//source file if applicable
	public String description;
	
	/**
	 * objName, objAttr and objSrc are stored as name, attr and src.
	 */
	public Lstobj10(String host, String lib, String type, String objName, String date, String objAttr, String text, String objSrc) {
		this.host = host;
		this.lib = lib;
		this.type = type;
		this.name = objName;
		this.date = date;
		this.attr = objAttr;
		this.text = text;
		this.src = objSrc;
	}

	public String getDescription() {
		return description;
	}

	 public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Type gets its leading "*" here, so type must be held without one. The object's date,
	 * attribute and text are not passed.
	 */
	public void addParametersTo(Exec program) {
		program.arg("-S", host);
		program.arg("-L", lib);
		program.arg("-T", "*" + type);
		program.arg("-N", name);
		program.arg("-F", src);
	}
	
	/**
	 * Lists objects of one type in one library in blocks of 50. The position for the next call is
	 * the pair (object name, source file) of the last record received. libName and typeName are
	 * sent as given and copied unchanged into every entry.
	 */
	public static LinkedList<Lstobj10> execute(String system, String libName, String typeName) throws AS400SecurityException, ErrorCompletingRequestException, ObjectDoesNotExistException, IOException, InterruptedException, ISeriesProgramError {
		
		LinkedList<Lstobj10> retList = new LinkedList<Lstobj10>();
		// Every block is fetched over this one connection.
		AS400 sys = ISeriesConnections.getConnectionTo(system);
		
		// First we need to create our AS400Record structure and the record's channel width
		
		AS400DataType struct[] = {
			new AS400Text(10, sys),  // Object Name
			new AS400Text(8, sys),   // Object changed/created date
			new AS400Text(10, sys),  // Object Attribute
			new AS400Text(50,sys),   // Object Text Description
			new AS400Text(10, sys),  // Source File
			
			new AS400Text(10, sys),  // Object Name 2
			new AS400Text(8, sys),   // Object changed/created date 2
			new AS400Text(10, sys),  // Object Attribute 2
			new AS400Text(50,sys),   // Object Text Description 2
			new AS400Text(10, sys),  // Source File 2
			
			new AS400Text(10, sys),  // Object Name 3
			new AS400Text(8, sys),   // Object changed/created date 3
			new AS400Text(10, sys),  // Object Attribute 3
			new AS400Text(50,sys),   // Object Text Description 3
			new AS400Text(10, sys),  // Source File 3
			
			new AS400Text(10, sys),  // Object Name 4
			new AS400Text(8, sys),   // Object changed/created date 4
			new AS400Text(10, sys),  // Object Attribute 4
			new AS400Text(50,sys),   // Object Text Description 4
			new AS400Text(10, sys),  // Source File 4
			
			new AS400Text(10, sys),  // Object Name 5
			new AS400Text(8, sys),   // Object changed/created date 5
			new AS400Text(10, sys),  // Object Attribute 5
			new AS400Text(50,sys),   // Object Text Description 5
			new AS400Text(10, sys),  // Source File 5
			
			new AS400Text(10, sys),  // Object Name 6
			new AS400Text(8, sys),   // Object changed/created date 6
			new AS400Text(10, sys),  // Object Attribute 6
			new AS400Text(50,sys),   // Object Text Description 6
			new AS400Text(10, sys),  // Source File 6
			
			new AS400Text(10, sys),  // Object Name 7
			new AS400Text(8, sys),   // Object changed/created date 7
			new AS400Text(10, sys),  // Object Attribute 7
			new AS400Text(50,sys),   // Object Text Description 7
			new AS400Text(10, sys),  // Source File 7
			
			new AS400Text(10, sys),  // Object Name 8
			new AS400Text(8, sys),   // Object changed/created date 8
			new AS400Text(10, sys),  // Object Attribute 8
			new AS400Text(50,sys),   // Object Text Description 8
			new AS400Text(10, sys),  // Source File 8
			
			new AS400Text(10, sys),  // Object Name 9
			new AS400Text(8, sys),   // Object changed/created date 9
			new AS400Text(10, sys),  // Object Attribute 9
			new AS400Text(50,sys),   // Object Text Description 9
			new AS400Text(10, sys),  // Source File 9
			
			new AS400Text(10, sys),  // Object Name 10
			new AS400Text(8, sys),   // Object changed/created date 10
			new AS400Text(10, sys),  // Object Attribute 10
			new AS400Text(50,sys),   // Object Text Description 10
			new AS400Text(10, sys),  // Source File 10
			
			new AS400Text(10, sys),  // Object Name 11
			new AS400Text(8, sys),   // Object changed/created date 11
			new AS400Text(10, sys),  // Object Attribute 11
			new AS400Text(50,sys),   // Object Text Description 11
			new AS400Text(10, sys),  // Source File 11
			
			new AS400Text(10, sys),  // Object Name 12
			new AS400Text(8, sys),   // Object changed/created date 12
			new AS400Text(10, sys),  // Object Attribute 12
			new AS400Text(50,sys),   // Object Text Description 12
			new AS400Text(10, sys),  // Source File 12
			
			new AS400Text(10, sys),  // Object Name 13
			new AS400Text(8, sys),   // Object changed/created date 13
			new AS400Text(10, sys),  // Object Attribute 13
			new AS400Text(50,sys),   // Object Text Description 13
			new AS400Text(10, sys),  // Source File 13
			
			new AS400Text(10, sys),  // Object Name 14
			new AS400Text(8, sys),   // Object changed/created date 14
			new AS400Text(10, sys),  // Object Attribute 14
			new AS400Text(50,sys),   // Object Text Description 14
			new AS400Text(10, sys),  // Source File 14
			
			new AS400Text(10, sys),  // Object Name 15
			new AS400Text(8, sys),   // Object changed/created date 15
			new AS400Text(10, sys),  // Object Attribute 15
			new AS400Text(50,sys),   // Object Text Description 15
			new AS400Text(10, sys),  // Source File 15
				
			new AS400Text(10, sys),  // Object Name 16
			new AS400Text(8, sys),   // Object changed/created date 16
			new AS400Text(10, sys),  // Object Attribute 16
			new AS400Text(50,sys),   // Object Text Description 16
			new AS400Text(10, sys),  // Source File 16
				
			new AS400Text(10, sys),  // Object Name 17
			new AS400Text(8, sys),   // Object changed/created date 17
			new AS400Text(10, sys),  // Object Attribute 17
			new AS400Text(50,sys),   // Object Text Description 17
			new AS400Text(10, sys),  // Source File 17
				
			new AS400Text(10, sys),  // Object Name 18
			new AS400Text(8, sys),   // Object changed/created date 18
			new AS400Text(10, sys),  // Object Attribute 18
			new AS400Text(50,sys),   // Object Text Description 18
			new AS400Text(10, sys),  // Source File 18
				
			new AS400Text(10, sys),  // Object Name 19
			new AS400Text(8, sys),   // Object changed/created date 19
			new AS400Text(10, sys),  // Object Attribute 19
			new AS400Text(50,sys),   // Object Text Description 19
			new AS400Text(10, sys),  // Source File 19
				
			new AS400Text(10, sys),  // Object Name 20
			new AS400Text(8, sys),   // Object changed/created date 20
			new AS400Text(10, sys),  // Object Attribute 20
			new AS400Text(50,sys),   // Object Text Description 20
			new AS400Text(10, sys),  // Source File 20
				
			new AS400Text(10, sys),  // Object Name 21
			new AS400Text(8, sys),   // Object changed/created date 21
			new AS400Text(10, sys),  // Object Attribute 21
			new AS400Text(50,sys),   // Object Text Description 21
			new AS400Text(10, sys),  // Source File 21
				
			new AS400Text(10, sys),  // Object Name 22
			new AS400Text(8, sys),   // Object changed/created date 22
			new AS400Text(10, sys),  // Object Attribute 22
			new AS400Text(50,sys),   // Object Text Description 22
			new AS400Text(10, sys),  // Source File 22
				
			new AS400Text(10, sys),  // Object Name 23
			new AS400Text(8, sys),   // Object changed/created date 23
			new AS400Text(10, sys),  // Object Attribute 23
			new AS400Text(50,sys),   // Object Text Description 23
			new AS400Text(10, sys),  // Source File 23
				
			new AS400Text(10, sys),  // Object Name 24
			new AS400Text(8, sys),   // Object changed/created date 24
			new AS400Text(10, sys),  // Object Attribute 24
			new AS400Text(50,sys),   // Object Text Description 24
			new AS400Text(10, sys),  // Source File 24
				
			new AS400Text(10, sys),  // Object Name 25
			new AS400Text(8, sys),   // Object changed/created date 25
			new AS400Text(10, sys),  // Object Attribute 25
			new AS400Text(50,sys),   // Object Text Description 25
			new AS400Text(10, sys),  // Source File 25
				
			new AS400Text(10, sys),  // Object Name 26
			new AS400Text(8, sys),   // Object changed/created date 26
			new AS400Text(10, sys),  // Object Attribute 26
			new AS400Text(50,sys),   // Object Text Description 26
			new AS400Text(10, sys),  // Source File 26
				
			new AS400Text(10, sys),  // Object Name 27
			new AS400Text(8, sys),   // Object changed/created date 27
			new AS400Text(10, sys),  // Object Attribute 27
			new AS400Text(50,sys),   // Object Text Description 27
			new AS400Text(10, sys),  // Source File 27
				
			new AS400Text(10, sys),  // Object Name 28
			new AS400Text(8, sys),   // Object changed/created date 28
			new AS400Text(10, sys),  // Object Attribute 28
			new AS400Text(50,sys),   // Object Text Description 28
			new AS400Text(10, sys),  // Source File 28
				
			new AS400Text(10, sys),  // Object Name 29
			new AS400Text(8, sys),   // Object changed/created date 29
			new AS400Text(10, sys),  // Object Attribute 29
			new AS400Text(50,sys),   // Object Text Description 29
			new AS400Text(10, sys),  // Source File 29
				
			new AS400Text(10, sys),  // Object Name 30
			new AS400Text(8, sys),   // Object changed/created date 30
			new AS400Text(10, sys),  // Object Attribute 30
			new AS400Text(50,sys),   // Object Text Description 30
			new AS400Text(10, sys),  // Source File 30
				
			new AS400Text(10, sys),  // Object Name 31
			new AS400Text(8, sys),   // Object changed/created date 31
			new AS400Text(10, sys),  // Object Attribute 31
			new AS400Text(50,sys),   // Object Text Description 31
			new AS400Text(10, sys),  // Source File 31
			
			new AS400Text(10, sys),  // Object Name 32
			new AS400Text(8, sys),   // Object changed/created date 32
			new AS400Text(10, sys),  // Object Attribute 32
			new AS400Text(50,sys),   // Object Text Description 32
			new AS400Text(10, sys),  // Source File 32
				
			new AS400Text(10, sys),  // Object Name 33
			new AS400Text(8, sys),   // Object changed/created date 33
			new AS400Text(10, sys),  // Object Attribute 33
			new AS400Text(50,sys),   // Object Text Description 33
			new AS400Text(10, sys),  // Source File 33
				
			new AS400Text(10, sys),  // Object Name 34
			new AS400Text(8, sys),   // Object changed/created date 34
			new AS400Text(10, sys),  // Object Attribute 34
			new AS400Text(50,sys),   // Object Text Description 34
			new AS400Text(10, sys),  // Source File 34
				
			new AS400Text(10, sys),  // Object Name 35
			new AS400Text(8, sys),   // Object changed/created date 35
			new AS400Text(10, sys),  // Object Attribute 35
			new AS400Text(50,sys),   // Object Text Description 35
			new AS400Text(10, sys),  // Source File 35
				
			new AS400Text(10, sys),  // Object Name 36
			new AS400Text(8, sys),   // Object changed/created date 36
			new AS400Text(10, sys),  // Object Attribute 36
			new AS400Text(50,sys),   // Object Text Description 36
			new AS400Text(10, sys),  // Source File 36
				
			new AS400Text(10, sys),  // Object Name 37
			new AS400Text(8, sys),   // Object changed/created date 37
			new AS400Text(10, sys),  // Object Attribute 37
			new AS400Text(50,sys),   // Object Text Description 37
			new AS400Text(10, sys),  // Source File 37
				
			new AS400Text(10, sys),  // Object Name 38
			new AS400Text(8, sys),   // Object changed/created date 38
			new AS400Text(10, sys),  // Object Attribute 38
			new AS400Text(50,sys),   // Object Text Description 38
			new AS400Text(10, sys),  // Source File 38
				
			new AS400Text(10, sys),  // Object Name 39
			new AS400Text(8, sys),   // Object changed/created date 39
			new AS400Text(10, sys),  // Object Attribute 39
			new AS400Text(50,sys),   // Object Text Description 39
			new AS400Text(10, sys),  // Source File 39
				
			new AS400Text(10, sys),  // Object Name 40
			new AS400Text(8, sys),   // Object changed/created date 40
			new AS400Text(10, sys),  // Object Attribute 40
			new AS400Text(50,sys),   // Object Text Description 40
			new AS400Text(10, sys),  // Source File 40
				
			new AS400Text(10, sys),  // Object Name 41
			new AS400Text(8, sys),   // Object changed/created date 41
			new AS400Text(10, sys),  // Object Attribute 41
			new AS400Text(50,sys),   // Object Text Description 41
			new AS400Text(10, sys),  // Source File 41
				
			new AS400Text(10, sys),  // Object Name 42
			new AS400Text(8, sys),   // Object changed/created date 42
			new AS400Text(10, sys),  // Object Attribute 42
			new AS400Text(50,sys),   // Object Text Description 42
			new AS400Text(10, sys),  // Source File 42
				
			new AS400Text(10, sys),  // Object Name 43
			new AS400Text(8, sys),   // Object changed/created date 43
			new AS400Text(10, sys),  // Object Attribute 43
			new AS400Text(50,sys),   // Object Text Description 43
			new AS400Text(10, sys),  // Source File 43
				
			new AS400Text(10, sys),  // Object Name 44
			new AS400Text(8, sys),   // Object changed/created date 44
			new AS400Text(10, sys),  // Object Attribute 44
			new AS400Text(50,sys),   // Object Text Description 44
			new AS400Text(10, sys),  // Source File 44
				
			new AS400Text(10, sys),  // Object Name 45
			new AS400Text(8, sys),   // Object changed/created date 45
			new AS400Text(10, sys),  // Object Attribute 45
			new AS400Text(50,sys),   // Object Text Description 45
			new AS400Text(10, sys),  // Source File 45
				
			new AS400Text(10, sys),  // Object Name 46
			new AS400Text(8, sys),   // Object changed/created date 46
			new AS400Text(10, sys),  // Object Attribute 46
			new AS400Text(50,sys),   // Object Text Description 46
			new AS400Text(10, sys),  // Source File 46
				
			new AS400Text(10, sys),  // Object Name 47
			new AS400Text(8, sys),   // Object changed/created date 47
			new AS400Text(10, sys),  // Object Attribute 47
			new AS400Text(50,sys),   // Object Text Description 47
			new AS400Text(10, sys),  // Source File 47
				
			new AS400Text(10, sys),  // Object Name 48
			new AS400Text(8, sys),   // Object changed/created date 48
			new AS400Text(10, sys),  // Object Attribute 48
			new AS400Text(50,sys),   // Object Text Description 48
			new AS400Text(10, sys),  // Source File 48
				
			new AS400Text(10, sys),  // Object Name 49
			new AS400Text(8, sys),   // Object changed/created date 49
			new AS400Text(10, sys),  // Object Attribute 49
			new AS400Text(50,sys),   // Object Text Description 49
			new AS400Text(10, sys),  // Source File 49
				
			new AS400Text(10, sys),  // Object Name 50
			new AS400Text(8, sys),   // Object changed/created date 50
			new AS400Text(10, sys),  // Object Attribute 50
			new AS400Text(50,sys),   // Object Text Description 50
			new AS400Text(10, sys)  // Source File 50
		};
			
		// Built once and reused for every block. Each record is 10+8+10+50+10 = 88 bytes, so 50
		// records fill the 4400-byte output parameter and decode into 250 fields. Changing a field
		// width means changing 4400, "00050" and the stride of 5 together.
		AS400Structure converter = new AS400Structure(struct);
		
		// Both positions are 10 blanks for the first call, the width of their parameters.
		String lastObj = "          ";
		// Sent with lastObj; the program gets both halves of the position on every call.
		String lastSrc = "          ";
		
		// Declared outside the loop so the while condition can test the last block's count.
		double numRecs; 
		// A full block of 50 means more may follow, so another call is made. With an exact
		// multiple of 50 objects, the final call returns 0 and adds nothing.
		do {
			
			// Next we need the list of parms
			ProgramParameter[] parmList = new ProgramParameter[6];
			
			// Width 10 for the library, the same as the library name in LSTLIB11 records.
			AS400Text p = new AS400Text(10, sys);
			parmList[0] = new ProgramParameter(p.toBytes(libName));
			// Width 6 matches the type name field returned by LSTTYP10.
			p = new AS400Text(6, sys);
			parmList[1] = new ProgramParameter(p.toBytes(typeName));
			// This width-10 converter is used for both halves of the position, matching the
			// 10-byte name and source fields of a record.
			p = new AS400Text(10, sys);
			parmList[2] = new ProgramParameter(p.toBytes(lastObj));
			// The next two parameters are the 4400-byte output block and the count, sent as
			// "00050" and returned as the number of records filled.
			parmList[3] = new ProgramParameter(p.toBytes(lastSrc));
			
			// this is the output from the program
			parmList[4] = new ProgramParameter(4400); // room for 50 records
			// it's 88 * 50 = 4400
			parmList[5] = new ProgramParameter(new AS400Text(5, sys).toBytes("00050"), 5);
			
			// The program path comes from the directory preference and is looked up again on every
			// call.
			String program = DirectoryPreferencePage.getAbstractPath("LSTOBJ10.PGM");
			
			// Now, create the ProgramCall object and run the program
			ProgramCall pgm = new ProgramCall(sys, program, parmList);
			
			// A failure in any block throws, and the objects already read are not returned.
			if(!pgm.run()) {
				AS400Message[] messageList = pgm.getMessageList();
				throw new ISeriesProgramError("Could not run program: " + program, messageList);
			}
			
			// Decode the record block; the record count comes back in the last parameter
			Object[] ds = (Object[])converter.toObject(parmList[4].getOutputData());
			
			AS400ZonedDecimal results = new AS400ZonedDecimal(5, 0);
			// Five digits, no decimals: output "00012" gives 12.0, which means the block holds 12
			// records.
			numRecs = results.toDouble(parmList[5].getOutputData());
		
			// Records beyond numRecs are not read.
			for (int i=0; i<(int)numRecs; i++) {
				// Five fields per record, so record i = 3 occupies ds[15] to ds[19].
				int offset = 5*i;
				// Kept untrimmed so the position sent back keeps its full 10-character width.
				lastObj = (String)ds[offset];
				// Same for the source file; trimming would change the 10-character value that is
				// sent.
				lastSrc = (String)ds[4+offset]; // object and source file are the position for the next page
				// TODO: get word wrap on descriptions?
				Lstobj10 obj = new Lstobj10(system, libName, typeName, ((String)ds[offset]).trim(),
											((String)ds[1+offset]).trim(),
											((String)ds[2+offset]).trim(),
											((String)ds[3+offset]).trim(),
											((String)ds[4+offset]).trim());
			
				// Entries keep the order the program returns them in, across all blocks.
				retList.add(obj);
			}
		
		} while (!(numRecs < 50));
		
		// Empty list when the first call returns a count of 0.
		return retList;
	}
	
}
