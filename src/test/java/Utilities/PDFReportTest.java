/*
 * Tests PDFReport against fake run output in a temporary folder. setUp points GenericKeywords at
 * that folder and registers WIN10 with TC02 as its only failure, and resultsFolder writes one
 * machine's result pages. Each test adds a summary page or screenshot, or blocks the output path,
 * before calling mergeCreatePDF and checking the files and PDF content left behind. getValue is
 * tested on its own.
 */
package Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AutomationFramework.GenericKeywords;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFReportTest {

	/**
	 * Page 1 is expected to carry this text, and its pass, fail and warn figures use the format
	 * that getValue parses.
	 */
	private static final String SUMMARY =
			"<html><body><h2>Execution summary</h2><p>pass: 50%</p><p>fail: 50%</p><p>warn: 0%</p></body></html>";

	@Rule
	public TemporaryFolder output = new TemporaryFolder();

	@Before
	public void setUp() {
		GenericKeywords.outputDirectory = output.getRoot().getPath();
		// The fields are static, so without clearing they would keep entries from earlier tests.
		GenericKeywords.suiteResultsDirectory.clear();
		GenericKeywords.failureTestCasesInOS.clear();
		GenericKeywords.failureTestCasesInOS.put("WIN10", new ArrayList<String>(Arrays.asList("TC02")));
	}

	private File resultsFolder() throws Exception {
		// newFolder creates Suite_WIN10/Resultfiles, and its parent Suite_WIN10 is the results
		// folder whose name the report file takes.
		File results = output.newFolder("Suite_WIN10", "Resultfiles").getParentFile();
		GenericKeywords.suiteResultsDirectory.add(results.getPath());
		for (String testCase : new String[] {"TC01", "TC02"}) {
			// The image path climbs two levels from Resultfiles to the Screenshots folder under
			// outputDirectory.
			Files.writeString(new File(results, "Resultfiles/" + testCase + ".html").toPath(),
					"<h3>" + testCase + " steps</h3><p>Step 1</br>Step 2</p>"
					+ "<img src='..\\..\\Screenshots/" + testCase + ".png' height=\"200\" width=\"200\"/>");
		}
		return results;
	}

	@Test
	public void mergeCreatePDFWritesSummaryAndListedFailuresIntoTheResultsFolder() throws Exception {
		File results = resultsFolder();
		Files.writeString(new File(results, "SummaryPDFPage.html").toPath(), SUMMARY);
		output.newFolder("Screenshots");
		// Only TC02, the listed failure, gets a screenshot, and its 800-pixel width tests that the
		// image is placed within the page width.
		ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png",
				new File(output.getRoot(), "Screenshots/TC02.png"));

		new PDFReport().mergeCreatePDF();

		File report = new File(results, "Suite_WIN10.pdf");
		assertTrue(report.exists());
		assertFalse(new File(results, "Temp.pdf").exists());
		assertFalse(new File(results, "SummaryPDFPage.html").exists());
		PdfReader reader = new PdfReader(report.getPath());
		// There is one summary page plus one page per listed failure, and TC01 passed, so it gets
		// no page.
		assertEquals(2, reader.getNumberOfPages());
		String summary = PdfTextExtractor.getTextFromPage(reader, 1);
		String failure = PdfTextExtractor.getTextFromPage(reader, 2);
		assertTrue(summary.contains("Execution summary") && summary.contains("page 1 of 2"));
		assertTrue(failure.contains("TC02 steps") && failure.contains("page 2 of 2"));
		assertFalse(failure.contains("TC01"));
		String footer = new String(reader.getPageContent(2));
		// Looks for moveto operators at x 25, y 792 and at x 25, y 50 in page 2's raw content
		// stream.
		assertTrue(footer.contains("25 792 m") && footer.contains("25 50 m"));
		final ArrayList<Matrix> images = new ArrayList<Matrix>();
		new PdfReaderContentParser(reader).processContent(2, new SimpleTextExtractionStrategy() {
			public void renderImage(ImageRenderInfo info) {
				images.add(info.getImageCTM());
			}
		});
		assertEquals(1, images.size());
		// In the image matrix, I31 is the x offset and I11 the horizontal scale, which for an
		// image is its drawn width.
		float left = images.get(0).get(Matrix.I31), width = images.get(0).get(Matrix.I11);
		assertTrue(left >= 0 && width > 0 && left + width <= reader.getPageSize(2).getWidth());
		reader.close();
	}

	@Test
	public void mergeCreatePDFWithoutSummaryPageWritesNoReport() throws Exception {
		File results = resultsFolder();

		new PDFReport().mergeCreatePDF();

		assertFalse(new File(results, "Suite_WIN10.pdf").exists());
	}

	@Test
	public void mergeCreatePDFKeepsTempPDFWhenTheReportCannotBeWritten() throws Exception {
		File results = resultsFolder();
		Files.writeString(new File(results, "SummaryPDFPage.html").toPath(), SUMMARY);
		// With no failures, only the summary is merged, and a directory named like the report
		// makes writing it fail.
		GenericKeywords.failureTestCasesInOS.get("WIN10").clear();
		new File(results, "Suite_WIN10.pdf").mkdir();

		new PDFReport().mergeCreatePDF();

		assertTrue(new File(results, "Temp.pdf").length() > 0);
	}

	@Test
	public void getValueReadsTheFigureAfterEachKeyword() {
		String text = "<p>pass: 7%</p><p>fail: 20%</p><p>warn: 3%</p>";
		PDFReport report = new PDFReport();
		// The number is read without the percent sign.
		assertEquals("7", report.getValue(text, "pass"));
		assertEquals("20", report.getValue(text, "fail"));
		assertEquals("3", report.getValue(text, "warn"));
	}
}
