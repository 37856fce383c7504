/*
 * Holds one case from a .input/.output pair: the base name, the "##" header settings, and each
 * file's phone lines.
 */
package tests.models;

import java.util.List;

public class FileInputOutput {
	
	public String filename;
	public boolean callback;
	public String local;
	public String access;
	
	public boolean use_prefix;
	public boolean use_include;
	public String include_str;
	public String exclude_str;
	
	public List<String> phoneInputlist;
	public List<String> phoneOutputlist;
	
}
