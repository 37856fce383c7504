package tests.models;

import java.util.ArrayList;
import java.util.List;

/**
 * model for a "*.json" in dir "tests/prefix"
 * 
 * The json holds a "configuration" object and a "cases" array; each case has
 * a "prefix" and a "subCases" object mapping an input number to its expected output.
 *
 */
public class FilePrefixModel {
	/**
	 * The nested classes are inner (non-static), so an instance needs an enclosing
	 * FilePrefixModel.
	 */
	public class Configuration{
		public String countryPrefix;
		public String usePrefix;
		public String countryCode;
		public String callMode;
		
		public String accessNumber;
		public String phone;
		public String prefixType;

	}
	public class Case_sub{
		public String input;
		public String output;
	}
	public class Case_single{
		public String prefix;
		public List<Case_sub> subCases = new ArrayList<FilePrefixModel.Case_sub>();
	}
	
	public String filename;
	public Configuration configuration = new Configuration();
	public List<Case_single> cases = new ArrayList<FilePrefixModel.Case_single>();

	/**
	 * Factory for the inner class, so callers outside this model can create one without an
	 * outer-instance qualified new.
	 */
	public Case_single getCase_single(){
		return new Case_single();
	}
	
	public Case_sub getCase_sub(){
		return new Case_sub();
	}
}
