/*
 * Builds one PDF report for each results directory listed in
 * GenericKeywords.suiteResultsDirectory. For each directory, mergeCreatePDF writes a temporary
 * PDF. It holds a logo header, a pie chart of the pass, fail and warn counts that getValue reads
 * from SummaryPDFPage.html, the summary HTML itself, and then the HTML page of each failed test
 * case from the Resultfiles subfolder. MyFooter is registered as the page event, so every page
 * gets two rule lines. After the document is closed, manipulatePdf copies the temporary file to
 * the final name with page numbers, and deleteFile removes the temporary PDF and the summary HTML.
 */
package Utilities;

import AutomationFramework.GenericKeywords;

import com.itextpdf.awt.DefaultFontMapper;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Set;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;

public class PDFReport {
	
	/**
	 * Page event handler; because it is a non-static inner class, it is created from a PDFReport
	 * instance, as mergeCreatePDF does.
	 */
	public class MyFooter extends PdfPageEventHelper {
	    Font headerFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.GRAY);
	    Font bottomLeftTextFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.GRAY);
	    Font bottomRightTextFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.GRAY);
	    Font bottomTextFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.GRAY);
	 
	    // Draws a separator line near the top and near the bottom of every page
	    public void onEndPage(PdfWriter writer, Document document) {
	        PdfContentByte cb = writer.getDirectContent();
	        LineSeparator line = new LineSeparator(1, 100, BaseColor.DARK_GRAY, Element.ALIGN_CENTER, 0);
	        Rectangle rect = writer.getPageSize();
	        // On A4 (595 by 842 points) the top line sits at y=792 and the bottom one at y=50,
	        // both inset 25 points from each side; this places them in the 60 and 70 point top and
	        // bottom margins set in mergeCreatePDF.
	        line.drawLine(cb, rect.getLeft()+25, rect.getRight()-25, rect.getTop() - 50);
	        line.drawLine(cb, rect.getLeft()+25, rect.getRight()-25, rect.getBottom() + 50);
	    }
	    
	}
	 
	
	/**
	 * One try wraps the whole directory loop, so any exception, such as an unparsable count, is
	 * printed and also stops the remaining directories from being processed.
	 */
	public void mergeCreatePDF() {
		try {	
			String outputHTMLPage = null;
			
			for(int machine=0; machine<GenericKeywords.suiteResultsDirectory.size(); machine++){
				GenericKeywords.writeToLogFile("INFO","Machine Names: "+GenericKeywords.suiteResultsDirectory.get(machine));

			File file = new File(GenericKeywords.suiteResultsDirectory.get(machine));
			// For a directory named Machine1 this gives Machine1/Temp.pdf for the working file and
			// Machine1/Machine1.pdf for the numbered result.
			String filetoAddPageNumbersTemp = file+File.separator+"Temp.pdf";
			String filetoAddPageNumbers = file+File.separator+file.getName()+".pdf";
			
			String summary_pdf_page = file+File.separator+"SummaryPDFPage.html";
			String currentMachine = "";
			File resultFileDir = null;
					
			Boolean resultFilesFound = false;
			Boolean summaryPageFound = false;
			int width=305;
			int height=250;
			int pass=0, fail=0, warn=0;
			// A4 page with margins of 30 left, 30 right, 60 top and 70 bottom, leaving room for
			// the MyFooter lines and page numbers.
			Document document = new Document(PageSize.A4, 30, 30, 60, 70);
			 PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(filetoAddPageNumbersTemp));
		     MyFooter event = new MyFooter();
		    writer.setPageEvent(event);
			document.open();
			String directory = file.getName();
			GenericKeywords.writeToLogFile("INFO","Directory: "	+ directory); //to read individual machine names;
			
			
				if (file.isDirectory()) { // make sure it's a directory						
		
					String[] files = file.list();
					
					// Resultfiles is only recorded here, while the summary page is rendered when
					// it is met; failed-case pages are added after this loop, so they always
					// follow the summary.
					for (String temp : files) {	
						System.out.println(	"File: " + temp);
						if (temp.equals("Resultfiles")) {
							resultFileDir = new File(file, temp);
							resultFilesFound = true;
						}
						if (temp.equals("SummaryPDFPage.html")) {

							Image image = Image.getInstance("./Logos/client_logo.jpg");
							Image colorStrip = Image.getInstance("./Logos/colorStrip.jpg");
							
							image.setAlignment(Image.ALIGN_CENTER);
							colorStrip.setAlignment(Image.ALIGN_CENTER);
							colorStrip.scaleAbsolute(545, 3);
							document.add(colorStrip);
							document.add(new Phrase(""));
							document.add(image);
							File fileread = new File(file, temp);
					        StringBuilder contentBuilder = new StringBuilder();
					        String fileread_str = null;
					        BufferedReader in = new BufferedReader(new FileReader(fileread));
					        while ((fileread_str = in.readLine()) != null) {
					            contentBuilder.append(fileread_str);
					        }
					        in.close();
					        outputHTMLPage = contentBuilder.toString();
					        // Every occurrence of href becomes name, so links in the summary HTML
					        // are not carried into the PDF as links to other files.
					        outputHTMLPage = outputHTMLPage.replaceAll("href", "name");
					        // The relative logo path would not resolve from this working
					        // directory, so it is rewritten to an absolute path under
					        // GenericKeywords.outputDirectory.
					        outputHTMLPage = outputHTMLPage.replace("<img style=\"text-align:center;\" src=\"../Logos/client_logo.jpg\"/>", "<img style=\"text-align:center;\" src=\""+GenericKeywords.outputDirectory+"/Logos/client_logo.jpg\" class=\"Logo\"/>");
					        // Each count comes from getValue as text; a non-numeric result throws
					        // NumberFormatException and ends the whole run via the outer catch.
					        pass = Integer.parseInt(getValue(outputHTMLPage,"pass"));			      
					        fail = Integer.parseInt(getValue(outputHTMLPage,"fail"));
					        warn = Integer.parseInt(getValue(outputHTMLPage,"warn"));
					        GenericKeywords.writeToLogFile("INFO","File("+temp+") - "+outputHTMLPage);
					        PdfContentByte contentByte = writer.getDirectContent();
							// The chart is drawn into a 305 by 250 template and stamped at x=263,
							// y=275 from the page's bottom-left corner, outside the document's
							// text flow.
							PdfTemplate template = contentByte.createTemplate(width, height);
							Graphics2D graphics2d = template.createGraphics(width,height,new DefaultFontMapper());
							Rectangle2D rectangle2d = new Rectangle2D.Double(0, 0, width, height);
							 
							DefaultPieDataset dataSet = new DefaultPieDataset();		
							dataSet.setValue("Fail",fail);
							dataSet.setValue("Warning",warn);
							dataSet.setValue("Pass",pass);
							// Arguments are an empty title, the dataset, a legend, tooltips and no
							// URLs.
							JFreeChart chart = ChartFactory.createPieChart("",dataSet, true, true, false);
							chart.draw(graphics2d, rectangle2d);
							graphics2d.dispose();

							contentByte.addTemplate(template, 263, 275 );
							XMLWorkerHelper.getInstance().parseXHtml(writer,document, new StringReader(outputHTMLPage));
							summaryPageFound = true;
						}
					}
					
					// Failed-case pages are added only when both the Resultfiles folder and the
					// summary page were found.
					if(resultFilesFound && summaryPageFound){
						files = resultFileDir.list();
						
						Set<String> machineNames= GenericKeywords.failureTestCasesInOS.keySet();
						
						// The first machine name contained in the directory name, in the set's
						// iteration order, is chosen; if none matches, currentMachine stays empty.
						for(String eachMachineName:machineNames){
							
							System.out.println(eachMachineName+"MachineName <SET>");
							if(directory.contains(eachMachineName)){
								currentMachine = eachMachineName;
								System.out.println(currentMachine+"Current Machine Name");
								break;
							}
							
						}
						
						for (String temp : files) {
							// Only files whose name without .html is in the failure list for this
							// machine are added; for example, Login.html is matched as Login.
							if(!temp.equals(".html")){						
						        if(GenericKeywords.failureTestCasesInOS.get(currentMachine).contains(temp.replace(".html", "")))
						        {						        	
						        	File fileread = new File(resultFileDir, temp);
							        StringBuilder contentBuilder = new StringBuilder();
							        String fileread_str = null;
							        BufferedReader in = new BufferedReader(new FileReader(fileread));
							        while ((fileread_str = in.readLine()) != null) {
							            contentBuilder.append(fileread_str);
							        }
							        in.close();
							        outputHTMLPage = contentBuilder.toString();
							        // Each failed test case starts on a new page.
							        document.newPage();
							        // The <br></br> pair must be replaced first; otherwise the
							        // next replace would turn it into <br><br/>.
							        outputHTMLPage = outputHTMLPage.replaceAll("<br></br>", "<br/>");
							        outputHTMLPage = outputHTMLPage.replaceAll("</br>", "<br/>");
							        
							        System.out.println("Image source in PDF---------<img src='..\\..\\Screenshots<img src='"+GenericKeywords.outputDirectory+"\\"+"Screenshots");
							        
							        // The relative screenshot path is made absolute under
							        // outputDirectory so the images can load.
							        outputHTMLPage = outputHTMLPage.replace("<img src='..\\..\\Screenshots",
									        "<img src='"+GenericKeywords.outputDirectory+File.separator+"Screenshots");
							        // Screenshots tagged 200 by 200 are enlarged to 600 wide and
							        // 300 high.
							        outputHTMLPage = outputHTMLPage.replace("height=\"200\"","height=\"300\"");
							        outputHTMLPage = outputHTMLPage.replace("width=\"200\"","width=\"600\"");
							        outputHTMLPage = outputHTMLPage.replaceAll("href", "name");
							        outputHTMLPage = outputHTMLPage.replaceAll("back to summary", "");
							        // Only the opening html and body tags are prepended.
							        outputHTMLPage = "<html><body>" +outputHTMLPage;
									GenericKeywords.writeToLogFile("INFO","File("+temp+") - "+outputHTMLPage);
									XMLWorkerHelper.getInstance().parseXHtml(writer, document, new StringReader(outputHTMLPage));
							        
						        }
							}
						}
						
					}
				}
				// The document must be closed before manipulatePdf, because PdfReader reads the
				// finished temporary file.
				document.close();
				manipulatePdf(filetoAddPageNumbersTemp, filetoAddPageNumbers, document);
				deleteFile(filetoAddPageNumbersTemp);
				deleteFile(summary_pdf_page);
			}
			System.out.println("Done.");
		} catch (Exception e){		
			e.printStackTrace();
		}
	}

	// Reads the two characters that follow the keyword (offset 6) and strips a percent sign
	public String getValue(String text,String keyword){
		// For text containing pass: 7% and so on, the substring starts 6 characters after the p,
		// giving 7%, and then 7 once the percent sign is stripped. A missing keyword gives index
		// -1, so reading starts at position 5. Fewer than two remaining characters makes substring
		// throw.
		int pass_indexvalue = text.indexOf(keyword);
		String result = text.substring(pass_indexvalue+6);
        result = result.substring(0, 2);
        result = result.replace("%", "");
        GenericKeywords.writeToLogFile("INFO","result - > "+result);
        return result;
	}
	
	// Copies src to dest, stamping a page number on every page
	public void manipulatePdf(String src, String dest, Document document) {
		try {
			Font ffont = new Font(Font.FontFamily.UNDEFINED, 8, Font.NORMAL,
					BaseColor.GRAY);
			PdfReader reader = new PdfReader(src);
			int n = reader.getNumberOfPages();
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));

			Rectangle pagesize = reader.getPageSize(1);
			PdfContentByte contentByte;		
			
			for (int i = 0; i < n;) {
				
				// i is incremented first because stamper pages are numbered from 1 to n.
				i++;
				contentByte = stamper.getOverContent(i);	
			
				// Page 1's size is used for every page. The text is right-aligned at the
				// horizontal centre (297.5 on A4), so it ends mid-page, 35 points up, below the
				// footer line at 50.
				ColumnText.showTextAligned(contentByte, Element.ALIGN_RIGHT, new Phrase(String.format("page %s of %s", i, n),ffont),
				(pagesize.getLeft() + pagesize.getRight()) / 2, pagesize.getBottom()+35 , 0);
			}
			stamper.close();
			reader.close();
		} catch (Exception e) {
			// Failures are wrapped unchecked and propagate to the catch in mergeCreatePDF.
			throw new RuntimeException(e);
		}
	}

	//Deletes the file whose file name is passed in as parameter
		public void deleteFile(String fileName) {
			try {
				File file = new File(fileName);
				// A missing file is only logged, so calling this twice for the same path is
				// harmless.
				if (!file.exists()) {
					GenericKeywords.writeToLogFile("INFO", "File("+fileName+") does not exists");
					return;
				}
				file.delete();
				GenericKeywords.writeToLogFile("INFO", "File("+fileName+") is deleted");
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
