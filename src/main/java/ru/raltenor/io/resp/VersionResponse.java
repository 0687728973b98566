/*
 * Response giving a version string and the state of each app section.
 */
package ru.raltenor.io.resp;

public class VersionResponse extends ErrorCodeHolder {
	
	public String version;

	public SectionsState[] sectionsStates;

}
