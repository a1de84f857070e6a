/*
 * Copies the command-line arguments into the static fields of GenericKeywords, which
 * mergeCreatePDF reads, so they must be set before it runs.
 */
import AutomationFramework.GenericKeywords;
import Utilities.PDFReport;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Does the runner's part after a run: fills GenericKeywords and builds the PDF report.
 * Arguments: outputDirectory resultsFolder machineName [failedTestCase ...]
 */
public class PDFReportExample {
	public static void main(String[] args) {
		GenericKeywords.outputDirectory = args[0];
		GenericKeywords.suiteResultsDirectory.add(args[1]);
		// With exactly three arguments, subList(3, 3) yields an empty failure list.
		GenericKeywords.failureTestCasesInOS.put(args[2], new ArrayList<String>(Arrays.asList(args).subList(3, args.length)));
		new PDFReport().mergeCreatePDF();
	}
}
