/*
 * Holds process-wide static state that callers fill and the reports read, along with a log writer.
 * Because the fields are static, every caller shares them, and tests must clear them between runs.
 */
package AutomationFramework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The framework's shared state that the reports read, and its log.
 */
public class GenericKeywords {

	// One results folder per machine
	public static ArrayList<String> suiteResultsDirectory = new ArrayList<String>();

	// Machine name to the names of its failed test cases
	public static HashMap<String, ArrayList<String>> failureTestCasesInOS = new HashMap<String, ArrayList<String>>();

	// The folder that holds Logos/ and Screenshots/
	public static String outputDirectory = ".";

	// Appends a line with the type and the message to Log.txt in outputDirectory
	public static void writeToLogFile(String type, String message) {
		try {
			// Append mode (true) keeps earlier lines, and the file is created if it is absent. An
			// IOException is only printed, never rethrown.
			FileWriter log = new FileWriter(new File(outputDirectory, "Log.txt"), true);
			log.write(type + " - " + message + System.lineSeparator());
			log.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
