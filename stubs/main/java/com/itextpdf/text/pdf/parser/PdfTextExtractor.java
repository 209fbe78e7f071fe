// Stand-in for iText 5's PdfTextExtractor: hands on to OpenPDF's PdfTextExtractor.
package com.itextpdf.text.pdf.parser;

import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

public class PdfTextExtractor {

    public static String getTextFromPage(PdfReader reader, int pageNumber) throws IOException {
        return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(pageNumber);
    }
}
