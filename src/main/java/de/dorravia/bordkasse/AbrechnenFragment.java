/*
 * Lets the user pick a trip from a spinner and, on Start, runs a background task that writes a
 * settlement PDF for it, marks the trip as settled and can email the PDF to the crew.
 * onItemSelected loads the chosen trip into selectedToern. The Start handler copies the two
 * checkbox states into fields and then starts AbrechnenTask, which reads both fields and the trip
 * on the background thread. The task builds the PDF with iText and registers TableHeader and
 * FootWriter as page events, which draw a logo header and a dated, numbered footer on every page.
 * Each step reports a line through publishProgress, and onProgressUpdate appends that line to the
 * message view on the UI thread.
 */
package de.dorravia.bordkasse;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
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

/**
 * The fragment is its own spinner listener, so each selection change reloads the trip that the
 * next run will settle.
 */
public class AbrechnenFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private final String TAG = this.getClass().getSimpleName();
    private static final String ARG_PARAM1 = "param1";

    /**
     * Spinner index to preselect. It is read from the argument newInstance stores and unboxed in
     * onCreateView, so that argument has to be present.
     */
    private Integer mParam1;
    /**
     * The checkbox states are copied here when Start is pressed, so toggling a box while a run is
     * in progress does not affect that run.
     */
    private boolean _externSpeichern;
    private boolean _emailVersenden;
    private TextView _edtMeldeText;

    /**
     * The trip the task settles. Only onItemSelected assigns it, so it stays null until the
     * spinner has reported a selection.
     */
    Toern selectedToern;
    /**
     * The fonts are static and shared by all instances. The header and footer fonts are used by
     * the page events, the others by the body of the PDF.
     */
    private static Font headerFont = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD, new BaseColor(0, 0, 0));
    private static Font footerFont = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL, new BaseColor(0, 0, 0));
    private static Font title1Font = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
    private static Font title2Font = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
    private static Font standardFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);
    private static Font standardFontBold = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
    /**
     * Kept as a field so that setMessage, the page events and the task can find the message view
     * after onCreateView has returned.
     */
    View rootView;

    int spinnerSelectedIndex;

    /**
     * Stores the index under ARG_PARAM1 in the fragment arguments. onCreate reads it back, which
     * also works when the system recreates the fragment from its saved arguments.
     */
    public static AbrechnenFragment newInstance(Integer param1) {
        AbrechnenFragment fragment = new AbrechnenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public AbrechnenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        spinnerSelectedIndex = mParam1;
        rootView = inflater.inflate(R.layout.abrechnen_fragment, container, false);
        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spiToernAuswahl);
        Toern_Data toernData = new Toern_Data(getActivity());
        // Builds the spinner entries from the trips Toern_Data returns for the false argument.
        List<Toern> toernList = toernData.getToernList(false);
        List<SimpleObject> simpleList = new ArrayList<>();

        // With no trips, the spinner gets no adapter and Start gets no click listener, so the
        // screen appears but nothing can be settled.
        if (toernList.size() != 0) {
            for(Toern t : toernList) {
                SimpleObject so = new SimpleObject();
                // Only the id and name are copied; onItemSelected looks up the full trip again by
                // this id.
                so.id = t.getToern_id();
                so.name = t.getToern_name();
                simpleList.add(so);
            }

            ArrayAdapter<SimpleObject> dataAdapter = new ArrayAdapter<SimpleObject>(getContext(), android.R.layout.simple_spinner_item, simpleList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // Applies the passed index before the listener is attached; the selection then reaches
            // onItemSelected through the spinner's normal callback.
            spinner.setSelection(spinnerSelectedIndex);
            spinner.setOnItemSelectedListener(this);

            final CheckBox externSpeichern = (CheckBox) rootView.findViewById(R.id.chkExternSpeichern);
            final CheckBox emailVersenden = (CheckBox) rootView.findViewById(R.id.chkAlsEmailVersenden);
            final TextView edtMeldeText = (TextView) rootView.findViewById(R.id.edtMeldeText);
            edtMeldeText.setMovementMethod(new ScrollingMovementMethod());
            edtMeldeText.setText("");

            Button btnStart = (Button) rootView.findViewById(R.id.btnStart);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _edtMeldeText = (TextView) rootView.findViewById(R.id.edtMeldeText);
                    // Clears the log, so each run starts with an empty message list.
                    edtMeldeText.setText("");

                    setMessage(getString(R.string.txtStart));
                    _externSpeichern = externSpeichern.isChecked();
                    _emailVersenden = emailVersenden.isChecked();

                    // A new task is created on every click, because an AsyncTask instance can be
                    // executed only once.
                    AbrechnenTask abrechnenTask = new AbrechnenTask();
                    abrechnenTask.execute();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Takes the selected SimpleObject and loads the complete Toern through Toern_Data by its
        // id; the task later uses that object.
        SimpleObject o = (SimpleObject)adapterView.getSelectedItem();
        Toern_Data toernData = new Toern_Data(getActivity());
        selectedToern = toernData.getToernById(o.id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public Toern getSelectetToern() {
        return selectedToern;
    }

    public AbrechnenFragment getThis() {
        return this;
    }

    /**
     * Appends txt as a new line prefixed with "-> ". An empty txt leaves the text unchanged.
     * Example: the text "-> A" plus the input "B" gives "-> A\n-> B", and an empty view plus "B"
     * gives "-> B".
     */
    public void setMessage(String txt) {
        TextView edtMeldeText = (TextView) rootView.findViewById(R.id.edtMeldeText);
        String str = edtMeldeText.getText().toString();
        if (!"".equals(txt)) {
            if (!str.equals("")) {
                str += "\n-> " + txt;
            }
            else {
                str = "-> " + txt;
            }
        }
        edtMeldeText.setText(str.toString());
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWriteable() {
        boolean externalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state counts as writable. Every other state, including the
        // read-only mounted state, returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return  true;
        }
        return externalStorageWriteable;
    }

    /**
     * "NULL" is the default doInBackground uses when a mail preference is missing. If any of the
     * five values equals it, the method returns false and no mail is attempted.
     */
    private boolean checkMailSettings(String user, String pwd, String from, String smtpServer, String smtpPort) {
        boolean ret = true;
        if (user.equals("NULL") || pwd.equals("NULL") || from.equals("NULL") || smtpServer.equals("NULL") || smtpPort.equals("NULL")) {
            ret = false;
        }
        return ret;
    }

    /**
     * Each blank line is a nested paragraph holding a single space. For example, number 2 adds two
     * such paragraphs and number 0 adds none.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * The text is trimmed before use. An empty or whitespace-only text gets a 10 pt minimum
     * height, so spacer rows keep a visible height instead of collapsing. The border argument
     * takes Rectangle side flags; the overload below keeps the cell's default border.
     */
    private void insertCell(PdfPTable table, String text, int align, int colspan, Font font, int border) {
        PdfPCell cell = new PdfPCell(new Phrase(text.trim(), font));
        cell.setHorizontalAlignment(align);
        cell.setColspan(colspan);
        if (text.trim().equalsIgnoreCase("")) {
            cell.setMinimumHeight(10f);
        }
        cell.setBorder(border);
        table.addCell(cell);
    }

    private void insertCell(PdfPTable table, String text, int align, int colspan, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(text.trim(), font));
        cell.setHorizontalAlignment(align);
        cell.setColspan(colspan);
        if (text.trim().equalsIgnoreCase("")) {
            cell.setMinimumHeight(10f);
        }
        table.addCell(cell);
    }

    /**
     * Inner class to add a footer cell on every page
     */
    class FootWriter extends PdfPageEventHelper {
        /**
         * Template for the total page count. It is placed in every page's footer as an image, but
         * its content is written only in onCloseDocument, when the count is known.
         */
        PdfTemplate total;

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            try {
                Rectangle page = document.getPageSize();
                // Three columns in the proportion 24:24:2: the print date, the page text and the
                // total-count template.
                PdfPTable head = new PdfPTable(3);
                head.setWidths(new int[]{24, 24, 2});

                PdfPCell tmp = new PdfPCell(new Phrase(getContext().getString(R.string.txtPdfDatum) + ": " + DateFormat.getDateInstance().format(new Date()), footerFont));
                tmp.setBorder(Rectangle.TOP);
                head.addCell(tmp);

                // The same cell object is reused for the second column with new text, right
                // alignment and a top border; the page number is formatted into the resource
                // string.
                tmp.setPhrase(new Phrase(String.format(getContext().getString(R.string.txtSeiteVonBis), writer.getPageNumber()), footerFont));
                tmp.setHorizontalAlignment(Element.ALIGN_RIGHT);
                tmp.setBorder(Rectangle.TOP);
                head.addCell(tmp);

                PdfPCell totalCell = new PdfPCell(Image.getInstance(total));
                totalCell.setBorder(Rectangle.TOP);
                head.addCell(totalCell);

                // The table spans the width between the margins and is drawn with its top edge at
                // the bottom margin, so it sits in the bottom margin below the body.
                head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
                head.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());

            } catch (Exception e) {
                throw new ExceptionConverter(e);
            }
        }

        @Override
        public void onOpenDocument(PdfWriter writer, Document document) {
            // Runs once when the document opens, before any page ends, so onEndPage always finds
            // the template already created.
            total = writer.getDirectContent().createTemplate(50, 14);
        }

        // writes the total page count into the placeholder template
        @Override
        public void onCloseDocument(PdfWriter writer, Document document) {
            // At close the page number is that of the last page. Example: 3 pages give 3 here.
            ColumnText.showTextAligned(total, Element.ALIGN_LEFT,
                    new Phrase(String.valueOf(writer.getPageNumber()), footerFont), 2, 2, 0);
        }
    }

    /**
     * Inner class to add a header.
     */
    class TableHeader extends PdfPageEventHelper {
        /**
         * Set by the task after the document is opened; onEndPage reads it each time a page ends.
         */
        String header;
        PdfTemplate total;

        public void setHeader(String header) {
            this.header = header;
        }

        @Override
        public void onOpenDocument(PdfWriter writer, Document document) {
            // Created when the document opens; onCloseDocument writes the page count minus one
            // into it.
            total = writer.getDirectContent().createTemplate(50, 16);
        }

        /**
         * @see com.itextpdf.text.pdf.PdfPageEventHelper#onEndPage(com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            // Two columns: the header text on the left and the logo on the right.
            PdfPTable table = new PdfPTable(2);
            PdfPTable footer = new PdfPTable(3);
            try {
                // The cast requires the resource to be a bitmap drawable. The logo is re-encoded
                // as a PNG at quality 100 so that iText can load it from bytes, and this happens
                // again for every page.
                Drawable d = getContext().getResources().getDrawable(R.drawable.dorravia_bordkasse);
                BitmapDrawable bitDw = ((BitmapDrawable) d);
                Bitmap bmp = bitDw.getBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image logo = Image.getInstance(stream.toByteArray());
                // The logo is scaled to exactly 200 by 74 pt, which fits inside the 80 pt fixed
                // row height set below.
                logo.scaleAbsoluteWidth(200f);
                logo.scaleAbsoluteHeight(74f);
                stream.close();

                // The width is locked at 507 pt, and the two columns split it equally.
                table.setTotalWidth(507);
                table.setLockedWidth(true);
                table.getDefaultCell().setFixedHeight(80f);
                table.getDefaultCell().setBorder(Rectangle.BOTTOM);
                table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

                PdfPCell cell = new PdfPCell(new Phrase(header, headerFont));
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setBorder(Rectangle.BOTTOM);
                table.addCell(cell);

                // This alignment is set on the default cell. It applies to the logo added through
                // addCell(Image), but not to the explicit header cell added above.
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(logo);
                // The table is drawn with its top-left corner at x 56, y 783 in page coordinates.
                table.writeSelectedRows(0, -1, 56, 783, writer.getDirectContent());

            } catch (IOException e) {
                // An unreadable logo only costs that page its header; writing goes on. Pages end
                // on the task's thread, so the message is shown from the UI thread.
                e.printStackTrace();
                final String message = e.getMessage();
                rootView.post(new Runnable() {
                    public void run() {
                        setMessage(message);
                    }
                });
            } catch (DocumentException docException) {
                // A layout failure is rethrown as an unchecked ExceptionConverter. This aborts the
                // document writing, and doInBackground's catch of Exception then reports it.
                setMessage(docException.getMessage());
                throw new ExceptionConverter(docException);
            }
        }

        @Override
        public void onCloseDocument(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(total, Element.ALIGN_LEFT,
                    new Phrase(String.valueOf(writer.getPageNumber() - 1)), 2, 2, 0);
        }
    }
    /**
     * AbrechnenTask initialisieren und ausführen
     */
    private class AbrechnenTask extends AsyncTask<String, String, String> {
        /**
         * The message view is looked up once in onPreExecute on the UI thread; onProgressUpdate
         * writes to it.
         */
        TextView msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            msg = (TextView) rootView.findViewById(R.id.edtMeldeText);
        }

        @Override
        protected String doInBackground(String... params) {
            // Returned to onPostExecute. It stays null if the run fails before the name is built.
            String fileName = null;
            OutputStream outputStream = null;
            Context context = getContext();

            // The decimal pattern for all amounts comes from a string resource.
            DecimalFormat df = new DecimalFormat(getString(R.string.dezimal_format_2));
            final Toern toern = getSelectetToern();

            try {
                File dir = null;

                // Prüfe, ob das externe Speichermedium zur Verfügung steht
                if (isExternalStorageWriteable() && _externSpeichern) {
                    // Files go to a fixed folder on external storage, which is created together
                    // with any missing parent folders. Otherwise they go to the app's private
                    // files directory.
                    File sdCard = Environment.getExternalStorageDirectory();
                    dir = new File(sdCard.getAbsolutePath() + "/EXAMPLE/bordkasse");
                    dir.mkdirs();
                }
                else {
                    dir = context.getFilesDir();
                }
                publishProgress(context.getString(R.string.txtSpeicherort) + ": " + dir.toString());

                // Example: a trip named "Sommer" gives sommer.pdf. Settling the same trip again
                // overwrites the earlier file, because FileOutputStream truncates it.
                fileName = toern.getToern_name().toLowerCase() + ".pdf";
                File file = new File(dir + "/" + fileName);
                publishProgress(context.getString(R.string.txtDateiname) + ": " + fileName);

                // step 1: creation of a document-object
                outputStream = new FileOutputStream(file);
                // The margins are 56 pt at left, right and bottom and 104 pt at the top.
                Document doc = new Document(PageSize.A4, 56f, 56f, 104f, 56f);
                PdfWriter writer = PdfWriter.getInstance(doc, outputStream);
                // Both page events are registered before open, so their onOpenDocument hooks
                // create the templates before the first page ends.
                TableHeader event = new TableHeader();
                writer.setPageEvent(event);
                FootWriter eventFooter = new FootWriter();
                writer.setPageEvent(eventFooter);

                // optional; additional information
                doc.addAuthor("EXAMPLE Software");
                doc.addCreationDate();
                doc.addProducer();
                doc.addCreator("software.example");
                doc.addTitle("Törn Abrechnung");

                // step 2: define the page size
                doc.setPageSize(PageSize.LETTER);

                // step 3: we open the document
                doc.open();

                // onEndPage reads the header only when a page ends, so setting it after open still
                // reaches the first page.
                event.setHeader(context.getString(R.string.txtPdfTitel));

                // step 4: we create a paragraph
                Paragraph preface = new Paragraph();

                Paragraph line = new Paragraph(toern.getToern_name(), title1Font);
                line.setAlignment(Element.ALIGN_CENTER);
                preface.add(line);

                line = new Paragraph(context.getString(R.string.txtPdfToernVon) + ": " + toern.getStartAsString() + " - "
                        + context.getString(R.string.txtPdfToernBis) + ": " + toern.getEndeAsString(),
                        standardFont);
                line.setAlignment(Element.ALIGN_CENTER);
                preface.add(line);

                AbrechnenFragment.addEmptyLine(preface, 1);

                ToernCrew_Data data = new ToernCrew_Data(context);

                // Both the trip total and the per-person share come from ToernCrew_Data for this
                // trip id.
                float betrag = data.getGesamtAusgabe(toern.getToern_id());
                // Three equal columns at 90% of the page width: the total, the share, and whether
                // the skipper pays.
                PdfPTable table = new PdfPTable(new float[]{2, 2, 2});

                table.setWidthPercentage(90);
                String str = context.getString(R.string.txtPdfGesamtsumme) + ": " + df.format(betrag);
                insertCell(table, str, Element.ALIGN_LEFT, 1, standardFont, Rectangle.UNDEFINED);

                betrag = data.getAnteilProPerson(toern.getToern_id());
                str = context.getString(R.string.txtPdfProPerson) + ": " + df.format(betrag);
                insertCell(table, str, Element.ALIGN_CENTER, 1, standardFont, Rectangle.UNDEFINED);

                str = context.getString(R.string.txtPdfSkipper) + " ";
                if (toern.getSkipper_zahlt_mit()) {
                    str += context.getString(R.string.txtPdfZahltMit);
                } else {
                    str += context.getString(R.string.txtPdfZahltNichtMit);
                }
                insertCell(table, str, Element.ALIGN_RIGHT, 1, standardFont, Rectangle.UNDEFINED);

                line = new Paragraph();
                line.add(table);
                preface.add(line);

                AbrechnenFragment.addEmptyLine(preface, 1);

                // Payments table with four columns in the ratio 2:1:1:1. Its first row is the
                // header (date across two columns, amount, remainder), and setHeaderRows repeats
                // that row on every page.
                PdfPTable kassenTbl = new PdfPTable(4);
                kassenTbl.setWidthPercentage(90);
                kassenTbl.setWidths(new int[]{2, 1, 1, 1});

                insertCell(kassenTbl, context.getString(R.string.txtPdfDatum), Element.ALIGN_RIGHT, 2, standardFontBold);
                insertCell(kassenTbl, context.getString(R.string.txtPdfBetrag), Element.ALIGN_RIGHT, 1, standardFontBold);
                insertCell(kassenTbl, context.getString(R.string.txtPdfRest), Element.ALIGN_RIGHT, 1, standardFontBold);
                kassenTbl.setHeaderRows(1);

                List<ToernCrew_Result> crewList = data.getCrewDataList(toern.getToern_id());

                // gehe alle Crew-Mitglieder durch
                Kasse_Data kasseData = new Kasse_Data(context);
                List<Kasse> kasseList;
                List<String> emails = new ArrayList<>();
                // Each crew member gets a block: a blank spacer row, a name row, one row per
                // payment, and a closing row with that member's totals.
                for (ToernCrew_Result tc : crewList) {
                    // An empty text spanning all four columns becomes a 10 pt spacer row through
                    // insertCell's minimum height.
                    insertCell(kassenTbl, "", Element.ALIGN_LEFT, 4, standardFontBold);
                    String vollName = tc.getVollname();
                    if (tc.getIst_skipper()) {
                        vollName += " (Skipper)";
                    }
                    insertCell(kassenTbl, vollName, Element.ALIGN_LEFT, 4, standardFontBold);
                    kasseList = kasseData.getKasseList(tc.getToern_crew_id());
                    // gehe alle Einzahlungen von einem Crew-Mitglied durch
                    for(Kasse k : kasseList) {
                        // A payment row shows the date across two columns, the amount, and an
                        // empty remainder cell.
                        insertCell(kassenTbl, k.getEingezahltAmAsString(), Element.ALIGN_RIGHT, 2, standardFont);
                        insertCell(kassenTbl, df.format(k.getBetrag()), Element.ALIGN_RIGHT, 1, standardFont);
                        insertCell(kassenTbl, "", Element.ALIGN_RIGHT, 1, standardFont);
                    }

                    // The closing row shows the name without the skipper suffix, then getIst and
                    // getDiv, each formatted with df.
                    insertCell(kassenTbl, tc.getVollname(), Element.ALIGN_RIGHT, 2, standardFontBold);
                    insertCell(kassenTbl, df.format(tc.getIst()), Element.ALIGN_RIGHT, 1, standardFont);
                    insertCell(kassenTbl, df.format(tc.getDiv()), Element.ALIGN_RIGHT, 1, standardFont);

                    // Members with an address become mail recipients. The others are reported by
                    // name, and the reported name includes the skipper suffix.
                    if (tc.getEmail().length() > 0) {
                        emails.add(tc.getEmail());

                    }
                    else {
                        publishProgress(String.format(context.getString(R.string.txtKeineMailAdr), vollName));
                    }
                }

                // The finished payments table is wrapped in a paragraph and added to the preface,
                // so the whole body goes into the document with a single add call.
                line = new Paragraph();
                line.add(kassenTbl);
                preface.add(line);
                // step 5: we add the paragraph to the document
                doc.add(preface);

                // step 6: we close the document and the writer
                doc.close();
                // The document is closed before the trip is marked as settled and before mailing,
                // so the file on disk is complete when it is attached.
                outputStream.close();

                publishProgress(context.getString(R.string.txtPdfErstellt));

                // Setze das IstAbgerechnet - Flag, wenn Törn erfolgreich abgerechnet wurde
                Toern_Data toernData = new Toern_Data(context);
                // The return value is treated as a count of updated rows; the message appears only
                // when it is positive.
                if (toernData.setToernIstAbgerechnet(toern.getToern_id(), true) > 0) {
                    publishProgress(context.getString(R.string.txtToernAlsAgerechnetMarkiert));
                }

                // Sende Email mit PDF als Anhang, wenn gewünscht
                if (_emailVersenden) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // "NULL" is the default for a missing preference, and checkMailSettings
                    // rejects it.
                    String user = sp.getString("prefUsername", "NULL");
                    String pwd  = sp.getString("prefUserPassword", "NULL");
                    String from = sp.getString("prefEmailFrom", "NULL");
                    String smtpServer = sp.getString("prefSmtpServer", "NULL");
                    String smtpPort = sp.getString("prefSmtpPort", "NULL");

                    if (checkMailSettings(user, pwd, from, smtpServer, smtpPort)) {
                        Mail m = new Mail(user, pwd);

                        // Every collected address receives the same message.
                        String[] toArr = emails.toArray(new String[emails.size()]);
                        m.setTo(toArr);
                        m.setFrom(from);
                        m.setSmtpServer(smtpServer);
                        m.setSmtpPort(smtpPort);
                        m.setSmtpSport(smtpPort);
                        m.setSubject(context.getString(R.string.txtMailSubject));
                        m.setBody(context.getString(R.string.txtMailBody));

                        try {
                            // Attaches the same path the PDF was written to. A failure here is
                            // caught locally and reported, so it does not reach the outer
                            // handlers.
                            m.addAttachment(dir + "/" + fileName);
                            if (m.send()) {
                                publishProgress(context.getString(R.string.txtEMailVersendet));
                            } else {
                                publishProgress(context.getString(R.string.txtEMailNichtVersendet));
                            }
                        } catch (Exception e) {
                            Log.e("MailApp", context.getString(R.string.txtEMailNichtVersendet), e);
                            publishProgress(context.getString(R.string.txtEMailNichtVersendet) + ": " + e);
                        }
                    }
                    else {
                        publishProgress(context.getString(R.string.txtEMailNichtVersendet) + ": " + context.getString(R.string.txtEMailKeineSettings));
                    }

                } else {
                    publishProgress(context.getString(R.string.txtEMailVersandNichtAusgewaehlt));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            } catch (DocumentException e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            } catch (Error e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            } catch (Throwable e) {
                ;
            } finally {
                // Also after a failure, so the file is not left open.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String fileName) {
            // Runs on the UI thread after doInBackground, also after a caught failure, and reports
            // the file name that doInBackground returned.
            super.onPostExecute(fileName);
            String str = String.format(getString(R.string.txtAbrechnungFertig), fileName);
            setMessage(str);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Uses the same append rule as setMessage, but on the view captured in onPreExecute.
            // Only the first value of each call is shown.
            if (values.length > 0) {
                String txt = values[0];
                String str = msg.getText().toString();
                if (!"".equals(txt)) {
                    if (!str.equals("")) {
                        str += "\n-> " + txt;
                    } else {
                        str = "-> " + txt;
                    }
                }
                msg.setText(str.toString());
            }
        }
    }
}
