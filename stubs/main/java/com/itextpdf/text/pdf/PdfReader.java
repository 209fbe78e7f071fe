// Stand-in for iText 5's PdfReader: OpenPDF's PdfReader under iText's name.
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    public PdfReader(InputStream is) throws IOException {
        super(is);
    }
}
