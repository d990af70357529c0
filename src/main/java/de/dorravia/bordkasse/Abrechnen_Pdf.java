/*
 * Builds a PDF settlement for a trip and can mail it to the crew. generateAbrechnung picks
 * external storage or the app's files directory and registers two page-event helpers that draw a
 * logo header and a date and page footer on every page. It then fills a summary table and a
 * per-member payments table from the data classes, marks the trip as settled, and, if chosen and
 * all mail settings are present, sends the file. Progress and errors go to the fragment through
 * setMessage. The constructor must run first, because it sets the number format and the storage
 * flags that the generator reads.
 */
package de.dorravia.bordkasse;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import de.dorravia.bordkasse.model.Kasse;
import de.dorravia.bordkasse.model.Kasse_Data;
import de.dorravia.bordkasse.model.Toern;
import de.dorravia.bordkasse.model.ToernCrew_Data;
import de.dorravia.bordkasse.model.ToernCrew_Result;
import de.dorravia.bordkasse.model.Toern_Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Abrechnen_Pdf {
	/**
	 * Holds the document built by generateAbrechnung; openPdf works on its own local document
	 * instead.
	 */
	Document doc = null;
	boolean mExternSpeichern;
	boolean mEmailVersenden;
	Context context;
	AbrechnenFragment fragment;
	DecimalFormat df;
	public boolean mExternalStorageAvailable = false;
	public boolean mExternalStorageWriteable = false;

	public Abrechnen_Pdf(Context context, AbrechnenFragment fragment,
			boolean speichern, boolean email_versenden) {
		super();
		
		this.context = context;
		this.fragment = fragment;
		this.mExternSpeichern = speichern;
		this.mEmailVersenden = email_versenden;
		// Every amount in the PDF is formatted with this pattern from the resources.
		this.df = new DecimalFormat(context.getString(R.string.dezimal_format_2));
		
		// The storage flags are read only once, here, so a change in storage state after
		// construction is not seen by generateAbrechnung.
		this.checkExternalStorage();
	}

	/**
	 * Tabellenkopf
	 */
	public class TableHeader extends PdfPageEventHelper {
		/**
		 * Is set after doc.open(); onEndPage runs only when a page ends, so the title is already
		 * in place for the first page.
		 */
		String header;
		PdfTemplate total;

		public void setHeader(String header) {
			this.header = header;
		}

		public void onOpenDocument(PdfWriter writer, Document document) {
			// A 50 by 16 point template, filled only in onCloseDocument.
			total = writer.getDirectContent().createTemplate(50, 16);
		}

		public void onEndPage(PdfWriter writer, Document document) {
			// Two columns: the title on the left and the logo on the right.
			PdfPTable table = new PdfPTable(2);
			PdfPTable tabHead = new PdfPTable(3);

			try {
				// Bild einfuegen
				final Drawable abb = context.getResources().getDrawable(R.drawable.dorravia_bordkasse);
				BitmapDrawable bitDw = ((BitmapDrawable) abb);
				Bitmap bmp = bitDw.getBitmap();
				ByteArrayOutputStream streamIn = new ByteArrayOutputStream();
				// Runs again for every page; the bitmap is re-encoded as PNG at quality 100 so
				// iText can read it from bytes, then scaled to 200 by 74 points.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, streamIn);
				com.itextpdf.text.Image image = com.itextpdf.text.Image
						.getInstance(streamIn.toByteArray());
				image.scaleAbsoluteWidth(200);
				image.scaleAbsoluteHeight(74);
				streamIn.close();

				// The locked width of 507 points and the fixed 80-point row, written with their
				// top edge at y 783, put the header in the 104-point top margin: on a 792-point
				// Letter page the row runs from 783 down to 703, above the body's top at 688.
				table.setTotalWidth(507);
				table.setLockedWidth(true);
				table.getDefaultCell().setFixedHeight(80);
				table.getDefaultCell().setBorder(2);
				table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

				PdfPCell cellHeader = new PdfPCell(new Phrase(header, headerFont));
				cellHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cellHeader.setBorder(Rectangle.BOTTOM);

				table.addCell(cellHeader);
				table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
				table.addCell(image);
				// Rows 0 to -1 means every row of the table is written.
				table.writeSelectedRows(0, -1, 56, 783,
						writer.getDirectContent());

			} catch (IOException e) {
				e.printStackTrace();
				fragment.setMessage(e.getMessage());
			} catch (DocumentException e) {
				fragment.setMessage(e.getMessage());
				throw new ExceptionConverter(e);
			}

		}

		public void onCloseDocument(PdfWriter writer, Document document) {
			// Fills this helper's own template with the page number minus one.
			ColumnText.showTextAligned(total, Element.ALIGN_LEFT,
					new Phrase(String.valueOf(writer.getPageNumber() - 1)), 2,
					2, 0);
		}
	}

	/**
	 * Fusszeile
	 */
	class FootWriter extends PdfPageEventHelper {
		/**
		 * The same template goes into each page's third footer cell, and its text is written once
		 * at close, so every page shows the final count.
		 */
		PdfTemplate total;

		public void onEndPage(PdfWriter writer, Document document) {
			PdfContentByte cb = writer.getDirectContent();

			try {
				Rectangle page = document.getPageSize();

				PdfPTable head = new PdfPTable(3);
				// Relative widths 24:24:2 split the width between the date and the page text, with
				// a narrow last cell for the total.
				head.setWidths(new int[] { 24, 24, 2 });

				// Datum
				PdfPCell c1 = new PdfPCell(new Phrase(new StringBuilder()
						.append(context.getString(R.string.txtPdfDatum)).append(": ").append(DateFormat
						.getDateInstance().format(new Date())).toString(),
						footerFont));
				c1.setBorder(Rectangle.TOP);
				head.addCell(c1);

				// Seite x von y
				c1.setPhrase(new Phrase(String.format(context.getString(R.string.txtSeiteVonBis),writer.getPageNumber()),footerFont));
				c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
				c1.setBorder(Rectangle.TOP);
				head.addCell(c1);

				// Seiten Anzahl
				c1 = new PdfPCell(Image.getInstance(total));
				c1.setBorder(Rectangle.TOP);
				head.addCell(c1);

				// The table spans the text width between the margins, and writeSelectedRows places
				// its top edge at the bottom margin (56 points), so the footer hangs in the bottom
				// margin.
				head.setTotalWidth(page.getWidth() - document.leftMargin()
						- document.rightMargin());
				head.writeSelectedRows(0, -1, document.leftMargin(),
						document.bottomMargin(), cb);
			} catch (Exception e) {
				// Any failure is rethrown unchecked, because the event method cannot declare
				// checked exceptions.
				throw new ExceptionConverter(e);
			}

		}

		public void onOpenDocument(PdfWriter writer, Document document) {
			// A 50 by 14 point template; drawing into it at close updates every footer that
			// already shows it.
			total = writer.getDirectContent().createTemplate(50, 14);
		}

		/**
		 * At close the writer reports the last page's number. After three pages it reports 3.
		 */
		public void onCloseDocument(PdfWriter writer, Document document) {
			// Seiten Anzahl
			ColumnText.showTextAligned(total, Element.ALIGN_LEFT, new Phrase(String.valueOf(writer.getPageNumber()), footerFont),	2, 2, 0);

		}
	}

	private static Font headerFont = new Font(FontFamily.HELVETICA, 18,	Font.BOLD, new BaseColor(0, 0, 0));
	private static Font footerFont = new Font(FontFamily.HELVETICA, 10,	Font.NORMAL, new BaseColor(0, 0, 0));
	private static Font title1Font = new Font(FontFamily.HELVETICA, 18,Font.BOLD);
	private static Font title2Font = new Font(FontFamily.TIMES_ROMAN, 16,Font.BOLD);
	private static Font standardFont = new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL);
	private static Font standardFontBold = new Font(FontFamily.HELVETICA, 12, Font.BOLD);

	/**
	 * Each step adds a paragraph holding a single space; a number of zero or less adds nothing.
	 */
	public static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}

	/**
	 * Abrechnung eines Törns erstellen.
	 * @param toern
	 * @return Dateiname der erstellten PDF
	 */
	public String generateAbrechnung(Toern toern) {
		// Stays null if a failure happens before the name is built, and the caller then gets null.
		String fileName = null;
		File sdCardDirectory = null;
		OutputStream file2 = null;
		
		try {
			try {
				// External storage is used only when it was writable at construction and saving
				// there was requested; otherwise the files go to the app's internal files
				// directory.
				if (mExternalStorageWriteable && mExternSpeichern) {
					File sdCard = Environment.getExternalStorageDirectory();
					sdCardDirectory = new File(sdCard.getAbsolutePath()+"/DORRAVIA/bordkasse");
					sdCardDirectory.mkdirs();
				} else {
					sdCardDirectory = context.getFilesDir();
				}
				fragment.setMessage(context.getString(R.string.txtSpeicherort) + ": " + sdCardDirectory.toString());

				// The name is the trip name in lower case plus ".pdf", so "Ostsee 2" gives "ostsee
				// 2.pdf"; another run for the same trip overwrites that file through the
				// FileOutputStream.
				fileName = toern.getToern_name().toLowerCase() + ".pdf";
				File file = new File(sdCardDirectory+"/"+fileName);

				fragment.setMessage(context.getString(R.string.txtDateiname) + ": " + fileName);

				file2 = new FileOutputStream(file);

				// Margins are 56 points left, right and bottom and 104 points at the top, which
				// leaves room for the header drawn at y 783.
				doc = new Document(PageSize.A4, 56, 56, 104, 56);

				PdfWriter writer = PdfWriter.getInstance(doc, file2);
				
				TableHeader event = new TableHeader();
				// Both helpers receive every page event: one draws the header, the other the
				// footer.
				writer.setPageEvent(event);
				writer.setPageEvent(new FootWriter());

				doc.addAuthor("DORRAVIA Software");
				doc.addCreationDate();
				doc.addProducer();
				doc.addCreator("dorravia.de");
				doc.addTitle("Törn Abrechnung");
				// Set before open, so the first page already takes Letter size; the margins from
				// the constructor stay as they are.
				doc.setPageSize(PageSize.LETTER);
				doc.open();

				// Must happen before the first page ends, because the header reads the title in
				// onEndPage.
				event.setHeader(context.getString(R.string.txtPdfTitel));

				Paragraph preface = new Paragraph();
				Paragraph p;

				// Überschrift
				p = new Paragraph(toern.getToern_name(), title1Font);
				p.setAlignment(Element.ALIGN_CENTER);
				preface.add(p);

				p = new Paragraph(new StringBuilder()
						.append(context.getString(R.string.txtPdfToernVon)).append(": ").append(toern.getStartAsString())
						.append(" - ").append(context.getString(R.string.txtPdfToernBis)).append(": ").append(toern.getEndeAsString()).toString(), standardFont);
				p.setAlignment(Element.ALIGN_CENTER);
				preface.add(p);

				addEmptyLine(preface, 1);

				// 
				// Zusammenfassung
				//

				// Gesamtausgabe
				ToernCrew_Data tc_data = new ToernCrew_Data(context);
				// Both the total and the share per person are looked up by the trip id.
				float betrag = tc_data.getGesamtAusgabe(toern.getToern_id());
				
				// Three equal columns at 90 percent of the text width; each summary cell fills one
				// column.
				float[] columnWidths = new float[] { 2f, 2f,2f };
				PdfPTable table = new PdfPTable(columnWidths);
				table.setWidthPercentage(90);
				
				
				String string = context.getString(R.string.txtPdfGesamtsumme) + ": "+ df.format(betrag);
				insertCell(table, string, Element.ALIGN_LEFT, 1,standardFont,Rectangle.UNDEFINED);
				
				betrag = tc_data.getAnteilProPerson(toern.getToern_id());
				string = context.getString(R.string.txtPdfProPerson) + ": " + df.format(betrag);
				insertCell(table, string, Element.ALIGN_LEFT, 1,standardFont,Rectangle.UNDEFINED);
				
				string = context.getString(R.string.txtPdfSkipper)+" ";
				if (toern.getSkipper_zahlt_mit()) {
					string += context.getString(R.string.txtPdfZahltMit);
				} else {
					string += context.getString(R.string.txtPdfZahltNichtMit);
				}
				insertCell(table, string, Element.ALIGN_LEFT, 1,standardFont,Rectangle.UNDEFINED);
				p = new Paragraph();
				p.add(table);
				preface.add(p);

				addEmptyLine(preface, 1);

				//
				// Kasse
				//
				PdfPTable table_mitte = new PdfPTable(4);
				table_mitte.setWidthPercentage(90);
				table_mitte.setWidths(new int[]{2,1,1,1});
				
				// Ueberschrift
				insertCell(table_mitte, context.getString(R.string.txtPdfDatum), 2,2,standardFontBold);
				insertCell(table_mitte, context.getString(R.string.txtPdfBetrag), 2, 1,standardFontBold);
				insertCell(table_mitte, context.getString(R.string.txtPdfRest), 2, 1,standardFontBold);
				// The first row is a header row, so it repeats on every page the table breaks
				// onto.
				table_mitte.setHeaderRows(1);

				// Crew Stammdaten lesen
				List<ToernCrew_Result> tc_list = tc_data.getCrewDataList(toern.getToern_id());
				
				Kasse_Data kasseData = new Kasse_Data(context);
				
				List<String> mailAdressListe = new ArrayList<String>(); 
				
				// For each member the table gets a blank full-width spacer row, a full-width name
				// row, one row per payment, and a total row with the name, the paid amount and the
				// difference.
				for (ToernCrew_Result tc_erg : tc_list) {
					// Leerzeile
					insertCell(table_mitte, "", 0, 4,standardFontBold);
					// Name
					String name = tc_erg.getVollname();
					if (tc_erg.getIst_skipper()) {
						// The "(Skipper)" suffix also appears in the missing-address message
						// below.
						name += " (Skipper)";
					}
					
					insertCell(table_mitte, name, 0, 4,standardFontBold);
					
					
	 				/*
	 				 * Kasse
	 				 */
	 				List<Kasse> kasseList = kasseData.getKasseList(tc_erg.getToern_crew_id());
	 				
	 				// Kasse
	 				for (Kasse kasse : kasseList) {
	 					// Bezahlt am ...
	 					insertCell(table_mitte, kasse.getEingezahltAmAsString(), 2, 2,standardFont);
	 					// Betrag
	 					insertCell(table_mitte, df.format(kasse.getBetrag()), 2, 1,standardFont);
	 					// Rest
	 					insertCell(table_mitte, "", 2, 1,standardFont);
	 				}
					
	 				// The rest column stays empty on single payments; only this total row fills
	 				// it.
	 				insertCell(table_mitte, tc_erg.getVollname(), 2, 2,standardFontBold);
					insertCell(table_mitte, df.format(tc_erg.getIst()), 2,  1,standardFont);
					insertCell(table_mitte, df.format(tc_erg.getDiv()), 2,  1,standardFont);

					// Members with an empty address get a message instead, and they are left out
					// of the recipient list.
					if (tc_erg.getEmail().length() > 0) {
						mailAdressListe.add(tc_erg.getEmail());
					} else {
						fragment.setMessage(String.format(context.getString(R.string.txtKeineMailAdr), name));
					}
					
				}

				p = new Paragraph();
				p.add(table_mitte);
				preface.add(p);

				// All content goes in as one paragraph; close() ends the last page and triggers
				// onCloseDocument, which fills the page-count templates.
				doc.add(preface);
				doc.close();
				file2.close();

				fragment.setMessage(context.getString(R.string.txtPdfErstellt));

				/*
				 * Toern als schon abgerechnet markieren
				 */
				Toern_Data toern_data = new Toern_Data(context);
				// The trip is marked as settled only after the PDF was closed without error, and
				// the message appears only when the update returns a count above zero.
				if (toern_data.setToernIstAbgerechnet(toern.getToern_id(), true)>0) {
					fragment.setMessage(context.getString(R.string.txtToernAlsAgerechnetMarkiert));	
				} 
				
				/*
				 * E-Mail versenden
				 */
				if (mEmailVersenden) {
					// E-Mail versenden
					SharedPreferences sharedPref = PreferenceManager
							.getDefaultSharedPreferences(context);
		
					// The default "NULL" marks a missing setting; only that literal counts as
					// missing, so an empty stored value passes checkMailSettings.
					String prefUsername = sharedPref.getString("prefUsername","NULL");
					String prefPassword = sharedPref.getString("prefUserPassword","NULL");
					String prefEmailFrom = sharedPref.getString("prefEmailFrom","NULL");
					String prefSmtpServer = sharedPref.getString("prefSmtpServer","NULL");
					String prefSmtpPort = sharedPref.getString("prefSmtpPort","NULL");
					
					// Felder sind belegt
					if (checkMailSettings(prefUsername, prefPassword, prefEmailFrom,prefSmtpServer, prefSmtpPort)) {
						
						Mail m = new Mail(prefUsername, prefPassword);
										
						// Recipients are all non-empty addresses collected above; the array can be
						// empty.
						String[] toArr = mailAdressListe.toArray(new String[mailAdressListe.size()]);
						m.setTo(toArr);
		
						m.setFrom(prefEmailFrom);
						m.setSmtpServer(prefSmtpServer);
						m.setSmtpPort(prefSmtpPort);
						m.setSmtpSport(prefSmtpPort);
						m.setSubject(context.getString(R.string.txtMailSubject));
						m.setBody(context.getString(R.string.txtMailBody));
					
						try {
							// The attachment path is built the same way as the path of the file
							// that was written.
							m.addAttachment(sdCardDirectory+"/"+fileName);
							if (m.send()) {
								Toast.makeText(context, context.getString(R.string.txtEMailVersendet), Toast.LENGTH_LONG).show();
								fragment.setMessage(context.getString(R.string.txtEMailVersendet));	
							} else {
								Toast.makeText(context, context.getString(R.string.txtEMailNichtVersendet), Toast.LENGTH_LONG).show();
								fragment.setMessage(context.getString(R.string.txtEMailNichtVersendet));
							}
						} catch (Exception e) {
							Log.e("MailApp", context.getString(R.string.txtEMailNichtVersendet), e);
							fragment.setMessage(context.getString(R.string.txtEMailNichtVersendet) +": "+e);
						}
					} else {
						fragment.setMessage(context.getString(R.string.txtEMailNichtVersendet)+": "+context.getString(R.string.txtEMailKeineSettings));
					}
				} else {
					fragment.setMessage(context.getString(R.string.txtEMailVersandNichtAusgewaehlt));
				}

			}  catch (FileNotFoundException e) {
				e.printStackTrace();
				fragment.setMessage(e.getMessage());
			} catch (DocumentException e) {
				e.printStackTrace();
				fragment.setMessage(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				fragment.setMessage(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				fragment.setMessage(e.getMessage());
			} catch (Error e) {
				e.printStackTrace();
				fragment.setMessage(e.getMessage());
			} finally {
				// Also after a failure, so the file is not left open.
				if (file2 != null) {
					file2.close();
				}
			}
		} catch (Throwable e) {
			// Fehler beim Melden eines Fehlers werden ignoriert
		}
		return fileName;
	}

	/**
	 * Fuegt eine neue Zelle mit Text ein.
	 * 
	 * @param table
	 * @param text
	 * @param align
	 * @param colspan
	 * @param attributFont
	 */
	private void insertCell(PdfPTable table, String text, int align, int colspan, Font attributFont, int border) {
		// The text is trimmed; a blank cell gets a minimum height of 10 so spacer rows keep their
		// height, and the border is set explicitly.
		PdfPCell cell = new PdfPCell(new Phrase(text.trim(), attributFont));
		cell.setHorizontalAlignment(align);
		cell.setColspan(colspan);
		if (text.trim().equalsIgnoreCase("")) {
			cell.setMinimumHeight(10f);
		}
		cell.setBorder(border);
		table.addCell(cell);
	}
	
	/**
	 * Fuegt eine neue Zelle mit Text und Standardrahmen ein.
	 * 
	 * @param table
	 * @param text
	 * @param align
	 * @param colspan
	 * @param attributFont
	 */
	private void insertCell(PdfPTable table, String text, int align, int colspan, Font attributFont) {
		// Same as the overload above, but the cell keeps its default border.
		PdfPCell cell = new PdfPCell(new Phrase(text.trim(), attributFont));
		cell.setHorizontalAlignment(align);
		cell.setColspan(colspan);
		if (text.trim().equalsIgnoreCase("")) {
			cell.setMinimumHeight(10f);
		}
		table.addCell(cell);
	}

	/**
	 * Ueberpruefen ob auf externen Speicher geschrieben werden kann
	 */
	private void checkExternalStorage() {
		// Mounted means readable and writable; mounted read-only means readable only; any other
		// state means neither.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = mExternalStorageAvailable = false;
		}
	}

	/**
	 * Ueberprueft ob alle Felder fuer die Mail Einstellungen belegt sind
	 * @param prefUsername
	 * @param prefPassword
	 * @param prefEmailFrom
	 * @param prefSmtpServer
	 * @param prefSmtpPort
	 * @return true, wenn kein Wert fehlt
	 */
	private boolean checkMailSettings(String prefUsername,String prefPassword,String prefEmailFrom, String prefSmtpServer, String prefSmtpPort) {
		// Returns true only when none of the five values equals the "NULL" default.
		boolean ret = true;
		if (prefUsername.equals("NULL") || prefPassword.equals("NULL")
				|| prefEmailFrom.equals("NULL") || prefSmtpServer.equals("NULL")
				|| prefSmtpPort.equals("NULL")) {
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Als einzelne PDF Datei oeffnen.
	 * 
	 * @param pdfReportFilename
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void openPdf(final String pdfReportFilename) throws IOException,
			DocumentException {

		// Imports every page of the named file through a reader and adds each one to a new
		// document via PdfCopy.
		Document doc = new Document();

		File someFile = new File(pdfReportFilename);

		PdfCopy copy = new PdfCopy(doc, new FileOutputStream(someFile));

		doc.open();

		PdfReader reader = null;
		PdfImportedPage page = null;

		reader = new PdfReader(pdfReportFilename);

		int n = reader.getNumberOfPages();
		// The index is increased before use, so the pages imported are 1 to n, matching iText's
		// 1-based page numbers; for n = 3 that is 1, 2, 3.
		for (int pageIndex = 0; pageIndex < n;) {
			pageIndex++;
			page = copy.getImportedPage(reader, pageIndex);
			copy.addPage(page);
		}

		// The reader is released from the copy and closed before the document is closed.
		copy.freeReader(reader);
		reader.close();
		doc.close();

	}

}
