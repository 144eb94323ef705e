/*
 * Contract for objects that add their own arguments to an Exec program.
 */
package com.sollaza.abstrct.iseries;

import com.sollaza.abstrct.utils.Exec;

public interface IParamBuilder {
	
	public void addParametersTo(Exec program);
	
}
