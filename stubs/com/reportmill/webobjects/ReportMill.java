// Stand-in for the ReportMill report renderer: each line of a text template becomes a line of a PDF.
package com.reportmill.webobjects;

import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSData;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSException;
import com.apple.yellow.foundation.NSObject;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportMill {

    private static final Pattern FIELD = Pattern.compile("@(?:(\\w+)\\.)?(\\w+)@");

    /**
     * In the template, @key@ is the parameter's value and @Entity.key@ the value of key in the first
     * object listed under Entity in data (a dictionary of lists; a list of rows stands for every
     * entity). Binary values print as their size.
     */
    public static NSData PDFReportWithTemplateNameOrPath(String templatePath, Object data, NSDictionary parameters) {
        try {
            Document document = new Document();
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            PdfWriter.getInstance(document, pdf);
            document.open();
            for (String line : Files.readAllLines(new File(templatePath).toPath())) {
                Matcher field = FIELD.matcher(line);
                StringBuffer text = new StringBuffer();
                while (field.find()) {
                    Object value;
                    if (field.group(1) == null) value = parameters.objectForKey(field.group(2));
                    else {
                        NSArray objects = (NSArray) (data instanceof NSDictionary ? ((NSDictionary) data).objectForKey(field.group(1)) : data);
                        value = objects == null || objects.count() == 0 ? null : ((NSObject) objects.objectAtIndex(0)).valueForKey(field.group(2));
                    }
                    field.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value.toString()));
                }
                field.appendTail(text);
                document.add(new Paragraph(text.length() == 0 ? " " : text.toString()));
            }
            document.close();
            return new NSData(pdf.toByteArray());
        } catch (Exception e) {
            throw new NSException("ReportMillException", templatePath + ": " + e, null);
        }
    }
}
